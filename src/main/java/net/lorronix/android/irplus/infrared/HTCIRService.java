/*
 * Sends IR codes through a native library that the constructor loads. If that load fails, the
 * error is recorded and sendCode returns false without sending anything. Otherwise, codes not
 * handled by the base class are decoded, trimmed, framed and passed to the native transmitIR.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;

import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.oceco.R;

public class HTCIRService extends IREmitter {

    /**
     * Stays false whenever loadLibrary throws.
     */
    boolean libraryLoaded = false;

    public HTCIRService(Context context) {
        this.context = context;
        try {
            System.loadLibrary("htcirinterface_jni");
            this.libraryLoaded = true;
        } catch (Exception e) {
            errors.add(e.getMessage());
        } catch (UnsatisfiedLinkError e2) {
            errors.add(e2.getMessage());
        }
    }

    @Override
    protected boolean sendCode(int irFrequency, String irCode) {
        try {
            if (!libraryLoaded) {
                return false;
            }

            boolean handled = super.sendCode(irFrequency, irCode);

            if (!handled) {
                int[] irSequence = IrEncoder.decode(irCode);

                // Drops the first and the last element of the decoded sequence.
                int[] irToSend = Arrays.copyOfRange(irSequence, 1, irSequence.length - 1);
                HtcIrData irData = new HtcIrData(2, irFrequency, ArrayUtils.toIrFrame(irToSend));

                if (irData != null) {
                    transmitIR(irData);
                }
            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
        } catch (UnsatisfiedLinkError e2) {
            errors.add("UnsatisfiedLinkError/HTC-api not found! " + "Use Stock-HTC or 4.4 CustomROM");
        }
        // Returns true whenever the library loaded, even if an error was recorded.
        return true;
    }

    public static native int transmitIR(HtcIrData irData);
}
