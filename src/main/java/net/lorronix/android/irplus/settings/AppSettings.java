/*
 * Keeps one in-memory map of setting values for the whole app, read from storage when the instance
 * is built, plus six change flags that live only in memory. put changes only the map; persisting
 * it is left to the caller. All callers share the same map and flags through getInstance.
 */
package net.lorronix.android.irplus.settings;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.loader.DeviceLoader;

/**
 * The app's settings, loaded from the DeviceLoader storage (saved there with saveSettings), and
 * the flags through which other screens tell the main screen what changed.
 */
public class AppSettings {
    /**
     * Replaced only when getInstance sees a different application context.
     */
    private static AppSettings instance;

    private final Context context;
    private final Map<String, Object> values;

    /**
     * The flags start false in every new instance and are never stored, so they pass news only
     * between screens of one process.
     */
    private boolean devicesChanged;
    private boolean themeChanged;
    private boolean buttonsChanged;
    private boolean restartRequired;
    private boolean wakeOnMoveChanged;
    private boolean adSettingChanged;

    @SuppressWarnings("unchecked")
    private AppSettings(Context context) {
        this.context = context;
        Object stored = new DeviceLoader(context).loadObject(DeviceLoader.SETTINGS_KEY);
        // With nothing stored the map starts empty; a stored object is taken as a map of strings
        // to values.
        values = stored == null ? new HashMap<>() : (Map<String, Object>) stored;
    }

    /**
     * One instance per application.
     */
    public static synchronized AppSettings getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context rebuilds the instance, and rereads storage,
        // when a new Application object appears; otherwise every caller gets the first one.
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    public Object get(String key, Object defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Returns the live map, so changes made through it are seen by get.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean isDevicesChanged() {
        return devicesChanged;
    }

    public void setDevicesChanged(boolean changed) {
        devicesChanged = changed;
    }

    public boolean isThemeChanged() {
        return themeChanged;
    }

    public void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    public boolean isButtonsChanged() {
        return buttonsChanged;
    }

    public void setButtonsChanged(boolean changed) {
        buttonsChanged = changed;
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    public void setRestartRequired(boolean required) {
        restartRequired = required;
    }

    public boolean isWakeOnMoveChanged() {
        return wakeOnMoveChanged;
    }

    public void setWakeOnMoveChanged(boolean changed) {
        wakeOnMoveChanged = changed;
    }

    public boolean isAdSettingChanged() {
        return adSettingChanged;
    }

    public void setAdSettingChanged(boolean changed) {
        adSettingChanged = changed;
    }
}
