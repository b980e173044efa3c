/*
 * Common setup for every screen. onCreate loads the settings singleton, creates the device loader
 * and view helper, applies the theme and language from the settings, and only then calls the
 * framework's onCreate and fetches the IR emitter. onResume reapplies the stored screen
 * orientation, and permission results are passed on to PermissionHelper, which holds the pending
 * callback. Subclasses can rely on the public fields only after super.onCreate has returned.
 */
package net.lorronix.android.irplus;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import net.lorronix.android.irplus.common.PermissionHelper;
import net.lorronix.android.irplus.infrared.IREmitter;
import net.lorronix.android.irplus.infrared.InfraredManager;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.theme.AppThemeHolder;

/**
 * Base of all screens: the shared settings, devices, storage, view helper and IR emitter, and
 * the theme, language and orientation chosen in the settings.
 */
public class BaseActivity extends AppCompatActivity {
    public AppSettings settings;
    public DeviceStore deviceStore = DeviceStore.getInstance();
    public DeviceLoader deviceFiles;
    public SystemHelper viewHelper;
    public IREmitter emitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = AppSettings.getInstance(this);
        deviceFiles = new DeviceLoader(this);
        viewHelper = new SystemHelper(this);

        AppThemeHolder themes = AppThemeHolder.getInstance();
        // An unset theme selection falls back to "Dark".
        themes.select((String) settings.get("THEME_SELECTION", "Dark"));
        // setTheme runs before super.onCreate so the window is built with this theme;
        // MainTabbedActivity gets the same theme's variant without an action bar.
        setTheme(this instanceof MainTabbedActivity ? themes.getTheme().noActionBarStyleRes : themes.getTheme().styleRes);

        String language = (String) settings.get("LANGUAGE_SETTING", null);
        Configuration config = getResources().getConfiguration();
        // A null LANGUAGE_SETTING means the system locale is followed; any stored code, for
        // example "de", is turned into a Locale directly.
        config.locale = language == null ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        super.onCreate(savedInstanceState);
        emitter = InfraredManager.getInstance().getService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so a screen that comes back from the settings uses the new choice.
        setRequestedOrientation((int) settings.get("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper checks the request code itself, so every result can be passed on
        // unfiltered.
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
