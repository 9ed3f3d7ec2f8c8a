package jk.pusuluru.com.smartwifimanger;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import util.SmartWifiUtil;

/**
 * Main screen. The switch starts and stops SmartWifiConnectService, but only after the coarse
 * location permission is granted and the device location settings pass the check in
 * settingsRequest.
 */
public class MainActivity extends AppCompatActivity {

    Switch mySwitch;
    SmartWifiUtil smartWifiUtil;
    private static final String SERVICE_TAG_CONNECT = "connect_service";
    private static final String SERVICE_TAG_LOCATION = "location_service";
    private static final int MY_LOCATION_REQUEST_CODE = 123;
    /**
     * This is static, so all instances of this activity share it. It stays null if initialization
     * throws, which is why every use checks it first.
     */
    private static MobileAnalyticsManager analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Amazon Mobile Analytics AWS SDK for Android.
        try {
            analytics = MobileAnalyticsManager.getOrCreateInstance(getApplicationContext(),
                    "YOUR_MOBILE_ANALYTICS_APP_ID", "YOUR_COGNITO_IDENTITY_POOL_ID");
        } catch (InitializationException ex) {
            Log.e(this.getClass().getName(), "Failed to initialize Amazon Mobile Analytics", ex);
        }

        //Helper class to show dialog
        smartWifiUtil = new SmartWifiUtil(this);

        mySwitch = (Switch) findViewById(R.id.on_off_switch);

        //Check if connect service is running and configure switch
        boolean connectStatus = isMyServiceRunning(SmartWifiConnectService.class);
        boolean appStatus;
        if(connectStatus == true) {
            appStatus = true;
        } else {
            appStatus = false;
            // When the service is not running, stopping it still records a "switchOff" event each
            // time this screen is created.
            stopConnectService();
        }

        // The checked state is set before the listener is attached, so restoring the state here
        // does not start or stop the service.
        mySwitch.setChecked(appStatus);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is true if the switch is in the On position
                if (isChecked) {
                    // Without the permission, the flow continues in onRequestPermissionsResult.
                    // With it, the flow goes straight to the location settings check.
                    if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_LOCATION_REQUEST_CODE);
                    } else {
                        settingsRequest();
                    }
                } else {
                    stopConnectService();
                }
            }
        });

        //initialise ads module
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

   @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_LOCATION_REQUEST_CODE:
                // Only one permission is requested, so this loop runs at most once. Unchecking the
                // switch on denial fires the listener, which stops the service.
                for(int i=0;i<permissions.length;i++){
                    int grantResult = grantResults[i];
                    if(grantResult == PackageManager.PERMISSION_GRANTED){
                        //user gave permission
                        settingsRequest();
                    }else{
                        //permission not granted
                        mySwitch.setChecked(false);
                        smartWifiUtil.showDialog(getString(R.string.permission_denial_toast));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the service with the saved network list in its extras. An empty list, or a list with
     * one empty entry, counts as no networks configured. In that case the switch is reset, and the
     * listener then calls stopConnectService.
     */
    private void invokeConnectService() {

        FileOperations fileOperations = new FileOperations(getApplicationContext(), this);
        String[] usersNetworks = fileOperations.readFromFile();
        if(usersNetworks.length > 0) {
            if(usersNetworks.length == 1 && "".equals(usersNetworks[0])) {
                // when there are no networks. no networks are configured
                smartWifiUtil.showDialog(getString(R.string.no_networks_toast));
                mySwitch.setChecked(false);

            } else {
                Intent smartWifiConnectManagerIntent = new Intent(MainActivity.this, SmartWifiConnectService.class);
                // Keep the category the same as the one in stopConnectService.
                smartWifiConnectManagerIntent.addCategory(SERVICE_TAG_CONNECT);
                Bundle b = new Bundle();
                b.putStringArray("usersNetworks", usersNetworks);
                smartWifiConnectManagerIntent.putExtras(b);
                startService(smartWifiConnectManagerIntent);
                Toast.makeText(MainActivity.this, getString(R.string.on_toast), Toast.LENGTH_SHORT).show();

                //log analytics switch ON event
                if (analytics != null) {
                    AnalyticsEvent switchEventsON = analytics.getEventClient().createEvent("switchOn");
                    analytics.getEventClient().recordEvent(switchEventsON);
                }
            }
        } else {
            // when there are no networks. no networks are configured
            smartWifiUtil.showDialog(getString(R.string.no_networks_toast));
            mySwitch.setChecked(false);
        }

    }

    private void stopConnectService() {
        //log analytics switch OFF event
        if (analytics != null) {
            AnalyticsEvent switchEventsOFF = analytics.getEventClient().createEvent("switchOff");
            analytics.getEventClient().recordEvent(switchEventsOFF);
        }

        //same category as the intent that started the service
        Intent smartWifiConnectManagerIntent = new Intent(MainActivity.this, SmartWifiConnectService.class);
        smartWifiConnectManagerIntent.addCategory(SERVICE_TAG_CONNECT);
        stopService(smartWifiConnectManagerIntent);
    }

    /**
     * Only the class name is compared, so any running service reporting that name counts as
     * running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //opens view to add or edit a WIFI network
    public void configureNetworks(View view) {
        //log analytics open configured networks
        if (analytics != null) {
            AnalyticsEvent networkEvents = analytics.getEventClient().createEvent("NetworksButton");
            analytics.getEventClient().recordEvent(networkEvents);
        }

        Intent configuredNetworksIntent = new Intent(MainActivity.this, ConfiguredNetworksActivity.class);
        startActivity(configuredNetworksIntent);
    }

    /**
     * Passed to startResolutionForResult. The user's answer to that dialog comes back in
     * onActivityResult under this code.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * A new GoogleApiClient is built on every call and disconnected once the check answers. The
     * settings are checked against a high-accuracy location request. SUCCESS starts the service.
     * RESOLUTION_REQUIRED shows the system dialog, and its outcome is handled in onActivityResult.
     */
    public void settingsRequest()
    {
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // always show the dialog to enable location settings
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                mGoogleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        invokeConnectService();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    MainActivity.this,
                                    REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // The dialog can't be shown, so the service is not started.
                            mySwitch.setChecked(false);
                            smartWifiUtil.showDialog(getString(R.string.permission_denial_toast));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        mySwitch.setChecked(false);
                        break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                // RESULT_OK starts the service. Cancelling unchecks the switch, which stops the
                // service through the listener, and shows the same dialog as a permission denial.
                // Other result codes are ignored.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        invokeConnectService();
                        break;
                    case Activity.RESULT_CANCELED:
                        mySwitch.setChecked(false);
                        smartWifiUtil.showDialog(getString(R.string.permission_denial_toast));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    public void settingsClick(View view) {
        //log analytics open settings page
        if (analytics != null) {
            AnalyticsEvent settingEvents = analytics.getEventClient().createEvent("SettingButton");
            analytics.getEventClient().recordEvent(settingEvents);
        }

        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(settingsIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because analytics stays null when initialization failed in onCreate.
        if (analytics != null) {
            analytics.getSessionClient().pauseSession();
            // Events queued since the last resume are sent when the screen is paused.
            analytics.getEventClient().submitEvents();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (analytics != null) {
            analytics.getSessionClient().resumeSession();
        }
    }
}
