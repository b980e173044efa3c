// Stand-in for the LG IR SDK's blaster: sends, and learns one signal at a time from the receiver.
package com.lge.hardware.IRBlaster;

import android.content.Context;

public class IRBlaster {
    public static class LearnedData {
        public byte[] Data;
        public int Id;
    }

    private static IRBlaster lastCreated;

    private final IRBlasterCallback callback;
    private boolean learning;
    private int nextId = 1;
    private LearnedData learned;
    private Object lastSent;

    private IRBlaster(IRBlasterCallback callback) {
        this.callback = callback;
    }

    public static IRBlaster getIRBlaster(Context context, IRBlasterCallback callback) {
        IRBlaster b = new IRBlaster(callback);
        lastCreated = b;
        callback.IRBlasterReady();
        return b;
    }

    public static IRBlaster getLastCreated() {
        return lastCreated;
    }

    public void startIrLearning() {
        learning = true;
    }

    public void stopIrLearning() {
        learning = false;
    }

    public LearnedData getLearnedData() {
        return learned;
    }

    /**
     * Transmits nothing and ignores id, duration and once; it only keeps data for getLastSent,
     * whereas the LG blaster emits the signal.
     */
    public int sendIrWithLearnedData(byte[] data, int id, int duration, boolean once) {
        lastSent = data;
        return 0;
    }

    /**
     * Likewise ignores frequency and only records the pattern instead of emitting it.
     */
    public int sendIRPattern(int frequency, int[] pattern) {
        lastSent = pattern;
        return 0;
    }

    public Object getLastSent() {
        return lastSent;
    }

    /** The hardware receiving a remote's signal; only counts while learning. */
    public void receive(byte[] data) {
        if (!learning) {
            return;
        }
        LearnedData d = new LearnedData();
        d.Data = data.clone();
        d.Id = nextId++;
        learned = d;
        learning = false;
        callback.learnIRCompleted(0);
    }
}
