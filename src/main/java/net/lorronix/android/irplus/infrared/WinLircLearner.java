/*
 * Adds learning through the HTC receiver on top of ConsumerIrService. onLearnStart registers a
 * callback that passes each learned frame's frequency and timings to the learn screen, and
 * onLearnStop cancels learning.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import com.htc.htcircontrol.HtcIrReceiver;

import net.lorronix.android.irplus.LearnDeviceActivity;

/**
 * Sends through ConsumerIrManager and learns codes from the phone's IR receiver, handing their
 * timings (microseconds) to the learn screen, which stores them as WinLIRC raw codes.
 */
public class WinLircLearner extends ConsumerIrService {

    public WinLircLearner(Context context) {
        super(context, true);
    }

    @Override
    public void onLearnStart(LearnDeviceActivity activity) {
        HtcIrReceiver.learn(data -> activity.onLearnedTimings(data.getFrequency(), data.getFrame()));
    }

    @Override
    public void onLearnStop(LearnDeviceActivity activity) {
        HtcIrReceiver.cancel();
    }
}
