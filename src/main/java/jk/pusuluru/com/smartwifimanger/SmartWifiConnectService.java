/*
 * Keeps Wi‑Fi on only while a saved network is in range. A Timer runs updateTask every minute, and
 * canScan checks the wifi-state preference. When it is true, the task re-registers the receiver if
 * needed and starts a scan; when it is false, the receiver is unregistered and Wi‑Fi is turned
 * off. The receiver turns Wi‑Fi on when a scan shows a saved SSID, turns it off when none appears,
 * and also turns it off when a Wi‑Fi connection reports DISCONNECTED.
 */
package jk.pusuluru.com.smartwifimanger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmartWifiConnectService extends Service {

    private String startTime = null;
    private String endTime = null;
    WifiManager wifiManager;
    private Calendar c;
    private Calendar c1;
    private Calendar c2;
    SmartWifiBroadCastReceiver smartWifiBroadCastReceiver;
    String[] networks;
    private Timer timer;
    SharedPreferences prefs;
    /**
     * Reusing one id makes each new notification replace the previous one, so this service shows
     * at most one.
     */
    private static final int mNotificationId = 1993;
    PendingIntent pendingIntent;
    /**
     * This starts true, registerReceiver sets it true again and each unregister sets it false; the
     * timer re-registers only while it is false, and the receiver ignores broadcasts while it is
     * false.
     */
    private boolean isReceiverRegistered = true;
    /**
     * This runs on the Timer's own thread, not the main thread; it only starts the scan, and the
     * results arrive later through the receiver.
     */
    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            if (canScan()) {
                if(!isReceiverRegistered){
                    registerReceiver();
                }
                wifiManager.startScan();
            }
        }
    };

    public SmartWifiConnectService() {
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Broadcasts to this receiver are delivered on the main thread, so none is handled before
        // onCreate finishes setting wifiManager and prefs.
        registerReceiver();
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        prefs = getSharedPreferences(getString(R.string.smartPreferences), Context.MODE_PRIVATE);

        // With a delay of 0, the first check runs as soon as the service is created.
        timer = new Timer();
        // run the update task every 60 seconds
        timer.schedule(updateTask, 0, 60000);

        //used by notification
        pendingIntent = PendingIntent.getActivity(this, 99123,  new Intent(this, MainActivity.class),0 );
    }

    /**
     * A fresh receiver object is created on each call; on failure the exception is only logged and
     * isReceiverRegistered keeps its previous value.
     */
    protected void registerReceiver() {
        try {
            IntentFilter smartWifiFilter = new IntentFilter();

            smartWifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            smartWifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            smartWifiBroadCastReceiver = new SmartWifiBroadCastReceiver();
            registerReceiver(smartWifiBroadCastReceiver, smartWifiFilter);

            isReceiverRegistered = true;
        } catch(Exception e) {
            Log.v("smarterror", "while registering error");
        }
    }

    // checks if app can scan
    private boolean canScan() {
        // The preference defaults to true when it has never been set. When it is false, the
        // receiver is unregistered once and Wi‑Fi is turned off if enabled, so Wi‑Fi stays forced
        // off at every tick.
        boolean scanAllowed = false;

        boolean wifiStateON = prefs.getBoolean(getString(R.string.smartPreferencesWifiState), true);
        if(!wifiStateON) {
            try {
                if(isReceiverRegistered) {
                    unregisterReceiver(smartWifiBroadCastReceiver);
                    isReceiverRegistered = false;
                }
            } catch (Exception e) {
                Log.v("smarterror", "in condition error");
            }

            if(wifiManager.isWifiEnabled()) {
                turnOffWifi();
            }

        } else {
            scanAllowed = true;
        }

        return scanAllowed;
    }

    /**
     * A parent extra of configureNetworks or alarmReceived reloads networks from the file; any
     * other intent takes the usersNetworks array that MainActivity passes, and an intent without
     * extras leaves networks as it was. START_STICKY asks the system to recreate the service after
     * it is killed, which is when the null intent arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle b;
        if (intent != null && ("configureNetworks".equals(intent.getStringExtra("parent"))
                || "alarmReceived".equals(intent.getStringExtra("parent")))) {
            readNetworks();
        } else if(intent != null) {
            b = intent.getExtras();
            if (b != null) {
                networks = b.getStringArray("usersNetworks");
            }
        } else {// null intent: service restarted by the system
            readNetworks();
        }

        return START_STICKY;
    }

    public void readNetworks() {
        FileOperations fileOperations = new FileOperations(this);
        networks = fileOperations.readFromFile();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Unregister errors are ignored so that the timer is still cancelled, which stops further
     * scans.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(isReceiverRegistered){
                unregisterReceiver(smartWifiBroadCastReceiver);
                isReceiverRegistered = false;
            }
        } catch(Exception e) {

        }

        timer.cancel();
    }

    public void showNotification(String message) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle(getString(R.string.notification_title))
                        .setContentText(message)
                        .setContentIntent(pendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // mNotificationId identifies this service's notification
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    public void turnOffWifi() {
        wifiManager.setWifiEnabled(false);
        showNotification(getString(R.string.notification_disconnect));
    }

    public void turnOnWifi() {
        wifiManager.setWifiEnabled(true);
        showNotification(getString(R.string.notification_connect));
   }
    // receives connectivity changes and scan results, registered in registerReceiver()
    public class SmartWifiBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && isReceiverRegistered) {

                // The networkInfo extra holds the NetworkInfo of the changed connection; a Wi‑Fi
                // disconnect turns the radio off at once instead of waiting for the next scan.
                Bundle b = intent.getExtras();
                if(b != null) {
                    NetworkInfo ni = (NetworkInfo) b.get("networkInfo");
                    if("WIFI".equals(ni.getTypeName()) && "DISCONNECTED".equals(ni.getState().toString())) {
                        turnOffWifi();
                    }
                }
            } else if(intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) && isReceiverRegistered) {
                // For example, with networks {Home, Office} and a scan that sees Home, Wi‑Fi is
                // turned on if it was off, while a scan that sees neither turns it off if it is
                // on. If networks is still null after readNetworks, nothing matches and Wi‑Fi is
                // turned off.
                List<ScanResult> scanResults = wifiManager.getScanResults();
                boolean wifiNetworkFound = false;
                if(networks == null) {
                    readNetworks();
                }
                for(ScanResult item : scanResults) {
                    // SSIDs must match a list entry exactly.
                    if(networks != null && Arrays.asList(networks).contains(item.SSID)) {
                        wifiNetworkFound = true;
                    }
                }

                // if a known wifi network is around and wifi is off, turn it on
                if(wifiNetworkFound && !wifiManager.isWifiEnabled()) {
                    turnOnWifi();
                }

                // if there are no known wifi networks around and wifi is still on, turn it off
                if(!wifiNetworkFound && wifiManager.isWifiEnabled()) {
                    turnOffWifi();
                }
            }
        }
    }

}
