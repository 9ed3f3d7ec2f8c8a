/*
 * Tests the main screen's switch: coarse location permission, location being on and at least one
 * saved network must all hold before switching on starts SmartWifiConnectService, and otherwise
 * the switch unchecks and a dialog explains why. It also checks the launcher entry, the two
 * navigation buttons and analytics, including a run where the analytics manager fails to start.
 * Analytics are read back from log lines tagged "MobileAnalytics", which appear when the activity
 * pauses; start() and analyticsAfterPause() clear the log so each test sees only its own lines.
 * Networks and permissions are set before start(), and saveNetworks is shared with the other test
 * classes.
 */
package jk.pusuluru.com.smartwifimanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Switch onOff;

    /** The start: the launcher's intent opens the main screen, whose switch is off with no service. */
    @Test
    public void launcherOpensMainScreenWithSwitchOff() throws Exception {
        // Resolves the launcher activity from the package manager instead of naming MainActivity,
        // so the manifest's launch entry is checked as well.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity launched = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MainActivity.class, launched.getClass());
        assertFalse(((Switch) launched.findViewById(R.id.on_off_switch)).isChecked());
        // Prints the title and the visible view tree to standard output as a readable picture of
        // the screen; no assertion depends on it.
        System.out.println("Opened " + launched.getTitle() + ":");
        print(launched.getWindow().getDecorView(), "  ");
    }

    @Test
    public void switchOnStartsServiceWithSavedNetworks() throws Exception {
        saveNetworks("Home,Office,");
        // Granting the permission first means switching on goes straight to the start, with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start();

        // setChecked calls the switch's listener at once when the state changes, so the service
        // start can be checked on the next line.
        onOff.setChecked(true);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartWifiConnectService.class.getName(), started.getComponent().getClassName());
        // The file "Home,Office," is expected to become exactly two names, with no empty entry
        // after the last comma.
        assertArrayEquals(new String[]{"Home", "Office"}, started.getStringArrayExtra("usersNetworks"));
        assertEquals(app.getString(R.string.on_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(onOff.isChecked());
        // The list must match exactly and in this order, so the pause line comes before the
        // submitted event.
        assertEquals(List.of("session paused", "event switchOn"), analyticsAfterPause());
    }

    @Test
    public void switchOffStopsService() throws Exception {
        saveNetworks("Home,");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        onOff.setChecked(true);
        // Consumes the stop issued when the screen opened, so the next getNextStoppedService
        // returns the one caused by unchecking.
        assertNotNull("opening the screen with no service stops it", shadowOf(app).getNextStoppedService());
        onOff.setChecked(false);

        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SmartWifiConnectService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void permissionIsAskedAndItsDenialUnchecksTheSwitch() {
        // No permission is granted, so switching on should ask for it instead of starting the
        // service.
        start();
        onOff.setChecked(true);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // Robolectric does not answer permission requests, so the denial is delivered by hand with
        // the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertFalse(onOff.isChecked());
        assertDialog(R.string.permission_denial_toast);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noSavedNetworksUnchecksTheSwitch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        // No networks file exists yet; the empty file written below must lead to the same result.
        onOff.setChecked(true);
        assertFalse(onOff.isChecked());
        assertDialog(R.string.no_networks_toast);

        saveNetworks("");
        onOff.setChecked(true);
        assertFalse(onOff.isChecked());
        assertDialog(R.string.no_networks_toast);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void locationOffOpensSystemSettingsWhoseAnswerDecides() throws Exception {
        saveNetworks("Home,");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission and a network are in place, so only location being off stops the start
        // and sends the user to the system location settings for a result.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        start();

        onOff.setChecked(true);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // A cancelled result is expected to uncheck the switch and show the denial dialog, even
        // though location is never actually turned on.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(onOff.isChecked());
        assertDialog(R.string.permission_denial_toast);
        assertNull(shadowOf(app).getNextStartedService());

        onOff.setChecked(true);
        // The same intent is answered with RESULT_OK after switching on again; now the service
        // starts with the saved network.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{"Home"}, shadowOf(app).getNextStartedService().getStringArrayExtra("usersNetworks"));
    }

    @Test
    public void buttonsOpenNetworksAndSettingsScreens() {
        start();
        // The buttons are found by position in the switch's parent (1 for networks, 2 for
        // settings), so reordering the layout breaks this test.
        ViewGroup screen = (ViewGroup) onOff.getParent();

        screen.getChildAt(1).performClick();
        assertEquals(ConfiguredNetworksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.getChildAt(2).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both clicks record events, which appear only at the pause, after the session line.
        assertEquals(List.of("session paused", "event NetworksButton", "event SettingButton"), analyticsAfterPause());
    }

    /**
     * Makes the analytics manager's factory throw InitializationException, so the screen must run
     * without analytics.
     */
    @Implements(MobileAnalyticsManager.class)
    public static class ShadowFailingAnalytics {
        @Implementation
        protected static MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId) throws InitializationException {
            throw new InitializationException();
        }
    }

    @Test
    @Config(shadows = ShadowFailingAnalytics.class)
    public void screenWorksWhenAnalyticsFailsToStart() throws Exception {
        saveNetworks("Home,");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start();
        onOff.setChecked(true);
        // The service still starts and the button still navigates, so failed analytics must not
        // block the switch or the buttons.
        assertNotNull(shadowOf(app).getNextStartedService());
        ((ViewGroup) onOff.getParent()).getChildAt(1).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the screen and sends on what analytics kept from earlier screens, so each test sees its own. */
    private void start() {
        // setup() creates and resumes the screen, and pause() makes analytics log whatever it
        // still holds; clearing the log afterwards drops those lines before resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup().pause();
        ShadowLog.clear();
        activity = controller.resume().get();
        onOff = (Switch) activity.findViewById(R.id.on_off_switch);
    }

    private List<String> analyticsAfterPause() {
        // Clearing first keeps only the lines written by this pause.
        ShadowLog.clear();
        controller.pause();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobileAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static void saveNetworks(String content) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_PRIVATE replaces any earlier content; the string is written as given, in the
        // default charset, so "" yields an empty file.
        try (FileOutputStream out = app.openFileOutput(app.getString(R.string.usersNetworksFile), Context.MODE_PRIVATE)) {
            out.write(content.getBytes());
        }
    }

    private void assertDialog(int message) {
        assertEquals(app.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Walks the view tree depth-first and skips any view that is not VISIBLE, along with all of
     * its children. TextViews, which include buttons and switches, get their text in quotes, and a
     * Switch also gets " on" or " off", so it prints as Switch "text" off.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String state = view instanceof Switch ? (((Switch) view).isChecked() ? " on" : " off") : "";
        System.out.println(indent + view.getClass().getSimpleName() + text + state);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
