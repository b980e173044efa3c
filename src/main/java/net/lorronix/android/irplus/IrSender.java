/*
 * Turns a button into a list of IrSteps and hands them to the activity's emitter. toSteps handles
 * plain buttons directly and expands macros one step at a time, looking devices up in DeviceStore.
 * send does the conversion and the transmission on the calling thread, collects errors and the
 * sent codes, and then posts their display to the UI thread. IrSendTask reads the pressed flag to
 * know when to stop repeating.
 */
package net.lorronix.android.irplus;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.InfraredManager;
import net.lorronix.android.irplus.infrared.IREmitter;
import net.lorronix.android.irplus.infrared.IrEncoder;
import net.lorronix.android.irplus.userinterface.IrStep;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Sends the buttons of the main screen with the activity's emitter.
 */
public class IrSender {
    /** The button is held down. */
    public boolean pressed = false;
    public long pressTime = 0;

    private final MainTabbedActivity activity;

    public IrSender(MainTabbedActivity activity) {
        this(activity, false);
    }

    /**
     * With resetEmitter the cached emitter is dropped and chosen again, so changed settings apply.
     */
    public IrSender(MainTabbedActivity activity, boolean resetEmitter) {
        this.activity = activity;
        if (resetEmitter) {
            InfraredManager.getInstance().clearCache();
            activity.emitter = InfraredManager.getInstance().getService(activity);
        }
    }

    /**
     * The steps that send a button: its code, or for a macro ("[device];label;{ms};…") the named
     * buttons of the named devices and the pauses.
     */
    public static List<IrStep> toSteps(Device device, DButton button) {
        if (!button.isMacro) {
            String code = IrEncoder.encode(device, button.infraredCode);
            // A single step without delay; its frequency comes from IrEncoder.getFrequency, given
            // the encoded code and the device's frequency.
            return Collections.singletonList(new IrStep(0, IrEncoder.getFrequency(code, device.frequency), code));
        }
        List<IrStep> steps = new ArrayList<>();
        Device current = device;
        // For "[TV];Power;{300};Vol+" the steps are TV's Power, a 300 ms pause, then TV's Vol+; a
        // bracket step only changes the device used for the labels that follow it.
        for (String step : button.infraredCode.split(";")) {
            if (step.startsWith("[") && step.endsWith("]")) {
                current = DeviceStore.getInstance().getDevice(step.substring(1, step.length() - 1));
                if (current == null) {
                    // An unknown device aborts the whole macro, and send reports it as a bad code.
                    throw new IllegalArgumentException("unknown device " + step);
                }
            } else if (step.startsWith("{") && step.endsWith("}")) {
                // A pause step carries only a delay, with frequency 0 and no code; a non-numeric
                // value throws NumberFormatException.
                steps.add(new IrStep(Integer.parseInt(step.substring(1, step.length() - 1)), 0, null));
            } else if (!step.isEmpty()) {
                DButton target = current.getButtonByLabel(step);
                // Unknown labels and labels of other macros are skipped, so macros never nest and
                // cannot recurse.
                if (target != null && !target.isMacro) {
                    steps.addAll(toSteps(current, target));
                }
            }
        }
        return steps;
    }

    public void sendButton(Device device, String label) {
        DButton button = device.getButtonByLabel(label);
        if (button != null) {
            send(device, button);
        }
    }

    /**
     * Sends on the calling thread; errors go to a snackbar and, when DEBUG_DISPLAY_IR_CODE is on,
     * the sent codes show in the code view.
     */
    public void send(Device device, DButton button) {
        List<String> errors = new ArrayList<>();
        StringBuilder codes = new StringBuilder();
        IREmitter emitter = activity.emitter;
        try {
            List<IrStep> steps = toSteps(device, button);
            for (IrStep step : steps) {
                codes.append(step.code == null ? "{" + step.delay + "}" : step.code).append('\n');
            }
            // sendSteps returns error messages, and only the first of them is shown.
            errors.addAll(emitter.sendSteps(steps));
        } catch (RuntimeException e) {
            // Any runtime failure while building or sending, such as a bad pause value or an
            // unknown device, becomes one bad-code message.
            errors.add(activity.getResources().getString(R.string.error_bad_ir_code));
        }
        // send may run on an AsyncTask thread, so the view updates are posted to the UI thread.
        activity.runOnUiThread(() -> {
            if (!errors.isEmpty()) {
                ViewUtils.showSnackbar(activity, errors.get(0));
            }
            // The code view is filled even after an error and shows whatever was collected before
            // the failure.
            if ((Boolean) activity.settings.get("DEBUG_DISPLAY_IR_CODE", false)) {
                TextView codeView = activity.findViewById(R.id.visual_ir_code);
                codeView.setText(codes.toString().trim());
                codeView.setVisibility(View.VISIBLE);
            }
        });
    }
}
