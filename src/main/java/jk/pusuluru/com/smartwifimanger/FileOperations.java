/*
 * Stores the user's chosen network names in a private app file as one comma-terminated list, such
 * as "Home,Office,". writeToFile appends one name, and readFromFile returns the names split on
 * commas. removeFromFile writes every other name to a temp file and renames it over the original.
 * The two-argument constructor also creates the SmartWifiUtil used for the add and remove
 * confirmation dialogs; objects built with the one-argument constructor have none.
 */
package jk.pusuluru.com.smartwifimanger;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import util.SmartWifiUtil;

/**
 * Class responsible for file operations in the app.
 * Primary file used in the app is usersNetworksFile.
 * usersNetworksFile contains the user selected wifi networks as a comma separated list.
 */

public class FileOperations {

    private Context context;
    SmartWifiUtil smartWifiUtil;

    public FileOperations(Context context, Activity activity) {
        this.context = context;
        smartWifiUtil = new SmartWifiUtil(activity);
    }

    public FileOperations(Context context) {
        this.context = context;
    }

    protected void writeToFile(String data) {
        try {
            // MODE_APPEND creates the file if needed and adds to its end; no duplicate check is
            // made, so adding a name twice stores it twice.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(context.getString(R.string.usersNetworksFile), Context.MODE_APPEND));
            // Each name is followed by a comma, so adding "Home" and then "Office" leaves
            // "Home,Office,".
            outputStreamWriter.append(data + ",");
            outputStreamWriter.close();
            smartWifiUtil.showDialog(data + " is successfully added for smart wifi management !!");
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    protected String[] readFromFile() {

        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(context.getString(R.string.usersNetworksFile));
            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined with no separator; the writer never adds newlines, so the file
                // is normally a single line.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("File Exception", "File not found: " + e.toString());
            // A missing file means nothing has been selected yet, and the caller gets an empty
            // array.
            return new String[]{};
        } catch (IOException e) {
            Log.e("File Exception", "Can not read file: " + e.toString());
            return new String[]{};
        }

        // split drops trailing empty strings, so "Home,Office," gives [Home, Office]; an existing
        // but empty file gives one empty string.
        return ret.split(",");
    }

    public void removeFromFile(String network) {
        try {
            InputStream inputStream = context.openFileInput(context.getString(R.string.usersNetworksFile));
            // Remaining names go to a separate temp file first, so the original is replaced only
            // by the rename below.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(context.getString(R.string.usersNetworksFileTemp), Context.MODE_APPEND));

            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Names are compared exactly. Removing "Office" from "Home,Office,Cafe,"
                    // writes "Home,Cafe," to the temp file.
                    String[] networks = receiveString.trim().split(",");

                    for (String item : networks) {
                        if (!item.equals(network)) {
                            outputStreamWriter.append(item + ",");
                        }
                    }
                }

                inputStream.close();
                outputStreamWriter.close();

                // replace the networks file with the filtered temp file
                File userNetworks = new File(context.getFilesDir(), context.getString(R.string.usersNetworksFileTemp));
                // renameTo returns false on failure; the original file is then left as it was and
                // the failure dialog is shown.
                boolean success = userNetworks.renameTo(context.getFileStreamPath(context.getString(R.string.usersNetworksFile)));
                if (success) {
                    smartWifiUtil.showDialog(network + " is successfully removed from smart wifi management !!");
                } else {
                    smartWifiUtil.showDialog("unable to remove from list");
                }
            }
        } catch (FileNotFoundException e) {
            // No saved file means there is nothing to remove; the case is only logged.
            Log.e("File Exception", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("File Exception", "Can not read file to remove network: " + e.toString());
        }
    }
}
