/*
 * A singleton that holds the service context, a network status code and crsTime, and schedules
 * alarms that restart NPushService with a lookup or retry-connect action. NPushService.onCreate
 * must set the service context before any battery read or alarm, or those calls fail on a null
 * context. Each lookup alarm doubles the stored backoff for the next one.
 */
package jp.quatenex.android.npush.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import jp.quatenex.android.npush.NPushService;
import jp.quatenex.android.npush.library.NPushUserData;

public class NPushNetworkController {

    public static final String ACTION_LOOKUP = "jp.quatenex.android.npush.LOOKUP";
    public static final String ACTION_RETRY_CONNECT = "jp.quatenex.android.npush.RETRY_CONNECT";

    private static final NPushNetworkController instance = new NPushNetworkController();

    private Context serviceContext;
    int networkStatus;
    public long crsTime;

    public static NPushNetworkController getInstance() {
        return instance;
    }

    public Context getServiceContext() {
        return serviceContext;
    }

    public void setServiceContext(Context context) {
        serviceContext = context;
    }

    public int getCurrentBatteryLevel() {
        return ((BatteryManager) serviceContext.getSystemService(Context.BATTERY_SERVICE))
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public int getCurrentNetworkStatus() {
        return networkStatus;
    }

    public void disconnectLookupServer() {
        networkStatus = 0;
    }

    public void disconnectNPushServer() {
        networkStatus = 0;
    }

    /**
     * Uses the stored delay now and saves twice that for next time: 3000 schedules a lookup 3000
     * ms out and stores 6000, then 6000 schedules and stores 12000.
     */
    public void scheduleBackoff() {
        long backoff = NPushUserData.getBackoff(serviceContext);
        setAlarm(ACTION_LOOKUP, backoff);
        NPushUserData.setBackoff(serviceContext, backoff * 2);
    }

    public void setRetryConnectAlarmManager(int millis) {
        setAlarm(ACTION_RETRY_CONNECT, millis);
    }

    /**
     * Each action gives a distinct PendingIntent, so lookup and retry alarms can both be pending,
     * while rescheduling the same action replaces the earlier alarm; ELAPSED_REALTIME_WAKEUP
     * counts from boot and wakes the device.
     */
    private void setAlarm(String action, long delay) {
        Intent intent = new Intent(serviceContext, NPushService.class).setAction(action);
        ((AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, PendingIntent.getService(serviceContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
    }
}
