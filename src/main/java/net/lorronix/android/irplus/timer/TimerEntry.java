/*
 * Serializable record of one daily timer. The timer list is stored as a whole, so writing an entry
 * also writes its Device and DButton, and those must serialize too.
 */
package net.lorronix.android.irplus.timer;

import android.app.PendingIntent;

import java.io.Serializable;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

/**
 * A daily timer: at hour:minute the button of the device is sent.
 */
public class TimerEntry implements Serializable {
    /**
     * Fixed, so stored entries stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int hour;
    public int minute;
    public Device device;
    public DButton button;
    /** The scheduled alarm, while this run of the app knows it. */
    public transient PendingIntent pendingIntent;

    public TimerEntry(int hour, int minute, Device device, DButton button) {
        this.hour = hour;
        this.minute = minute;
        this.device = device;
        this.button = button;
    }
}
