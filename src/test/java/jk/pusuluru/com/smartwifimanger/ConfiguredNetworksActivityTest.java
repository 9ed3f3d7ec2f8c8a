/*
 * Tests the configured-networks screen against Robolectric's shadow WifiManager, which is seeded
 * with two networks before each test: Office is enabled and Home is current. The tests cover list
 * order and status text, the progress view shown while Wi-Fi comes on, a null network list, how
 * row and checkbox clicks rewrite the users' networks file, notifying a running service, search
 * filtering and up navigation. The file holds comma-terminated SSIDs such as "Home,Office," and is
 * shared with MainActivityTest.saveNetworks. Files and Wi-Fi state are set before open() so the
 * screen sees them when it is created.
 */
package jk.pusuluru.com.smartwifimanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfiguredNetworksActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private ConfiguredNetworksActivity activity;
    private ListView list;

    @Before
    public void configureNetworks() {
        // The SSIDs carry the quotes that WifiConfiguration stores, and the rows are expected to
        // show them without quotes.
        wifiManager.addNetwork(network("\"Office\"", WifiConfiguration.Status.ENABLED));
        wifiManager.addNetwork(network("\"Home\"", WifiConfiguration.Status.CURRENT));
    }

    @Test
    public void listsNetworksConnectedFirstWithSavedOnesChecked() throws Exception {
        // Only Office is saved, so only its row should be checked.
        MainActivityTest.saveNetworks("Office,");
        open();

        assertEquals(2, list.getAdapter().getCount());
        // Home is expected first because it is the current network, even though it was added
        // second; its status shows in the bssid text view.
        assertRow(0, "Home", "Connected", false);
        // Only the connected row gets an image.
        assertNotNull(((ImageView) row(0).findViewById(R.id.network_imageView)).getDrawable());
        assertRow(1, "Office", "", true);
        assertNull(((ImageView) row(1).findViewById(R.id.network_imageView)).getDrawable());
    }

    @Test
    public void wifiOffIsSwitchedOnAndTheListComesWhenEnabled() {
        // Wi-Fi is off when the screen opens, so the screen is expected to switch it on and show
        // the progress view in place of the list.
        wifiManager.setWifiEnabled(false);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(wifiManager.isWifiEnabled());

        // The broadcast carries no state extra; the screen is still expected to swap the progress
        // view for the filled list.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.linlaHeaderProgress).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Wi-Fi switched off and on again while the screen is open
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A second state broadcast must not add duplicate rows.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Implements(WifiManager.class)
    public static class ShadowWifiManagerWithoutList extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowWifiManagerWithoutList.class)
    public void noListFromThePhoneShowsDialog() {
        open();
        assertEquals(View.GONE, list.getVisibility());
        // Only the start is checked, so the rest of the message can change.
        assertTrue(dialogMessage().startsWith("You don't have any wifi networks configured"));
    }

    @Test
    public void pickingRowsAndCheckboxesKeepsTheFileToThePickedNetworks() throws Exception {
        open();

        // The same row view is used for both clicks on Home, so its checkbox can be read after the
        // second click.
        View home = row(0);
        // Clicking a row is expected to add its network to the file and show a dialog naming it.
        list.performItemClick(home, 0, 0);
        assertEquals("Home,", savedNetworks());
        assertEquals("Home is successfully added for smart wifi management !!", dialogMessage());

        CheckBox office = (CheckBox) row(1).findViewById(R.id.selected_network);
        // A checkbox click also saves, and Office is appended after Home.
        office.performClick();
        assertEquals("Home,Office,", savedNetworks());

        // A second click on Home removes it and unchecks it, leaving "Office,".
        list.performItemClick(home, 0, 0);
        assertFalse(((CheckBox) home.findViewById(R.id.selected_network)).isChecked());
        assertEquals("Office,", savedNetworks());
        assertEquals("Home is successfully removed from smart wifi management !!", dialogMessage());

        office.performClick();
        // Unchecking the last network leaves an empty file, not a missing one.
        assertEquals("", savedNetworks());
        assertNull("no service runs, so none is told", shadowOf(app).getNextStartedService());
    }

    @Test
    public void runningServiceIsToldToRereadTheNetworks() {
        // Fakes a running service, so changing the selection should start SmartWifiConnectService
        // with "parent" set to "configureNetworks".
        AlarmReceiversTest.serviceRuns();
        open();

        // Row 1 is Office, because the connected Home row sorts first.
        list.performItemClick(row(1), 1, 0);

        Intent told = shadowOf(app).getNextStartedService();
        assertEquals(SmartWifiConnectService.class.getName(), told.getComponent().getClassName());
        assertEquals("configureNetworks", told.getStringExtra("parent"));
    }

    @Test
    public void searchFiltersCaseInsensitiveKeepingEachNetworksStatus() {
        open();
        EditText search = (EditText) activity.findViewById(R.id.search_box);

        // "OFF" matches "Office" regardless of case, and each row keeps its own status, so Home
        // still shows "Connected" under "hO".
        search.setText("OFF");
        assertEquals(1, list.getAdapter().getCount());
        assertRow(0, "Office", "", false);

        search.setText("hO");
        assertEquals(1, list.getAdapter().getCount());
        assertRow(0, "Home", "Connected", false);

        // Empty text restores both rows in their original order.
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());
        assertRow(1, "Office", "", false);
    }

    @Test
    public void upGoesToTheMainScreen() {
        open();
        // True means the screen handled the up item; its parent activity, from the manifest, must
        // be MainActivity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    private void open() {
        activity = Robolectric.buildActivity(ConfiguredNetworksActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.configured_networks_listView);
    }

    private View row(int position) {
        // A null convertView makes the adapter build a fresh row, so each call reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private void assertRow(int position, String ssid, String status, boolean checked) {
        View row = row(position);
        assertEquals(ssid, ((TextView) row.findViewById(R.id.ssid_textView)).getText().toString());
        assertEquals(status, ((TextView) row.findViewById(R.id.bssid_textView)).getText().toString());
        assertEquals(checked, ((CheckBox) row.findViewById(R.id.selected_network)).isChecked());
    }

    private static WifiConfiguration network(String ssid, int status) {
        WifiConfiguration network = new WifiConfiguration();
        network.SSID = ssid;
        network.status = status;
        return network;
    }

    private String dialogMessage() {
        // Reads the most recent AlertDialog; fails with a NullPointerException if no dialog has
        // been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }


    private String savedNetworks() throws Exception {
        // Reads the whole file as a default-charset string; throws FileNotFoundException if the
        // file was never written.
        try (InputStream in = app.openFileInput(app.getString(R.string.usersNetworksFile))) {
            return new String(in.readAllBytes());
        }
    }
}
