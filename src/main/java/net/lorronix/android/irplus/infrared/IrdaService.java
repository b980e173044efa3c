/*
 * Drives an infrared service reached through getSystemService("irda"), calling its
 * write_irsend(String) method by reflection. The constructor looks the method up and sets
 * available only when it is found; otherwise it records an error message. sendCode acts only when
 * the code is non-null and the base sendCode returns false: it formats the code with
 * IrEncoder.splitCode and invokes that method. sendCode returns true on every path, so callers
 * learn of failures only through errors.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.lang.reflect.Method;

import net.lorronix.android.oceco.R;

public class IrdaService extends IREmitter {

    private Object irdaService;
    private Method writeMethod;
    private boolean available = false;

    public IrdaService(Context context) {
        super();

        this.context = context;

        irdaService = context.getSystemService("irda");

        if (irdaService != null) {
            @SuppressWarnings("rawtypes")
            Class classRemote = irdaService.getClass();
            @SuppressWarnings("rawtypes")
            Class[] paramsClass = new Class[1];
            paramsClass[0] = String.class;

            try {
                writeMethod = classRemote.getMethod("write_irsend", paramsClass);
                available = true;
            } catch (NoSuchMethodException e) {
                errors.add(e.getMessage());
            }
        } else {
            errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
        }
    }

    @Override
    protected boolean sendCode(int frequency, String code) {
        try {
            if (code != null) {
                if (!super.sendCode(frequency, code)) {
                    if (available) {
                        String val = IrEncoder.splitCode(code, ",", true, false);
                        writeMethod.invoke(irdaService, val);
                    } else {
                        errors.add(context.getResources().getString(R.string.error_no_infrared_emitter));
                    }
                }
            }
        } catch (Exception e1) {
            // Covers failures in splitCode and in invoke, including an exception thrown inside
            // write_irsend, which reflection wraps.
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
            return true;
        }
        return true;
    }
}
