/*
 * Keeps the retry backoff delay, in milliseconds, in private shared preferences so it outlasts the
 * process; reads return 3000 when nothing is stored.
 */
package jp.quatenex.android.npush.library;

import android.content.Context;

public class NPushUserData {

    private static final String PREFERENCES = "npush";
    private static final String KEY_BACKOFF = "backoff";
    private static final long INITIAL_BACKOFF = 3000;

    public static long getBackoff(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong(KEY_BACKOFF, INITIAL_BACKOFF);
    }

    public static void setBackoff(Context context, long backoff) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate getBackoff sees the new delay.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putLong(KEY_BACKOFF, backoff).apply();
    }

    public static void resetBackoff(Context context) {
        setBackoff(context, INITIAL_BACKOFF);
    }
}
