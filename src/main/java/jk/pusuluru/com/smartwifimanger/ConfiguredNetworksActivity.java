/*
 * Lists the device's saved wifi networks with a search box, and checkboxes mark the ones chosen
 * for smart management. Taps add or remove a name in the saved selection through FileOperations.
 * After each change, a running SmartWifiConnectService is restarted with a "configureNetworks"
 * extra. If wifi is off at creation, the list is built only after ConnectivityReceiver sees wifi
 * enabled, and onDestroy unregisters that receiver if it never fired. The adapter is handed
 * ssidList and statusList by reference, and showConfiguredNetworks fills them after creating it.
 */
package jk.pusuluru.com.smartwifimanger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.SmartWifiUtil;

/**
 * ConfiguredNetworksActivity class is responsible for displaying all the configured networks from the user.
 * User can choose wifi networks for smart management by enabling the checkbox.
 */

public class ConfiguredNetworksActivity extends AppCompatActivity {

    private final static String SERVICE_TAG_CONNECT = "connect_service";
    private FileOperations fileOperations = null;
    /**
     * Parallel with statusList: index i of both describes the same network. The adapter holds
     * these same list objects.
     */
    List<String> ssidList = new ArrayList<String>();
    List<Integer> statusList = new ArrayList<Integer>();
    ListView listView;
    WifiManager wifiManager;
    LinearLayout linlaHeaderProgress;
    ConfiguredNetworksAdapter adapter = null;
    private CheckBox selectedCheckBox;
    /**
     * Non-null only while waiting for wifi to come on; cleared once it fires so onDestroy does not
     * unregister it a second time.
     */
    private ConnectivityReceiver smartWifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configured_networks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle("Configured Networks");
        linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        listView = (ListView) findViewById(R.id.configured_networks_listView);
        fileOperations = new FileOperations(getApplicationContext(), this);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // With wifi off, the configured networks are not read yet. The progress header is shown, a
        // receiver waits for the state change, and wifi is switched on. showConfiguredNetworks
        // then runs once from that receiver.
        if (!wifiManager.isWifiEnabled()) {
            listView.setVisibility(View.GONE);
            linlaHeaderProgress.setVisibility(View.VISIBLE);
            IntentFilter smartWifiFilter = new IntentFilter();
            smartWifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            smartWifiReceiver = new ConnectivityReceiver();
            registerReceiver(smartWifiReceiver, smartWifiFilter);
            wifiManager.setWifiEnabled(true);
        } else {
            showConfiguredNetworks();
        }

        //listening to individual item in listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, which reads the filtered
                // list, so a tap while searching picks the visible row's name.
                String selectedItem = parent.getItemAtPosition(position).toString();
                selectedCheckBox = (CheckBox) view.findViewById(R.id.selected_network);

                // The box's state before the tap sets the direction: unchecked becomes checked and
                // the name is appended; checked becomes unchecked and the name is removed.
                if (!selectedCheckBox.isChecked()) {
                    selectedCheckBox.setChecked(true);
                    fileOperations.writeToFile(selectedItem);
                } else {
                    selectedCheckBox.setChecked(false);
                    fileOperations.removeFromFile(selectedItem);
                }
                invokeConnectServiceIfRunning();
            }
        });

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }


    /**
     * Only refreshes a service that is already running; when it is stopped, the change just stays
     * in the file.
     */
    public void invokeConnectServiceIfRunning() {

        if (isMyServiceRunning(SmartWifiConnectService.class)) {
            Intent smartWifiConnectManagerIntent = new Intent(ConfiguredNetworksActivity.this, SmartWifiConnectService.class);
            smartWifiConnectManagerIntent.addCategory(SERVICE_TAG_CONNECT);
            smartWifiConnectManagerIntent.putExtra("parent", "configureNetworks");
            startService(smartWifiConnectManagerIntent);
        }
    }

    /**
     * Compares fully qualified class names against every running service ActivityManager reports.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once, either directly from onCreate or from ConnectivityReceiver once wifi is enabled.
     */
    public void showConfiguredNetworks() {
        listView.setVisibility(View.VISIBLE);
        linlaHeaderProgress.setVisibility(View.GONE);

        // getConfiguredNetworks can return null, which is handled by the else branch below.
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        String[] configuredNetworks = fileOperations.readFromFile();
        // The adapter is built over the still-empty lists; because it keeps references to ssidList
        // and statusList, the entries added below are the ones it shows.
        adapter = new ConfiguredNetworksAdapter(this, ssidList, statusList, configuredNetworks);
        listView.setAdapter(adapter);
        EditText inputSearch = (EditText) findViewById(R.id.search_box);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Each keystroke reruns the adapter filter with the full current text.
                adapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        if (list != null) {
            listView.setVisibility(View.VISIBLE);
            // Sorts by ascending status value; Status.CURRENT is the lowest, so the connected
            // network is listed first.
            Collections.sort(list, new ConnectedNetworkComparator());
            for (WifiConfiguration item : list) {
                // Configured SSIDs carry surrounding double quotes; stripping every quote gives
                // the bare name that is saved to and matched against the selection file.
                ssidList.add(item.SSID.replace("\"", ""));
                // Added at the same index as the name, keeping the two lists aligned for the
                // adapter and its filter.
                statusList.add(item.status);

            }
        } else {
            listView.setVisibility(View.GONE);
            SmartWifiUtil smartWifiUtil = new SmartWifiUtil(ConfiguredNetworksActivity.this);
            smartWifiUtil.showDialog("You don't have any wifi networks configured at the moment. Please configure !!");
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // WIFI_STATE_CHANGED also fires for intermediate states such as enabling, so the extra
            // isWifiEnabled check waits for wifi to be fully on.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    && wifiManager.isWifiEnabled()) {
                // Unregistering here makes the list build only once; nulling the field stops
                // onDestroy from unregistering again, which would throw IllegalArgumentException.
                unregisterReceiver(this);
                smartWifiReceiver = null;
                showConfiguredNetworks();
            }
        }
    }

    public class ConnectedNetworkComparator implements Comparator<WifiConfiguration> {

        @Override
        public int compare(WifiConfiguration lhs, WifiConfiguration rhs) {
            // Status values are small non-negative ints, so subtracting them cannot overflow and
            // gives the ascending order used above.
            return lhs.status - rhs.status;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still set only when wifi never reported enabled while the screen was open.
        if (smartWifiReceiver != null) {
            unregisterReceiver(smartWifiReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up returns to the parent activity instead of simply finishing this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
