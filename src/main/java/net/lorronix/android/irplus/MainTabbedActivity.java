/*
 * Runs the main remote screen. It shows a ViewPager with one page per device of the selected room,
 * a tab strip, two drawer menus, and routes volume keys to infrared sends. onCreate loads devices
 * from deviceFiles into deviceStore, builds the helpers and calls refreshPager to create the
 * pager. onResume first imports any device passed with a VIEW intent, then calls updateViewState,
 * which acts on each settings change flag and clears it; depending on the flag it rebuilds the
 * pager, ad banner or sender, or restarts the activity. The selected room and the pager position
 * together pick the selected device.
 */
package net.lorronix.android.irplus;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import java.io.InputStream;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.core.WakeOnMoveMonitor;
import net.lorronix.android.irplus.dialog.DisclaimerDialog;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.InfraredManager;
import net.lorronix.android.irplus.loader.DeviceDownloadTask;
import net.lorronix.android.irplus.loader.DeviceFetchListener;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.timer.TimerManager;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class MainTabbedActivity extends BaseActivity implements DeviceFetchListener {
    /**
     * May name a room that has since been removed or renamed; getSelectedRoom falls back to the
     * first room in that case.
     */
    private String selectedRoom;

    public SendTasks sendTasks;
    public RoomsDrawerMenu roomsMenu;
    public MainDrawerMenu mainMenu;

    private ViewPager viewPager;
    public SlidingTabLayout tabLayout;

    private DrawerLayout drawerLayout;
    private WakeOnMoveMonitor motionMonitor;
    private AdBannerController sensorWatcher;
    private IdChecker idChecker;

    public IrSender irSender;

    public TimerManager timerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up the UI.
        setContentView(R.layout.activity_tabbed_main);

        irSender = new IrSender(this);
        sendTasks = new SendTasks();
        // Devices are loaded before refreshPager at the end of onCreate, which builds the pages
        // from deviceStore.
        deviceStore.setDevices(deviceFiles.loadDevices());

        idChecker = new IdChecker(deviceFiles);
        mainMenu = new MainDrawerMenu(this);

        roomsMenu = new RoomsDrawerMenu(this);

        //Check if accepted Disclaimer
        if (!deviceFiles.isDisclaimerAccepted()) {
            new DisclaimerDialog(this, false);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.main_tabbed_activity_container);

        //First header button
        final ImageButton button = (ImageButton) findViewById(R.id.main_Menu_Button);
        ViewUtils.setIconFromCode(button, Icons.MENU);

        button.setColorFilter(AppThemeHolder.getInstance().getTheme().iconColor);

        button.setBackgroundColor(AppThemeHolder.getInstance().getTheme().primaryColor);

        // Opens the drawer holding the main menu list; the second header button below opens the
        // rooms list instead.
        button.setOnClickListener(v -> drawerLayout.openDrawer(findViewById(R.id.menuDrawerListView)));

        //Second header button
        final ImageButton buttonTwo = (ImageButton) findViewById(R.id.main_Rooms_Button);
        ViewUtils.setIconFromCode(buttonTwo, Icons.ROOMS);

        buttonTwo.setColorFilter(AppThemeHolder.getInstance().getTheme().iconColor);
        buttonTwo.setBackgroundColor(AppThemeHolder.getInstance().getTheme().primaryColor);

        buttonTwo.setOnClickListener(v -> drawerLayout.openDrawer(findViewById(R.id.roomsDrawerListView)));

        // initSensorWatcher relies on idChecker created above, and refreshPager assigns viewPager,
        // which the next statement dereferences.
        initSensorWatcher();
        initMotionMonitor();
        initTimerManager();
        refreshPager();

        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // save the new intent for future reference
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back only moves the whole task to the background, so the activity is not finished and
        // keeps its state.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        // handleIntentData runs before updateViewState so that a device imported here sets
        // devicesChanged and is shown by the pager rebuild in the same resume.
        sensorWatcher.resume();

        // Import a device passed with the intent
        handleIntentData();

        //Update visibility
        updateViewState();

        super.onResume();
    }

    @Override
    public void onPause() {
        sensorWatcher.pause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        sensorWatcher.destroy();

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The setting is stored as an Object and cast to Boolean, defaulting to false when absent.
        boolean hideNotificationBar = (Boolean) settings.get("FULLSCREEN_MODE", false);

        if (hasFocus && hideNotificationBar) {
            // Uses the focused view when there is one, else the decor view. Bars are hidden again
            // each time the window regains focus.
            View decorView = getWindow().getCurrentFocus() != null ? getWindow().getCurrentFocus() : getWindow().getDecorView();
            // From KitKat on: immersive sticky, fullscreen and hidden navigation; from Jelly Bean:
            // fullscreen and hidden navigation; below that: hidden navigation only.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : flags);
        }
    }

    public void initSensorWatcher() {
        String myAndroidDeviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Ads are hidden only when the stored id passes isValid against this device's ANDROID_ID.
        boolean hideAdd = idChecker.isValid(deviceFiles.getStoredId(), myAndroidDeviceId);
        // The controller is paused, resumed and destroyed by the lifecycle methods above, and
        // updateViewState replaces it when the ad setting changes.
        sensorWatcher = new AdBannerController(this, hideAdd);
    }

    public void initMotionMonitor() {
        boolean enableMotionMon = (Boolean) settings.get("ENABLE_WAKEONMOVE", false);
        motionMonitor = new WakeOnMoveMonitor(this, enableMotionMon);
    }

    public void initTimerManager() {
        try {
            timerManager = new TimerManager(this, deviceFiles, deviceStore);
        } catch (Exception ex) {
        }
    }

    /**
     * Hold the last accepted add-device result; they keep their previous values when a result is
     * cancelled.
     */
    public int resultFirstIndex = 0;
    public int resultSecondIndex = 0;
    public String resultText = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK results for REQUEST_ADD_DEVICE are kept. Missing index extras become 0,
        // and a missing text extra leaves resultText null.
        if (requestCode == AppNames.REQUEST_ADD_DEVICE) {
            if (resultCode == RESULT_OK) {
                resultText = intent.getStringExtra(AppNames.EXTRA_FILTER_TEXT);

                resultFirstIndex = intent.getIntExtra(AppNames.EXTRA_MANUFACTURER_POSITION, 0);
                resultSecondIndex = intent.getIntExtra(AppNames.EXTRA_DEVICE_POSITION, 0);
            }
        }
    }

    public void setSelectedRoom(String selectedRoom) {
        this.selectedRoom = selectedRoom;
    }

    public String getSelectedRoom() {
        String room = selectedRoom;
        // Fall back to the first room if the selected one no longer exists
        return !deviceStore.getRoomNames().contains(room) ? deviceStore.getRoomNames().get(0) : room;
    }

    public Device getSelectedDevice() {
        // The page index is also the position in the room's device list, because refreshPager
        // builds the adapter from getRoomDevices of the same room.
        int idx = viewPager.getCurrentItem();
        if (deviceStore.getDevices().isEmpty()) {

            return null;
        } else {

            return deviceStore.getRoomDevices(getSelectedRoom()).get(idx);
        }
    }

    public void handleIntentData() {
        Intent intent = getIntent();
        String action = intent.getAction();

        try {
            if (action != null) {
                // compareTo returning 0 means the strings are equal; action was checked for null
                // above.
                if (action.compareTo(Intent.ACTION_VIEW) == 0) {

                    String scheme = intent.getScheme();
                    ContentResolver resolver = getContentResolver();
                    Device importedDevice = null;

                    if (scheme != null) {
                        if ((scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0)
                                || (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0)
                                || (scheme.compareTo("http") == 0)
                                || (scheme.compareTo("https") == 0)) {

                            Uri uri = intent.getData();

                            if (uri != null) {

                                // Any uri starting with "http" (https included) is downloaded in
                                // the background, and onDeviceFetched adds the device.
                                if (uri.toString().startsWith("http")) {
                                    new DeviceDownloadTask().execute(this, this, uri.toString());
                                } else {
                                    // Content and file URIs are read here on the calling thread
                                    // through the ContentResolver; only this branch sets
                                    // importedDevice.
                                    InputStream deviceStream = resolver.openInputStream(uri);
                                    importedDevice = deviceFiles.readDevice(deviceStream);
                                }
                            }
                        }
                    }

                    if (importedDevice != null) {
                        deviceStore.addDevice(importedDevice);
                        deviceFiles.saveDevices(deviceStore.getDevices());
                        // The flag makes the updateViewState call that follows in onResume rebuild
                        // the rooms menu and the pager.
                        settings.setDevicesChanged(true);
                    }
                }
            }
        } catch (Exception e) {
            // A failed read is shown with the network error text followed by the exception
            // message; a failed download is shown by the download itself.
            ViewUtils.showSnackbarWithDuration(this, getResources().getString(R.string.error_network_operation) + ": " + e.getMessage(), Snackbar.LENGTH_LONG);
        }

        // Clearing the action stops the same intent from importing the device again on the next
        // onResume; onNewIntent replaces the intent when a new one arrives.
        intent.setAction("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is copied into the resources' configuration before the views are
        // rebuilt from it.
        getResources().getConfiguration().orientation = newConfig.orientation;

        updateViewState();
        refreshPager();
    }

    /**
     * Adds the device that a link opened in handleIntentData downloaded, and shows it.
     */
    @Override
    public Device onDeviceFetched(Device device) {
        if (device != null) {
            deviceStore.addDevice(device);
            deviceFiles.saveDevices(deviceStore.getDevices());
            settings.setDevicesChanged(true);
            // Calling updateViewState here consumes the devicesChanged flag at once, since the
            // download can finish after onResume has already run.
            updateViewState();
        }
        return device;
    }

    public AppSettings getSettings() {
        return settings;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = true;

        // The menu key toggles the start drawer and always reports the key as handled; all other
        // keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            default:
                keyHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return keyHandled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean keyHandled = false;
        boolean isCustomMapped = (Boolean) settings.get("USE_HARDWARE_BUTTONS", false);
        // Looked up for every key event. When there are no devices at all it is null, and every
        // key then goes to the superclass.
        Device selectedDevice = getSelectedDevice();

        if (isCustomMapped && selectedDevice != null) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            // Both volume keys are consumed on down and up, but only ACTION_DOWN sends. Example:
            // one press of volume up sends hw_button_volup_label once, returns true twice, and the
            // system volume does not change.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        irSender.sendButton(selectedDevice, selectedDevice.hw_button_volup_label);
                    }
                    keyHandled = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        irSender.sendButton(selectedDevice, selectedDevice.hw_button_voldown_label);
                    }
                    keyHandled = true;
                    break;
                default:
                    keyHandled = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            keyHandled = super.dispatchKeyEvent(event);
        }

        return keyHandled;
    }

    public void refreshPager() {
        int prevPos;
        boolean hasOldList = false;

        // viewPager is null on the first call from onCreate; later calls remember the shown page
        // so it can be restored after the rebuild.
        if (viewPager != null) {
            prevPos = viewPager.getCurrentItem();
            hasOldList = true;
        } else {
            prevPos = 0;
            hasOldList = false;
        }

        // Clear the fragment back stack
        FragmentManager fmgr = getSupportFragmentManager();
        // Pops every back stack entry immediately, before the old pages are replaced.
        int count = fmgr.getBackStackEntryCount();
        for (int w = 0; w < count; w++) {
            fmgr.popBackStackImmediate();
        }

        //Recreate adapter
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // Old page views are removed before the new adapter is set.
        pager.removeAllViews();

        //Refresh adapter for every change
        pager.setAdapter(new DevicePagerAdapter(this, getSupportFragmentManager(), deviceStore.getRoomDevices(getSelectedRoom())));
        pager.getAdapter().notifyDataSetChanged();

        //Set header tabs
        tabLayout = ((SlidingTabLayout) findViewById(R.id.sliding_tabs));
        tabLayout.setBackgroundColor(AppThemeHolder.getInstance().getTheme().primaryColor);
        tabLayout.setDistributeEvenly(false);
        // The tab strip is rebound to the pager on each rebuild so its tabs match the new adapter.
        tabLayout.setViewPager(pager);

        this.viewPager = pager;

        if (hasOldList) {
            // ViewPager clamps the index to the new adapter's range, so a shorter device list
            // lands on its last page.
            viewPager.setCurrentItem(prevPos);
        }
    }

    /**
     * Each change flag is handled and then reset, so a change is acted on once. The theme and
     * restart branches finish the activity and start it again with the same intent.
     */
    public void updateViewState() {
        //Refresh code text
        final View txtIrCode = findViewById(R.id.visual_ir_code);
        boolean debugInfo;
        txtIrCode.setBackgroundColor(AppThemeHolder.getInstance().getTheme().backgroundColor);
        debugInfo = (Boolean) settings.get("DEBUG_DISPLAY_IR_CODE", false);

        if (debugInfo) {
            txtIrCode.setVisibility(View.VISIBLE);
        } else {
            txtIrCode.setVisibility(View.GONE);
        }

        // Device list changed
        if (settings.isDevicesChanged()) {
            //Invalidate menu list
            roomsMenu = new RoomsDrawerMenu(this);

            // The rooms drawer is rebuilt just above, before the pages are rebuilt from the new
            // device list.
            refreshPager();

            settings.setDevicesChanged(false);
        }

        // Ad banner setting changed
        if (settings.isAdSettingChanged()) {
            // The old banner controller is destroyed before a new one is built, and
            // initSensorWatcher checks the stored id again.
            sensorWatcher.destroy();
            initSensorWatcher();

            settings.setAdSettingChanged(false);
        }

        // Reload buttons
        if (settings.isButtonsChanged()) {
            irSender = new IrSender(this, true);

            // The pages are rebuilt after the sender is replaced.
            refreshPager();

            settings.setButtonsChanged(false);
        }

        // Handle theme change
        if (settings.isThemeChanged()) {
            viewHelper.updateHeader();
            // The flag is reset before the restart so the restarted activity's updateViewState
            // does not restart it again.
            settings.setThemeChanged(false);

            InfraredManager.getInstance().clearCache();

            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        //Wakeonmove changed
        if (settings.isWakeOnMoveChanged()) {
            boolean enableMotionMon = (Boolean) settings.get("ENABLE_WAKEONMOVE", false);
            // The existing monitor is updated in place rather than rebuilt.
            motionMonitor.setWakeOnMove(this, enableMotionMon);
            settings.setWakeOnMoveChanged(false);
        }

        if (settings.isRestartRequired()) {
            // Reset before finishing for the same reason as the theme flag above.
            settings.setRestartRequired(false);

            Intent intent = getIntent();
            finish();
            startActivity(intent);

        }

        //Update header and footer
        viewHelper.updateHeader();
        viewHelper.updateFooter();
    }

    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // Only size classes above LARGE take this branch. screenLayout is set to LARGE alone for
        // the duration of the super call, then the original value is put back. Example: an xlarge
        // screen reports LARGE only while the menu opens.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
}
