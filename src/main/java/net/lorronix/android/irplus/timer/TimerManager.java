/*
 * Loads the timer list at construction and keeps one repeating AlarmManager alarm for each list
 * position, each starting WidgetService with the device name and button label as extras. The
 * PendingIntent request code is the position, so scheduleAlarms must run again after any add,
 * remove or reorder. The list survives a restart only after saveTimers.
 */
package net.lorronix.android.irplus.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lorronix.android.irplus.DeviceStore;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.widget.WidgetService;

/**
 * The saved timers and their daily alarms, which send the button through WidgetService.
 */
public class TimerManager {
    private static final String TIMERS_KEY = "timers";

    public List<TimerEntry> timers;
    private final Context context;
    private final DeviceLoader deviceFiles;
    /** How many alarms the last scheduleAlarms set; they are numbered by list position. */
    private int armedAlarms;

    @SuppressWarnings("unchecked")
    public TimerManager(Context context, DeviceLoader deviceFiles, DeviceStore deviceStore) {
        this.context = context;
        this.deviceFiles = deviceFiles;
        Object stored = deviceFiles.loadObject(TIMERS_KEY);
        timers = stored == null ? new ArrayList<>() : (List<TimerEntry>) stored;
        // The stored timers are armed, so each entry knows the alarm that deleting it cancels.
        scheduleAlarms();
    }

    /**
     * Sets a daily alarm for each timer, first at its next hour:minute, and cancels the alarms of
     * positions that the list no longer has.
     */
    public void scheduleAlarms() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < timers.size(); i++) {
            TimerEntry timer = timers.get(i);
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("WIDGET_CLICK_DEVICE", timer.device.deviceName);
            intent.putExtra("WIDGET_CLICK_BUTTON", timer.button.buttonLabel);
            // With FLAG_UPDATE_CURRENT the PendingIntent for a position is reused and its extras
            // are replaced, so a timer moved to that position takes over the existing alarm.
            timer.pendingIntent = alarmIntent(i, intent);
            // Today at hour:minute:00.000, moved a day if that is not later than now: at 14:30 a
            // 08:00 timer first fires tomorrow at 08:00, and an 18:00 timer fires today.
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, timer.hour);
            next.set(Calendar.MINUTE, timer.minute);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            if (!next.after(Calendar.getInstance())) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Setting an alarm for an equal PendingIntent replaces the earlier one, so repeated
            // calls do not stack alarms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, timer.pendingIntent);
        }
        // Cancels the positions the list has lost: with 3 armed and 1 left, positions 1 and 2 are
        // cancelled. A bare intent is enough because PendingIntent matching ignores extras.
        for (int i = timers.size(); i < armedAlarms; i++) {
            alarmManager.cancel(alarmIntent(i, new Intent(context, WidgetService.class)));
        }
        armedAlarms = timers.size();
    }

    private PendingIntent alarmIntent(int position, Intent intent) {
        // From Android O the alarm starts WidgetService as a foreground service, which then has to
        // call startForeground.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(context, position, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void saveTimers() {
        // A copy is handed to storage, so the stored object is always an ArrayList.
        deviceFiles.save(new ArrayList<>(timers), TIMERS_KEY);
    }
}
