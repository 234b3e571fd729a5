/*
 * Runs as a started-only service that, when created, becomes the context the network controller
 * uses for alarms and battery reads, and listens for connectivity broadcasts until it is
 * destroyed.
 */
package jp.quatenex.android.npush;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import jp.quatenex.android.npush.network.NPushNetworkController;
import jp.quatenex.android.npush.network.NetworkConnectivityReceiver;

public class NPushService extends Service {

    private final NetworkConnectivityReceiver connectivityReceiver = new NetworkConnectivityReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        NPushNetworkController.getInstance().setServiceContext(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the receiver from reacting once the service is gone, so later
        // connectivity broadcasts have no effect.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
