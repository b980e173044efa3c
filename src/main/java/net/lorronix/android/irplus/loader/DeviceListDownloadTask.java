/*
 * Fetches the device list text in the background and turns each line into a map entry. The key is
 * everything before the first '=' and the address everything after it, both trimmed. The URL comes
 * from the settings, with DEVICE_LIST_URL as the default. onPostExecute hands the activity kept in
 * doInBackground the map, or null when the fetch failed.
 */
package net.lorronix.android.irplus.loader;

import android.os.AsyncTask;

import java.util.HashMap;

import net.lorronix.android.irplus.AddDeviceActivity;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.settings.AppSettings;

/**
 * Downloads the online device list (lines "MANUFACTURER - DEVICE=address" from DEVICE_LIST_URL,
 * which the setting of that name overrides) and hands it to the add screen (null on failure).
 */
public class DeviceListDownloadTask extends AsyncTask<AddDeviceActivity, Void, HashMap<String, String>> {
    private AddDeviceActivity activity;

    @Override
    protected HashMap<String, String> doInBackground(AddDeviceActivity... params) {
        activity = params[0];
        String url = (String) AppSettings.getInstance(activity).get(AppNames.DEVICE_LIST_URL_SETTING, AppNames.DEVICE_LIST_URL);
        String body = new UrlFetchTask().fetch(url, activity);
        if (body == null) {
            return null;
        }
        HashMap<String, String> devices = new HashMap<>();
        for (String line : body.split("\n")) {
            int separator = line.indexOf('=');
            // Lines without '=', or starting with it, are skipped, and trim removes a trailing
            // carriage return. A repeated key keeps the last line's address. The HashMap keeps no
            // line order.
            if (separator > 0) {
                devices.put(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        }
        return devices;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> devices) {
        activity.onDeviceListFetched(devices);
    }
}
