// Stand-in for the HTC phone's IR receiver hardware (learning): one waiting listener gets the next
// received signal.
package com.htc.htcircontrol;

public class HtcIrReceiver {
    public interface Listener {
        void onReceived(HtcIrData data);
    }

    private static Listener waiting;

    /** Waits for one received signal; a later call replaces the listener. */
    public static synchronized void learn(Listener l) {
        waiting = l;
    }

    public static synchronized void cancel() {
        waiting = null;
    }

    /** What the hardware does when a remote is pointed at it. */
    public static void receive(HtcIrData signal) {
        Listener l;
        synchronized (HtcIrReceiver.class) {
            l = waiting;
            waiting = null;
        }
        if (l != null) {
            l.onReceived(signal);
        }
    }
}
