/*
 * Hands the start-time alarm on to the running connect service. It reads the saved start hour and
 * minute from private preferences and checks that SmartWifiConnectService is running. Only when
 * both values are set and the service is running does it store the wifi-state flag as false and
 * restart the service with the same alarm-tagged intent the end receiver sends. Any other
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
 * This class is the broadcast receiver for the start alarm.
 * If the connect service is running and a start time is set in the user preferences,
 * it stores the wifi state and hands the alarm on to the service.
 */

public class AlarmReceiverStart extends BroadcastReceiver {

    private static final String SERVICE_TAG_CONNECT = "connect_service";
    SharedPreferences prefs;


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("smartalarm","received bc");
        prefs = context.getSharedPreferences(
                context.getString(R.string.smartPreferences),
                Context.MODE_PRIVATE);

        // A stored value of -1, or no value at all, means no start time is set.
        int shour = prefs
                .getInt(context
                                .getString(R.string.smartPreferencesStartHour),
                        -1);
        int smin = prefs.getInt(context.getString(R.string.smartPreferencesStartMin), -1);


        boolean serviceStatus = isMyServiceRunning(SmartWifiConnectService.class, context);

        // The service must already be running; this receiver only notifies it and never starts it
        // fresh.
        if (serviceStatus && shour != -1 && smin != -1) {
            Log.v("onoffcondition","entered");
            Intent smartWifiConnectManagerIntent = new Intent(context, SmartWifiConnectService.class);
            smartWifiConnectManagerIntent.addCategory(SERVICE_TAG_CONNECT);
            // This intent is identical to the end alarm's, so the service can only tell start from
            // end through the false written below.
            smartWifiConnectManagerIntent.putExtra("parent", "alarmReceived");

            Log.v("onoffcondition","entered if");
            // Written before startService; apply() updates the in-memory preferences immediately,
            // so the service sees false when it reads them.
            prefs.edit().putBoolean(context.getString(R.string.smartPreferencesWifiState), false).apply();
            context.startService(smartWifiConnectManagerIntent);
        }
    }

    /**
     * Matches by fully qualified class name against every service ActivityManager lists as
     * running; false if there is no match.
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
