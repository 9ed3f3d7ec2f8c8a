package util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Helper class to show a message to the user in a dialog with an OK button.
 */
public class SmartWifiUtil {

    private Activity activity;

    public SmartWifiUtil(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
