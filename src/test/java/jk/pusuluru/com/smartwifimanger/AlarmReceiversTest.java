/*
 * Tests the two alarm receivers under Robolectric. The settings screen schedules the alarms by
 * picking times, and fire() sets off each scheduled alarm whose pending intent targets the chosen
 * receiver. The start alarm is expected to store false under the Wi-Fi state key and the end alarm
 * true, and each then starts SmartWifiConnectService with "parent" set to "alarmReceived". The
 * second test expects nothing to happen when no times are saved or when the activity manager lists
 * no running service. serviceRuns is static because ConfiguredNetworksActivityTest also uses it.
 */
package jk.pusuluru.com.smartwifimanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file the app uses, named by a string resource, with mode 0
     * (MODE_PRIVATE); Robolectric gives each test a fresh application, so the file starts empty.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.smartPreferences), 0);
    private final String wifiState = app.getString(R.string.smartPreferencesWifiState);

    @Test
    public void eachAlarmStoresItsWifiStateAndHandsOnToTheRunningService() {
        // Picking both times through the real screen saves them and schedules the two alarms that
        // fire() looks up below.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivityTest.pick(settings, R.id.startTime, 9, 5);
        SettingsActivityTest.pick(settings, R.id.endTime, 17, 30);
        // Must come before any alarm fires, because the receivers are expected to act only while
        // the activity manager reports the service as running.
        serviceRuns();

        fire(AlarmReceiverStart.class);
        // The default of true means this passes only if false was actually written.
        assertFalse(prefs.getBoolean(wifiState, true));
        // getNextStartedService consumes the intent it returns, so the second check after the end
        // alarm sees only that alarm's intent.
        assertHandedOn();

        fire(AlarmReceiverEnd.class);
        // The default here is false, so this passes only if true was actually written.
        assertEquals(true, prefs.getBoolean(wifiState, false));
        assertHandedOn();
    }

    @Test
    public void alarmsDoNothingUnlessTheirTimeIsSetAndTheServiceRuns() {
        serviceRuns();
        app.sendBroadcast(new Intent(app, AlarmReceiverStart.class));
        app.sendBroadcast(new Intent(app, AlarmReceiverEnd.class));
        // Broadcasts are queued on the main looper; without idle() they would not be delivered
        // yet, and the null check would pass for the wrong reason.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        // The times are written straight into preferences, so no alarms are scheduled and the
        // broadcasts above are sent by hand.
        prefs.edit().putInt(app.getString(R.string.smartPreferencesStartHour), 9).putInt(app.getString(R.string.smartPreferencesStartMin), 5)
                .putInt(app.getString(R.string.smartPreferencesEndHour), 17).putInt(app.getString(R.string.smartPreferencesEndMin), 30).apply();
        app.sendBroadcast(new Intent(app, AlarmReceiverStart.class));
        app.sendBroadcast(new Intent(app, AlarmReceiverEnd.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // contains() checks that no state was written at all, which a getBoolean default could not
        // show.
        assertFalse(prefs.contains(wifiState));
    }

    /**
     * Makes the shadow ActivityManager report a single running service whose component is
     * SmartWifiConnectService.
     */
    static void serviceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SmartWifiConnectService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /**
     * Fires every scheduled alarm whose saved intent targets the given receiver class, then idles
     * the main looper so the resulting broadcast is delivered; if nothing matches, assertHandedOn
     * fails on a null intent.
     */
    private void fire(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertHandedOn() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartWifiConnectService.class.getName(), started.getComponent().getClassName());
        assertEquals("alarmReceived", started.getStringExtra("parent"));
    }
}
