/*
 * Listens to the accelerometer. When the summed change between two readings passes a threshold, it
 * sets window flags that wake the screen and keep it on, and it clears them after a quiet minute;
 * each further movement restarts that minute. setWakeOnMove may be called again to move the
 * monitor to another activity or to turn it off, and it unregisters first so the listener is never
 * registered twice.
 */
package net.lorronix.android.irplus.core;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Wake on move: while on, a movement seen by the accelerometer turns the screen on and keeps it
 * on until the phone has lain still for a minute.
 */
public class WakeOnMoveMonitor implements SensorEventListener {
    /**
     * The threshold on |dx| + |dy| + |dz|: the readings (0, 0, 9.8) then (1, 0.6, 9.8) give 1.6,
     * which counts as movement.
     */
    private static final float MOVEMENT = 1.5f;
    private static final long KEEP_ON_MS = 60000;
    private static final int FLAGS = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private float[] last;

    public WakeOnMoveMonitor(Activity activity, boolean enabled) {
        setWakeOnMove(activity, enabled);
    }

    public void setWakeOnMove(Activity activity, boolean enabled) {
        this.activity = activity;
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensors.unregisterListener(this);
        // Drops any pending clear, and resetting last means the first reading afterwards never
        // counts as movement.
        handler.removeCallbacksAndMessages(null);
        last = null;
        if (enabled) {
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Turning the feature off clears the flags at once instead of waiting for the timer.
            activity.getWindow().clearFlags(FLAGS);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copied because the framework may reuse the event's values array.
        float[] now = event.values.clone();
        if (last != null && Math.abs(now[0] - last[0]) + Math.abs(now[1] - last[1]) + Math.abs(now[2] - last[2]) > MOVEMENT) {
            activity.getWindow().addFlags(FLAGS);
            // Removing earlier callbacks restarts the minute from this movement.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> activity.getWindow().clearFlags(FLAGS), KEEP_ON_MS);
        }
        last = now;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
