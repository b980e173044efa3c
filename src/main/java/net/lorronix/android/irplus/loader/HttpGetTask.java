/*
 * Downloads one URL on the AsyncTask worker thread and hands the body as text to the caller's
 * onPostExecute; only the first URL passed to execute is used.
 */
package net.lorronix.android.irplus.loader;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests a URL with GET; the result is the response body, or null when the request fails.
 */
public class HttpGetTask extends AsyncTask<URL, Void, String> {

    @Override
    protected String doInBackground(URL... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) urls[0].openConnection();
            // Both waits, connecting and reading, give up after 6 seconds, and the exception then
            // becomes a null result.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            // getInputStream throws for an error status such as 404, so only a successful response
            // reaches the loop.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8 whatever charset the response declares.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
