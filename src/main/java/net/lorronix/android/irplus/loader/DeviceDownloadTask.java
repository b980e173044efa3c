/*
 * Fetches a URL in the background with UrlFetchTask and parses the body through
 * DeviceLoader.readDevice, which yields null for anything that is not a device file. The optional
 * listener is taken from the second parameter in doInBackground and called in onPostExecute.
 * AsyncTask runs those in that order, so the field is set before it is read.
 */
package net.lorronix.android.irplus.loader;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import net.lorronix.android.irplus.entities.Device;

/**
 * Downloads a device file: execute(activity, listener, url). The result is the device (null on
 * failure); the listener, when it is one, gets it on the UI thread.
 */
public class DeviceDownloadTask extends AsyncTask<Object, Void, Device> {
    private DeviceFetchListener listener;

    @Override
    protected Device doInBackground(Object... params) {
        Activity activity = (Activity) params[0];
        // A second argument that is not a listener, such as null, means nobody is told of the
        // result.
        if (params[1] instanceof DeviceFetchListener) {
            listener = (DeviceFetchListener) params[1];
        }
        String body = new UrlFetchTask().fetch(params[2], activity);
        // The text is turned back into UTF-8 bytes because readDevice takes a stream.
        return body == null ? null : new DeviceLoader(activity).readDevice(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    protected void onPostExecute(Device device) {
        if (listener != null) {
            listener.onDeviceFetched(device);
        }
    }
}
