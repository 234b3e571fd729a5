/*
 * Writes debug and info messages to the Android log under one shared tag.
 */
package jp.quatenex.android.npush.library;

import android.util.Log;

public class Logger {

    private static final String TAG = "NPush";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
