/*
 * Robolectric tests that start NPushService and send wifi connectivity broadcasts to its
 * registered receiver. They then check the log output, the scheduled alarm, and the controller,
 * lookup and backoff state that each kind of event leaves behind.
 */
package jp.quatenex.android.npush.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import jp.quatenex.android.npush.NPushService;
import jp.quatenex.android.npush.library.NPushUserData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityReceiverTest {

    private final NPushNetworkController controller = NPushNetworkController.getInstance();
    private NPushService service;

    /**
     * The controller and the lookup flag are singletons, so each test resets them to lookup false
     * and status 0; battery is fixed at 55 percent for the log check.
     */
    @Before
    public void startService() {
        service = Robolectric.setupService(NPushService.class);
        shadowOf((BatteryManager) service.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55);
        NPushConnectedData.getInstance().lookup = false;
        controller.networkStatus = 0;
    }

    @Test
    public void firstConnectedEventIsSwallowedThenNetworkIsLogged() {
        // Three broadcasts give two NPush log entries, the second being the battery level 55 run
        // together with the network text; once onDestroy unregisters the receiver, a fourth adds
        // none.
        broadcast(null);
        broadcast(network(true));
        broadcast(network(true));
        assertEquals("55Available to WIFI", ShadowLog.getLogsForTag("NPush").get(1).msg);
        service.onDestroy();
        broadcast(network(true));
        assertEquals(2, ShadowLog.getLogsForTag("NPush").size());
    }

    @Test
    public void disconnectBeforeLookupResetsBackoffAndSchedulesLookup() {
        NPushUserData.setBackoff(service, 48000);
        // The stored 48000 is expected to be reset to 3000 first: the lookup alarm fires 3000 ms
        // out and the doubled 6000 is saved.
        broadcast(network(false));
        assertAlarm(NPushNetworkController.ACTION_LOOKUP, 3000);
        assertEquals(6000, NPushUserData.getBackoff(service));
    }

    @Test
    public void disconnectAfterLookupDropsServerAndSetsRetryAlarm() {
        NPushConnectedData.getInstance().lookup = true;
        controller.networkStatus = 1;
        controller.crsTime = 5;
        // With lookup done and status 1, a disconnect should zero crsTime and the status and set a
        // 10000 ms retry-connect alarm.
        broadcast(network(false));
        assertAlarm(NPushNetworkController.ACTION_RETRY_CONNECT, 10000);
        assertEquals(0, controller.crsTime);
        assertEquals(0, controller.getCurrentNetworkStatus());
    }

    @Test
    public void disconnectWhileAnotherNetworkIsUpKeepsConnection() {
        controller.networkStatus = 7;
        // Status 7 must come through a wifi disconnect unchanged.
        broadcast(network(false));
        assertEquals(7, controller.getCurrentNetworkStatus());
    }

    private void assertAlarm(String action, long delay) {
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The exact comparison relies on the test clock staying still between scheduling and this
        // check.
        assertEquals(SystemClock.elapsedRealtime() + delay, alarm.getTriggerAtMs());
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    private void broadcast(NetworkInfo info) {
        service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Running the main looper's queued work delivers the broadcast to the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(boolean connected) {
        // Wifi info with subtype 0 and availability true, differing only in connected versus
        // disconnected state.
        return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
