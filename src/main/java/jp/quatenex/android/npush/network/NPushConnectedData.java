/*
 * Holds one process-wide lookup flag that classes in this package set directly and others read
 * through isLookup.
 */
package jp.quatenex.android.npush.network;

public class NPushConnectedData {

    private static final NPushConnectedData instance = new NPushConnectedData();

    boolean lookup;

    public static NPushConnectedData getInstance() {
        return instance;
    }

    public boolean isLookup() {
        return lookup;
    }
}
