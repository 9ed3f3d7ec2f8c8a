/*
 * Hands the end-time alarm on to the running connect service. It reads the saved end hour and
 * minute from the app's private preferences and checks that SmartWifiConnectService is among the
 * running services. Only when both values are set and the service is running does it store the
 * wifi-state flag as true and restart the service with an alarm-tagged intent. Otherwise the
 * broadcast is ignored.
 */
package jk.pusuluru.com.smartwifimanger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is the broadcast receiver for the end alarm.
 * If the connect service is running and an end time is set in the user preferences,
 * it stores the wifi state and hands the alarm on to the service.
 */

public class AlarmReceiverEnd extends BroadcastReceiver {

    private static final String SERVICE_TAG_CONNECT = "connect_service";
    SharedPreferences prefs;


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("smartalarm","received bc");
        prefs = context.getSharedPreferences(
                context.getString(R.string.smartPreferences),
                Context.MODE_PRIVATE);

        // -1 is the default when no end hour has been saved, so it stands for "no end time set".
        int ehour = prefs
                .getInt(context
                                .getString(R.string.smartPreferencesEndHour),
                        -1);
        int emin = prefs.getInt(context.getString(R.string.smartPreferencesEndMin), -1);


        boolean serviceStatus = isMyServiceRunning(SmartWifiConnectService.class, context);

        // All three must hold; an alarm that fires after the service has stopped, or after the end
        // time was cleared, does nothing.
        if (serviceStatus && ehour != -1 && emin != -1) {
            Log.v("onoffcondition","entered");
            Intent smartWifiConnectManagerIntent = new Intent(context, SmartWifiConnectService.class);
            smartWifiConnectManagerIntent.addCategory(SERVICE_TAG_CONNECT);
            // The start receiver sends the same "parent" value, so the wifi-state flag written
            // next is what tells the two alarms apart.
            smartWifiConnectManagerIntent.putExtra("parent", "alarmReceived");

            Log.v("onoffcondition","entered else if");
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // service started on the next line reads true.
            prefs.edit().putBoolean(context.getString(R.string.smartPreferencesWifiState), true).apply();
            context.startService(smartWifiConnectManagerIntent);
        }
    }

    /**
     * Walks every running service that ActivityManager reports and compares fully qualified class
     * names; returns false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
