/*
 * Runs on a background thread with a Device and a DButton as its two parameters. In one-shot mode
 * it sends once and ends. Otherwise it waits one interval, then sends again after each further
 * interval for as long as the IrSender's pressed flag stays set and the task is not cancelled. It
 * sets repeating so that SendTasks can tell a long press happened.
 */
package net.lorronix.android.irplus;

import android.os.AsyncTask;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

/**
 * Sends a pressed button in the background (execute(device, button)): once, or while the button
 * stays pressed every BUTTON_REPEAT_FREQUENCY ms after the first interval.
 */
public class IrSendTask extends AsyncTask<Object, Void, Void> {
    private final MainTabbedActivity activity;
    private final IrSender sender;
    private final boolean once;
    /** The task has sent again while the button was held. */
    public volatile boolean repeating = false;

    public IrSendTask(MainTabbedActivity activity, IrSender sender) {
        this(activity, sender, false);
    }

    public IrSendTask(MainTabbedActivity activity, IrSender sender, boolean once) {
        this.activity = activity;
        this.sender = sender;
        this.once = once;
    }

    @Override
    protected Void doInBackground(Object... params) {
        Device device = (Device) params[0];
        DButton button = (DButton) params[1];
        if (once) {
            sender.send(device, button);
            return null;
        }
        // In this mode the task never sends at once. With the default of 500 ms, the first repeat
        // goes out 500 ms after execute and the next one at 1000 ms.
        long interval = (long) activity.settings.get("BUTTON_REPEAT_FREQUENCY", 500L);
        try {
            // cancel(true) interrupts this sleep, and the exception then ends the task without
            // another send.
            Thread.sleep(interval);
            while (sender.pressed && !isCancelled()) {
                repeating = true;
                sender.send(device, button);
                Thread.sleep(interval);
            }
        } catch (InterruptedException e) {
            // cancelled while waiting
        }
        return null;
    }
}
