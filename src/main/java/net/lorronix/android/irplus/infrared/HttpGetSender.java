package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.io.IOException;
import java.net.URL;

import net.lorronix.android.irplus.loader.HttpGetTask;

/**
 * Sends HTTP_GET codes: a GET request to the code's address.
 */
public class HttpGetSender {

    /**
     * Blocks until the request is answered; throws when it fails.
     */
    public static void send(Context context, String url) throws Exception {
        if (new HttpGetTask().execute(new URL(url)).get() == null) {
            throw new IOException("request failed: " + url);
        }
    }
}
