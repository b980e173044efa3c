/*
 * Sends IR codes as HTTP GET requests to a server set in the app settings, with a local default.
 * Codes not handled by the base class are decoded, scaled and passed to sendToServer. Any failure
 * is added to errors; nothing is thrown.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.util.Arrays;

import net.lorronix.android.irplus.loader.HttpGetTask;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.oceco.R;

public class HttpIREmitter extends IREmitter {

    public HttpIREmitter(Context context) {
        this.context = context;
    }

    private void sendToServer(int irFrequency, int[] sequence) {
        try {
            int[] data = ArrayUtils.toIrFrame(sequence);
            String serverAddress = (String) AppSettings.getInstance(context).get("HTTP_IR_ENCODER_SERVER", "http://127.0.0.1:8080");

            // The frame is joined with "+", so the array [9000, 4500, 560] becomes
            // code=9000+4500+560.
            URL url = new URL(serverAddress +
                    "?carrier=" + irFrequency +
                    "&code=" + (Arrays.toString(data).replace("[", "").replace("]", "").replace(", ", "+")));

            // get() blocks the calling thread until the request finishes.
            String response = new HttpGetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url).get();

            // Any reply other than exactly "OK" is turned into an exception, so it is recorded as
            // a network error.
            if (!response.equals("OK")) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_network_operation));
        }
    }

    @Override
    protected boolean sendCode(int irFrequency, String irCode) {
        try {
            boolean handled = super.sendCode(irFrequency, irCode);
            if (!handled) {
                int[] irSequence = IrEncoder.decode(irCode);
                // Keeps every element except the first and the last.
                int[] irToSend = Arrays.copyOfRange(irSequence, 1, irSequence.length - 1);
                for (int i = 0; i < irToSend.length; i++) {
                    // The factor uses integer division. For example, a first element of 25 gives
                    // 1000000 / 25 = 40.
                    irToSend[i] *= (1000000 / irSequence[0]);
                }
                sendToServer(irFrequency, irToSend);
            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        return true;
    }
}
