/*
 * Has no transmit path of its own: it returns the base sendCode result and adds the no-emitter
 * message whenever that result is false.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import net.lorronix.android.oceco.R;

public class FallbackIrService extends IREmitter {

    public FallbackIrService(Context context) {
        super();

        this.context = context;
    }

    @Override
    protected boolean sendCode(int frequency, String code) {
        if (!super.sendCode(frequency, code)) {
            errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
            return false;
        }
        return true;
    }
}
