/*
 * Tests the settings screen's start and end time buttons and its clear button. Picking a time in
 * the TimePickerDialog is expected to show it on the button, store the hour and minute in shared
 * preferences, and schedule a daily repeating alarm that targets AlarmReceiverStart or
 * AlarmReceiverEnd. Clearing resets both labels and cancels both alarms, and a time already past
 * today first fires tomorrow. JUnit builds a new instance for each test, so the field initialisers
 * give each test its own activity and shadows. pick is shared with AlarmReceiversTest.
 */
package jk.pusuluru.com.smartwifimanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.NavUtils;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Built in a field initialiser; this works because the Robolectric runner creates the test
     * instance inside its Android environment.
     */
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    private final Button start = (Button) activity.findViewById(R.id.startTime);
    private final Button end = (Button) activity.findViewById(R.id.endTime);

    @Test
    public void pickedTimesAreSavedShownAndSetAsDailyAlarms() {
        assertEquals("Start Time", start.getText().toString());
        assertEquals("End Time", end.getText().toString());

        pick(activity, R.id.startTime, 9, 5);
        pick(activity, R.id.endTime, 17, 30);

        // The button pads minutes to two digits ("9:05"), while the alarm map below builds "9:5"
        // from raw Calendar fields.
        assertEquals("9:05", start.getText().toString());
        assertEquals("17:30", end.getText().toString());
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.smartPreferences), 0);
        // The default of -1 tells a missing value apart from a stored 0.
        assertEquals(9, prefs.getInt(app.getString(R.string.smartPreferencesStartHour), -1));
        assertEquals(5, prefs.getInt(app.getString(R.string.smartPreferencesStartMin), -1));
        assertEquals(17, prefs.getInt(app.getString(R.string.smartPreferencesEndHour), -1));
        assertEquals(30, prefs.getInt(app.getString(R.string.smartPreferencesEndMin), -1));

        Map<String, String> daily = new HashMap<String, String>();
        // Every scheduled alarm must repeat daily; it is recorded as its target receiver's class
        // name and local hour:minute. Comparing the whole map rules out alarms for any other
        // receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            daily.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(),
                    at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        assertEquals(Map.of(AlarmReceiverStart.class.getName(), "9:5", AlarmReceiverEnd.class.getName(), "17:30"), daily);
    }

    @Test
    public void clearResetsTheLabelsAndCancelsBothAlarms() {
        pick(activity, R.id.startTime, 9, 5);
        pick(activity, R.id.endTime, 17, 30);

        ((ViewGroup) start.getParent()).getChildAt(2).performClick();

        assertEquals("Start Time", start.getText().toString());
        assertEquals("End Time", end.getText().toString());
        // Clearing must cancel both alarms, not just reset the labels.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        pick(activity, R.id.endTime, 18, 0);
        // Only the end time is picked again, so a start label on the reopened screen would show
        // the clear had left the old start time stored.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Start Time", ((Button) reopened.findViewById(R.id.startTime)).getText().toString());
    }

    @Test
    public void timeAlreadyPassedTodayFirstFiresTomorrow() {
        Calendar earlier = Calendar.getInstance();
        // Two minutes ago: at 10:00 this picks 9:58, whose next trigger must fall tomorrow rather
        // than in the past.
        earlier.add(Calendar.MINUTE, -2);
        pick(activity, R.id.startTime, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void upGoesToTheMainScreen() {
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    /** Clicks a time button and sets the time in the picker that it opens. */
    static void pick(SettingsActivity activity, int button, int hour, int minute) {
        activity.findViewById(button).performClick();
        // The latest dialog is the picker the click just opened; updateTime and then the positive
        // button hand the time to the screen's listener.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
