// Stand-in for the HTC IR SDK's data class: one IR signal (repeat count, carrier, frame).
package com.htc.htcircontrol;

public class HtcIrData {
    private final int repeatCount;
    private final int frequency;
    private final int[] frame;

    public HtcIrData(int repeatCount, int frequency, int[] frame) {
        this.repeatCount = repeatCount;
        this.frequency = frequency;
        this.frame = frame;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getFrequency() {
        return frequency;
    }

    /** Mark/space durations in microseconds. */
    public int[] getFrame() {
        return frame;
    }
}
