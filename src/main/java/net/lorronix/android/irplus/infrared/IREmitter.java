package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.userinterface.IrStep;
import net.lorronix.android.irplus.userinterface.SoundPlayer;
import net.lorronix.android.oceco.R;

/**
 * Base class of the IR emitters.
 */
public abstract class IREmitter {

    Context context = null;
    Vibrator vibrator = null;
    List<String> errors = new ArrayList<>();
    SoundPlayer soundPlayer = new SoundPlayer();
    boolean silent = false;
    public boolean enabled = false;

    /**
     * Plays only if the emitter is not silent and AUDIO_FEEDBACK_ONSEND is true (default false).
     */
    private void playFeedbackSound() {
        boolean omit = !((boolean) AppSettings.getInstance(context).get("AUDIO_FEEDBACK_ONSEND", false));
        if (!silent && !omit) {
            soundPlayer.play(context, R.raw.keypressstandard);
        }
    }

    private void vibrateFeedback() {
        int vibration = (int) AppSettings.getInstance(context).get("VIBRATION_LENGTH", 50);
        if (vibration > 0 && getVibrator().hasVibrator()) {
            // Vibrates for twice the setting: the default 50 gives 100 ms.
            getVibrator().vibrate(vibration * 2);
        }
    }

    /**
     * Looked up lazily on first use and then reused.
     */
    private Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * Runs the steps in order on the calling thread and returns errors from this run only. The
     * same list is cleared on the next call, so copy it to keep it.
     */
    public List<String> sendSteps(List<IrStep> steps) {
        errors.clear();
        for (IrStep step : steps) {
            if (step.delay > 0) { //it is a waiting step
                // Blocks the calling thread for the delay in milliseconds.
                SystemClock.sleep(step.delay);
            } else {
                sendCode(step.frequency, step.code);
                vibrateFeedback();
                playFeedbackSound();
            }
        }
        return errors;
    }

    public void onLearnStart(LearnDeviceActivity activity) {
    }

    /**
     * This method can be called by subclasses to handle codes that are
     * http get requests.
     *
     * @param irFrequency the IR frequency
     * @param irCode      the ir code
     * @return true if the code was handled here
     */
    protected boolean sendCode(int irFrequency, String irCode) {
        // Subclasses call this first and decode the code as IR only when it returns false.
        boolean handled = false;
        // if the code is actually a http get request, process it here
        if (irCode.startsWith(IRCodeFormat.HTTP_GET.name())) {
            try {
                // Removes every occurrence of "HTTP_GET", not just the leading prefix.
                String url = irCode.replaceAll(IRCodeFormat.HTTP_GET.name(), "");
                HttpGetSender.send(context, url);
            } catch (Exception e) {
                errors.add(context.getResources().getString(R.string.error_network_operation));
            }
            // True even when the request failed, so the URL is never decoded as an IR code.
            handled = true;
        }
        return handled;
    }

    public void onLearnStop(LearnDeviceActivity activity) {
    }
}
