/*
 * Sends an HTTP_GET code by running an HttpGetTask for the address and waiting for its result. A
 * null result counts as failure and becomes an IOException.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

import net.lorronix.android.irplus.loader.HttpGetTask;

/**
 * Sends HTTP_GET codes: a GET request to the code's address.
 */
public class HttpGetSender {

    /**
     * Blocks until the request is answered; throws when it fails. The request runs on the thread
     * pool, so a caller that is itself an AsyncTask (IrSendTask) does not wait for itself.
     */
    public static void send(Context context, String url) throws Exception {
        // new URL rejects a malformed address before any request starts; get() also throws if the
        // wait is interrupted or the task fails.
        if (new HttpGetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL(url)).get() == null) {
            throw new IOException("request failed: " + url);
        }
    }
}
