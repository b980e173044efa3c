/*
 * Runs once per start from a widget tap or a TimerManager alarm. It looks up the named device and
 * button in DeviceStore, sends the button's steps through InfraredManager, and stops. On Android O
 * and later it first goes to the foreground with a low-importance notification, as a service
 * started by startForegroundService must.
 */
package net.lorronix.android.irplus.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import net.lorronix.android.irplus.DeviceStore;
import net.lorronix.android.irplus.IrSender;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.InfraredManager;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.oceco.R;

/**
 * Sends one button (extras WIDGET_CLICK_DEVICE, WIDGET_CLICK_BUTTON) for a widget tap or a timer
 * alarm, then stops; a foreground service on Android O and later.
 */
public class WidgetService extends Service {
    private static final String CHANNEL = "widget";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists adds nothing, so this can run on every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.widget_sending), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_upload)
                    .setContentTitle(getString(R.string.widget_sending))
                    .build());
        }
        DeviceStore store = DeviceStore.getInstance();
        // The process may have been started just for this intent with an empty store, so devices
        // are first loaded from storage.
        if (store.getDevices().isEmpty()) {
            store.setDevices(new DeviceLoader(this).loadDevices());
        }
        Device device = store.getDevice(intent.getStringExtra("WIDGET_CLICK_DEVICE"));
        // An unknown device or label leaves button null, and nothing is sent.
        DButton button = device == null ? null : device.getButtonByLabel(intent.getStringExtra("WIDGET_CLICK_BUTTON"));
        if (button != null) {
            try {
                InfraredManager.getInstance().getService(this).sendSteps(IrSender.toSteps(device, button));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so a later tap
        // is not cut off. START_NOT_STICKY keeps the system from restarting the service after it
        // is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
