/*
 * Runs SmartWifiConnectService under Robolectric and feeds it scan results through the shadow
 * WifiManager. The tests expect Wi-Fi to turn on when a scan contains a saved SSID and off when it
 * contains none, with each change posting notification 1993 with a connect or disconnect text. The
 * saved networks come from the "usersNetworks" extra, or from the users' networks file when the
 * start intent is null or has "parent" set to "alarmReceived". A stored Wi-Fi state of false, or a
 * Wi-Fi disconnect broadcast, turns Wi-Fi off, and a destroyed service ignores scans.
 */
package jk.pusuluru.com.smartwifimanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartWifiConnectServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Test
    public void scanTurnsWifiOnWhenASavedNetworkIsInRangeAndOffWhenNoneIs() {
        // Wi-Fi starts off so that switching it on is observable.
        wifiManager.setWifiEnabled(false);
        Intent start = new Intent(app, SmartWifiConnectService.class).putExtra("usersNetworks", new String[]{"Home"});
        // create() and then startCommand(flags 0, startId 1) deliver the intent carrying the saved
        // network list.
        Robolectric.buildService(SmartWifiConnectService.class, start).create().startCommand(0, 1);

        // One saved SSID in range is enough, even next to an unknown one.
        scan("Cafe", "Home");
        assertTrue(wifiManager.isWifiEnabled());
        assertNotified(R.string.notification_connect);

        // No saved network is in range, so Wi-Fi is expected off.
        scan("Cafe");
        assertFalse(wifiManager.isWifiEnabled());
        assertNotified(R.string.notification_disconnect);
    }

    @Test
    public void restartAndHandOnRereadTheNetworksFile() throws Exception {
        MainActivityTest.saveNetworks("Home,");
        ServiceController<SmartWifiConnectService> service = Robolectric.buildService(SmartWifiConnectService.class).create();
        // Android passes a null intent when it restarts a sticky service; with no extra, the
        // service must read "Home," from the file.
        service.get().onStartCommand(null, 0, 1);
        // Turned off after the start so that only the scan's effect is measured.
        wifiManager.setWifiEnabled(false);
        scan("Home");
        assertTrue(wifiManager.isWifiEnabled());

        MainActivityTest.saveNetworks("Office,");
        // The file now holds only Office, and the alarm's start makes the service reread it, so
        // Home no longer matches and Wi-Fi goes off.
        service.withIntent(new Intent(app, SmartWifiConnectService.class).putExtra("parent", "alarmReceived")).startCommand(0, 2);
        scan("Home");
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void storedStateOffTurnsWifiOffInsteadOfScanning() throws Exception {
        // commit() writes synchronously, so the value is stored before the service is created.
        app.getSharedPreferences(app.getString(R.string.smartPreferences), 0).edit()
                .putBoolean(app.getString(R.string.smartPreferencesWifiState), false).commit();
        Robolectric.buildService(SmartWifiConnectService.class).create();
        // The timer's first check runs at once, on the timer's thread.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 500 times, 10 ms apart (about 5 seconds), because the work runs on another
        // thread that idling the main looper cannot drive.
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(1993) == null; i++) {
            Thread.sleep(10);
        }
        assertFalse(wifiManager.isWifiEnabled());
        assertNotified(R.string.notification_disconnect);
    }

    @Test
    public void wifiDisconnectTurnsWifiOff() {
        Robolectric.buildService(SmartWifiConnectService.class).create();
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // NetworkInfo has no public setter for its type name, so it is set to "WIFI" by
        // reflection.
        ReflectionHelpers.setField(disconnected, "mTypeName", "WIFI");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, disconnected));
        // Delivers the connectivity broadcast to the receiver the service registered in create().
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void stoppedServiceNoLongerActsOnScans() {
        Intent start = new Intent(app, SmartWifiConnectService.class).putExtra("usersNetworks", new String[]{"Home"});
        // Robolectric's WifiManager shadow starts with Wi-Fi enabled, so after destroy() a scan
        // with no saved network must leave it on.
        Robolectric.buildService(SmartWifiConnectService.class, start).create().startCommand(0, 1).destroy();
        scan("Cafe");
        assertTrue(wifiManager.isWifiEnabled());
    }

    /**
     * Builds scan results with only the SSID set, installs them in the shadow, and broadcasts that
     * scan results are available; idle() delivers the broadcast before returning.
     */
    private void scan(String... ssids) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNotified(int message) {
        // A later notification with the same id replaces the earlier one, so this always reads the
        // latest connect or disconnect text.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1993);
        assertEquals(app.getString(message), notification.extras.getString(Notification.EXTRA_TEXT));
    }

}
