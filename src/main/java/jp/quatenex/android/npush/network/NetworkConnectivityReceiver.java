/*
 * Handles connectivity broadcasts for the push client, keyed on the network info carried in the
 * intent. A connect event after the receiver's first one is only logged, with the battery level
 * from NPushNetworkController. A disconnect event is checked again against the system's active
 * network. If the controller already reports a connected status, nothing more happens; otherwise
 * the socket currently in use is closed and a reconnect is scheduled. Which socket is closed, and
 * how the retry is armed, depends on NPushConnectedData.isLookup().
 */
package jp.quatenex.android.npush.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.quatenex.android.npush.library.Logger;
import jp.quatenex.android.npush.library.NPushUserData;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /**
     * Kept per receiver instance, so each instance skips only the first connected event it
     * receives itself.
     */
    private boolean initializeEvent = false;

    public NetworkConnectivityReceiver() {
        //  가장 처음 들어오는 연결 이벤트를 구분하기 위한 플래그.
        initializeEvent = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Broadcasts without EXTRA_NETWORK_INFO are dropped before either branch runs, so they
        // never trigger a disconnect.
        if (networkInfo == null){
            return;
        }

        // Both flags must be true; a network that is connected but not available falls into the
        // disconnect branch.
        if (networkInfo.isConnected() && networkInfo.isAvailable()) {
            if (!initializeEvent) {
                //  처음으로 들어온 연결 이벤트는 무시함.
                initializeEvent = true;
            } else {
                    Logger.d("NetworkConnectivityReceiver.onReceive() network info = " + networkInfo.toString());
                    // Any type other than these three gets only the general log line above.
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_WIMAX: {
                            //  mobile, wifi, wimax 일 때만 로그를 남김.
                            switch (networkInfo.getType()) {
                                case ConnectivityManager.TYPE_MOBILE: {
                                    Logger.d(NPushNetworkController.getInstance().getCurrentBatteryLevel() + "Available to 3G");
                                    break;
                                }
                                case ConnectivityManager.TYPE_WIFI: {
                                    Logger.d(NPushNetworkController.getInstance().getCurrentBatteryLevel() + "Available to WIFI");
                                    break;
                                }
                                case ConnectivityManager.TYPE_WIMAX: {
                                    Logger.d(NPushNetworkController.getInstance().getCurrentBatteryLevel() + "Available to WiMax");
                                    break;
                                }
                            }
                            break;
                        }
                    }

            }
        } else {

            //  network 연결 끊김.

            //  EXTRA_NETWORK_INFO 에서 가져오는 값만 믿지 않고 getActiveNetworkInfo 로 다시한번 확인한다.

            ConnectivityManager connManager = (ConnectivityManager)NPushNetworkController.getInstance().getServiceContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
            // Status codes are checked only when an active network is up; with no active network,
            // or any status other than the listed ones, handling continues to the teardown below.
            if(activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
                int networkStatus =  NPushNetworkController.getInstance().getCurrentNetworkStatus();
                //  이미 연결된 상태 값들.
                switch (networkStatus) {
                    case 2:
                    case 7:
                    case 8:{
                        Logger.d("NetworkConnectivityReceiver.onReceive(): already connected");
                        return;
                    }
                }
            }

            Logger.i("NetworkConnectivityReceiver.onReceive(): " + NPushNetworkController.getInstance().getCurrentBatteryLevel()
                    + String.format("networkInfo.isConnected()->%b, networkInfo.isAvailable()->%b", networkInfo.isConnected(), networkInfo.isAvailable()));

            // network 상태가 connect 가 아닐 때, 사용하던 socket 을 죽여준다.
            final NPushNetworkController networkController = NPushNetworkController.getInstance();
            // When isLookup() is false, the lookup connection is closed, its backoff state in
            // NPushUserData is reset, and a new backoff is scheduled; otherwise the push server
            // connection is closed and a timed retry is set.
            if(!NPushConnectedData.getInstance().isLookup()){
                networkController.disconnectLookupServer();

                //  lookup server retry 초기화.
                NPushUserData.resetBackoff(context);
                //  backoff 후 다시 lookup 하도록 예약.
                networkController.scheduleBackoff();
            } else{
                networkController.disconnectNPushServer();
                //  재연결 타이머 세팅.
                networkController.setRetryConnectAlarmManager(10 * 1000); //  10초로 설정.
                // Cleared after the retry alarm is armed.
                networkController.crsTime = 0;
            }
        }
    }

}
