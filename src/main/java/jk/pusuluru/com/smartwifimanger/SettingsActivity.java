/*
 * Lets the user pick a daily start and end time, keeps them in shared preferences and schedules a
 * repeating daily alarm for each. A button calls setTime with its own id, and onCreateDialog turns
 * that id into a time picker. The picker's listener updates the button label and calls
 * saveTimeStart or saveTimeEnd, which store the hour and minute and set the alarm. The alarms
 * broadcast through pending intents built in onCreate, so onCreate must run before any alarm is
 * set or cancelled; a stored -1 means not set.
 */
package jk.pusuluru.com.smartwifimanger;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {

    Button startButton;
    Button endButton;
    SharedPreferences prefs;
    private PendingIntent alarmIntentstart;
    private PendingIntent alarmIntentend;
    private AlarmManager alarmMgr;

    /**
     * These are the hour and minute each picker opens at; nothing in this class changes them from
     * 0, so both pickers open at 0:00.
     */
    int startHour = 0;
    int startMin = 0;
    int endHour = 0;
    int endMin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle("Settings");

        prefs = getSharedPreferences(getString(R.string.smartPreferences), Context.MODE_PRIVATE);
        startButton = (Button) findViewById(R.id.startTime);
        endButton = (Button) findViewById(R.id.endTime);
        setButtonText();

        // setup alarm
        alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intentstart = new Intent(getApplicationContext(), AlarmReceiverStart.class);
        Intent intentend = new Intent(getApplicationContext(), AlarmReceiverEnd.class);

        // FLAG_UPDATE_CURRENT hands back the existing pending intent for the same receiver and
        // request code, so the intents rebuilt on every visit still match alarms set on earlier
        // visits, and unsetTime can cancel them.
        alarmIntentstart = PendingIntent.getBroadcast(getApplicationContext(), 4599, intentstart,  PendingIntent.FLAG_UPDATE_CURRENT);
        alarmIntentend = PendingIntent.getBroadcast(getApplicationContext(), 4588, intentend,  PendingIntent.FLAG_UPDATE_CURRENT);

        //initialise ads module
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        AdView mAdView = (AdView) findViewById(R.id.adViewSettings);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The first trigger is the next time the chosen time comes, with milliseconds left at their
     * current value. For example, choosing 9:30 at 18:00 first fires tomorrow at 9:30 and then
     * repeats about daily.
     */
    public void setAlarmManagerstart(int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds keep their current value, so a time equal to the current minute usually
        // counts as past: choosing 14:05 at 14:05:30 gives 14:05:00 plus some milliseconds today,
        // which is before now, so the first trigger moves to tomorrow.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // Setting an alarm with a pending intent that already has one replaces the earlier alarm,
        // so picking a new start time leaves only one start alarm.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentstart);
    }

    /**
     * This is the same scheduling as setAlarmManagerstart but with the end pending intent, so
     * start and end alarms are replaced independently.
     */
    public void setAlarmManagerend(int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentend);
    }

    /**
     * Saved times are shown only when all four values exist; if any one is -1, both buttons show
     * their default labels. Minutes below 10 get a leading zero and hours do not, so 7 and 5
     * become 7:05.
     */
    private void setButtonText() {
        int shour = prefs.getInt(getString(R.string.smartPreferencesStartHour), -1);
        int smin = prefs.getInt(getString(R.string.smartPreferencesStartMin), -1);
        int ehour = prefs.getInt(getString(R.string.smartPreferencesEndHour), -1);
        int emin = prefs.getInt(getString(R.string.smartPreferencesEndMin), -1);

        if(shour == -1 || smin == -1 || ehour == -1 || emin == -1) {
            startButton.setText("Start Time");
            endButton.setText("End Time");
        } else {
            startButton.setText(shour + ":" + (smin < 10 ? "0"+smin : smin));
            endButton.setText(ehour + ":" + (emin < 10 ? "0"+emin : emin));
        }
    }

    /**
     * The up arrow enabled in onCreate goes back to the parent activity; other items are left to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * The clicked view's id is the dialog id; Activity.showDialog builds the dialog through
     * onCreateDialog the first time an id is used and reuses it afterwards.
     */
    public void setTime(View view) {
        showDialog(view.getId());
    }

    /**
     * hourOfDay runs from 0 to 23 even though the picker is shown in 12-hour mode, so 9:05 PM is
     * labelled 21:05 before it is stored and scheduled.
     */
    protected TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if(minute < 10) {
                startButton.setText(hourOfDay + ":0" + minute);

            } else {
                startButton.setText(hourOfDay + ":"+minute);
            }
            saveTimeStart(hourOfDay, minute);
        }
    };

    protected TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            if(minute < 10) {
                endButton.setText(hourOfDay + ":0" + minute);

            } else {
                endButton.setText(hourOfDay + ":"+minute);
            }
            saveTimeEnd(hourOfDay, minute);
        }
    };

    /**
     * Only the two time buttons have dialogs, and any other id returns null. The false argument
     * selects 12-hour display.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if(id == R.id.startTime) {
            return new TimePickerDialog(this, startTimeListener, startHour,startMin, false);
        } else if(id == R.id.endTime) {
            return new TimePickerDialog(this, endTimeListener, endHour,endMin, false);
        }
        return null;
    }

    /**
     * Each value is written with its own edit and apply, and the alarm uses the arguments directly
     * rather than reading the preferences back.
     */
    public void saveTimeStart(int hr, int min) {
        String keyHour = getString(R.string.smartPreferencesStartHour);
        String keyMin = getString(R.string.smartPreferencesStartMin);

        prefs.edit().putInt(keyHour, hr).apply();
        prefs.edit().putInt(keyMin, min).apply();
        setAlarmManagerstart(hr, min);
    }

    public void saveTimeEnd(int hr, int min) {
        String keyHour = getString(R.string.smartPreferencesEndHour);
        String keyMin = getString(R.string.smartPreferencesEndMin);

        prefs.edit().putInt(keyHour, hr).apply();
        prefs.edit().putInt(keyMin, min).apply();
        setAlarmManagerend(hr, min);
    }

    /**
     * Both times are reset, so setButtonText shows both default labels. Both alarms are cancelled.
     */
    public void unsetTime(View view) {
        String keyHour = getString(R.string.smartPreferencesEndHour);
        String keyMin = getString(R.string.smartPreferencesEndMin);
        prefs.edit().putInt(keyHour, -1).apply();
        prefs.edit().putInt(keyMin, -1).apply();
        prefs.edit().putInt(getString(R.string.smartPreferencesStartHour), -1).apply();
        prefs.edit().putInt(getString(R.string.smartPreferencesStartMin), -1).apply();
        setButtonText();
        alarmMgr.cancel(alarmIntentstart);
        alarmMgr.cancel(alarmIntentend);
    }
}
