/*
 * Downloads the text at a URL on a background thread and returns it, with each line followed by
 * "\n". The caller passes the URL string first and an Activity second. Connecting and reading time
 * out after 6 seconds each. On any failure, a snackbar is shown on the UI thread and null is
 * returned instead of text.
 */
package net.lorronix.android.irplus.loader;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class UrlFetchTask extends AsyncTask {

    protected String fetch(Object... arguments) {
        String url = (String) arguments[0];
        Activity activity = (Activity) arguments[1];
        // An empty body yields an empty string, as distinct from the null returned on failure.
        String result = "";
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            // Both are closed when the read ends, whether it succeeds or fails.
            try (InputStream inputStream = connection.getInputStream();
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                result = stringBuilder.toString();
            }
        } catch (Exception e) {
            activity.runOnUiThread(() -> {
                ViewUtils.showSnackbar(activity, activity.getResources().getString(R.string.error_network_operation));
            });
            result = null;
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Delegates to fetch with the raw argument array, so the argument order must match what
        // fetch expects.
        return fetch(objects);
    }
}
