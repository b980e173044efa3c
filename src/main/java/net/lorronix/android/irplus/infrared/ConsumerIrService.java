/*
 * Sends infrared codes through Android's ConsumerIrManager. The constructor fetches the manager
 * and reads hasIrEmitter once. sendCode acts only when the base sendCode returns false. It then
 * decodes the code with IrEncoder, drops the first and last entries, optionally rescales them and
 * passes them through ArrayUtils.applyPattern, then transmits at the given frequency. sendCode
 * returns true on every path, so failures show up only as messages appended to errors.
 */
package net.lorronix.android.irplus.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.Arrays;

import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.oceco.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ConsumerIrService extends IREmitter {
    ConsumerIrManager consumerIrManager = null;
    boolean hasEmitter = false;
    boolean sending = false;
    boolean scalePulses = false;
    boolean applyModulation = false;

    public ConsumerIrService(Context context, boolean scalePulses) {
        this(context, scalePulses, false);
    }

    public ConsumerIrService(Context context, boolean scalePulses, boolean applyModulation) {
        super();

        this.scalePulses = scalePulses;
        this.applyModulation = applyModulation;

        this.context = context;

        consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        hasEmitter = consumerIrManager.hasIrEmitter();
    }

    @Override
    protected boolean sendCode(int frequency, String code) {
        try {
            if (!super.sendCode(frequency, code)) {
                if (hasEmitter) {
                    // If the decoded array has fewer than two entries, the copyOfRange below
                    // throws, and the catch reports a bad code.
                    int[] intTimings = IrEncoder.decode(code);
                    sending = true;


                    //remove unnecessary bits
                    int[] arrayParsed  = Arrays.copyOfRange(intTimings, 1, intTimings.length - 1);

                    // Each entry is multiplied by 1000000 / intTimings[0] using integer division.
                    // A first entry of 40000 gives a factor of 25, one above 1000000 gives 0, and
                    // 0 throws ArithmeticException, which the catch reports as a bad code.
                    if(scalePulses){
                        for (int i = 0; i < arrayParsed.length; i++) {
                            arrayParsed[i] *= 1000000 / intTimings[0];
                        }
                    }

                    if (applyModulation) {
                        arrayParsed = ArrayUtils.applyPattern(arrayParsed, new int[]{10000, 1, 10000, 1});
                    }

                    consumerIrManager.transmit(frequency, arrayParsed);
                } else {
                    errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
                }

            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
            return true;
        } finally {
            // Runs on every path, so sending is false again even when decode or transmit throws.
            sending = false;
        }
        return true;
    }
}
