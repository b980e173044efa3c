/*
 * Robolectric tests of the settings, About, disclaimer, licence and debug screens. The helpers
 * drive the real navigation: open clicks a menu-drawer item and builds the activity from the
 * intent it started, settings opens drawer entry 8 and clicks the given checkboxes, and dialog
 * idles the looper before returning the latest dialog. Settings are saved through DeviceLoader and
 * read back with loadObject or AppSettings, so each test checks both what the controls show and
 * what was stored.
 */
package net.lorronix.android.irplus;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.IrEncoder;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.settings.SettingActivity;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.util.LanguageRegistry;
import net.lorronix.android.oceco.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * KEYS[i] is the stored boolean behind checkbox BOXES[i], so the two arrays must keep the same
     * order and length.
     */
    private static final String[] KEYS = {"ENABLE_WAKEONMOVE", "FULLSCREEN_MODE", "AUDIO_FEEDBACK_ONSEND", "USE_HARDWARE_BUTTONS",
            "SPLIT_LANDSCAPE_LAYOUT", "DEBUG_DISPLAY_IR_CODE", "EXPORT_NATIVE_CODES", "FORCE_PULSE_IR_MODE"};
    private static final int[] BOXES = {R.id.setting_checkbox_wakeonmove, R.id.setting_checkbox_fullscreen, R.id.setting_checkbox_audio_feedback,
            R.id.setting_checkbox_usehwvolbtns, R.id.setting_checkbox_splitlandscape, R.id.setting_checkbox_diagram_ir,
            R.id.setting_checkbox_export_as_natve, R.id.setting_checkbox_pulseir};
    private final Context app = RuntimeEnvironment.getApplication();
    private final DeviceLoader loader = new DeviceLoader(app);
    private IrHardware hardware;

    @Before
    public void setUp() {
        hardware = IrHardware.install();
        // Accepted up front so the disclaimer does not cover the screens;
        // disclaimerIsAskedUntilAgreed resets it.
        loader.setDisclaimerAccepted(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idles after the click so any dialog or view change it causes is in place before the
        // caller checks.
        dialog();
    }

    private static <T extends Activity> T open(Activity from, int entry, Class<T> cls) {
        ((ListView) from.findViewById(R.id.menuDrawerListView)).performItemClick(null, entry, 0);
        // The drawer click only records a started intent; the target screen is then built from
        // that intent and set up.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static Intent click(Activity about, int position) {
        ((ListView) about.findViewById(R.id.about_list_view)).performItemClick(null, position, 0);
        // Null when the click started nothing.
        return shadowOf(about).getNextStartedActivity();
    }

    private static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    private static SettingActivity settings(Activity from, int... boxes) {
        // Menu entry 8 opens the settings screen, 9 opens About and 7 runs the export.
        SettingActivity s = open(from, 8, SettingActivity.class);
        for (int box : boxes) {
            s.findViewById(box).performClick();
        }
        return s;
    }

    private ActivityController<MainTabbedActivity> main(Device... devices) {
        // Saves the devices before building the screen, so it loads them on create.
        loader.saveDevices(Arrays.asList(devices));
        return Robolectric.buildActivity(MainTabbedActivity.class).setup();
    }

    /** Job 1: the controls show the stored values; Up stores the edits, the server address only as http(s). */
    @Test
    public void settingsShowStoredValuesAndStoreEdits() {
        Map<String, Object> stored = new HashMap<>();
        for (String key : KEYS) {
            // Every flag is stored true except SPLIT_LANDSCAPE_LAYOUT, so the checks cover both
            // states.
            stored.put(key, !key.startsWith("SPLIT"));
        }
        stored.put("THEME_SELECTION", "Light");
        stored.put("LANGUAGE_SETTING", "fr");
        stored.put("VIBRATION_LENGTH", 30);
        stored.put("BUTTON_REPEAT_FREQUENCY", 250L);
        stored.put("HTTP_IR_ENCODER_SERVER", "https://ir.example");
        loader.saveSettings(stored);
        // Opened from the main screen's drawer, the way a user reaches it.
        SettingActivity s = settings(main().get());
        SeekBar vibration = s.findViewById(R.id.settings_seekbar_vibration);
        EditText repeat = s.findViewById(R.id.settings_button_repeat);
        TextView server = s.findViewById(R.id.settings_server_text);
        assertEquals("Light", spinner(s, R.id.settings_theme_spinner).getSelectedItem());
        // The language is stored as a code and shown by name, so fr shows as Français.
        assertEquals("Fran\u00e7ais", spinner(s, R.id.settings_language_spinner).getSelectedItem());
        assertEquals(30, vibration.getProgress());
        assertEquals("250", repeat.getText().toString());
        for (int i = 0; i < KEYS.length; i++) {
            CheckBox box = s.findViewById(BOXES[i]);
            assertEquals(KEYS[i], stored.get(KEYS[i]), box.isChecked());
            // Each box is clicked once after the check, so every flag should end up stored
            // inverted.
            box.performClick();
        }
        // Theme position 3 and language position 0 are expected to store Seoul and a null
        // language.
        spinner(s, R.id.settings_theme_spinner).setSelection(3);
        spinner(s, R.id.settings_language_spinner).setSelection(0);
        vibration.setProgress(0);
        repeat.setText("900");
        // An ftp address is refused and leaves the shown server unchanged; an http address is
        // accepted and shown without its trailing slash.
        for (String url : new String[]{"ftp://ir2.example", "http://ir2.example/"}) {
            s.findViewById(R.id.settings_server_group).performClick();
            AlertDialog d = dialog();
            ((EditText) d.findViewById(R.id.textinput_dialog_edittext)).setText(url);
            press(d, AlertDialog.BUTTON_POSITIVE);
            assertEquals(url.startsWith("ftp") ? "https://ir.example" : "http://ir2.example", server.getText().toString());
        }
        // Leaving by Up is what stores the edits.
        MainScreenTest.up(s);

        Map<?, ?> saved = (Map<?, ?>) loader.loadObject(DeviceLoader.SETTINGS_KEY);
        for (String key : KEYS) {
            assertEquals(key, !(Boolean) stored.get(key), saved.get(key));
        }
        // Vibration 0 is stored as an int, and the repeat text 900 as a Long.
        assertEquals(Arrays.asList("Seoul", null, 0, 900L, "http://ir2.example"), Arrays.asList(saved.get("THEME_SELECTION"),
                saved.get("LANGUAGE_SETTING"), saved.get("VIBRATION_LENGTH"), saved.get("BUTTON_REPEAT_FREQUENCY"), saved.get("HTTP_IR_ENCODER_SERVER")));
    }

    /** Job 1: the settings apply to the main screen (restarted in the new theme and language) and to sending. */
    @Test
    public void settingsTakeEffect() throws Exception {
        // Empty room name. Power is also mapped to volume up, and repeat 2 is later compared with
        // the exported file.
        Device tv = MainScreenTest.device("TV", "", "Power");
        tv.hw_button_volup_label = "Power";
        tv.repeat = 2;
        List<Object> sounds = new ArrayList<>();
        // Records each media source a player is asked for, to count the key sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ActivityController<MainTabbedActivity> controller = main(tv);
        // A first visit: wake on move and the orientation apply as soon as the main screen is back.
        SettingActivity first = settings(controller.get(), R.id.setting_checkbox_wakeonmove);
        // Orientation position 2 is landscape, matching the order of the orientations array in
        // orientationLanguageAndThemeRules.
        spinner(first, R.id.settings_orientation_spinner).setSelection(2);
        first.onBackPressed();
        MainTabbedActivity back = controller.pause().resume().get();
        // Wake on move and orientation alone keep the same screen open, with no restart.
        assertFalse(back.isFinishing());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, back.getRequestedOrientation());
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (float x : new float[]{0f, 3f}) {
            // Two accelerometer readings that differ on x count as movement, after which the
            // keep-screen-on flag is set.
            shadowOf((SensorManager) back.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0f, 9.8f}).build());
        }
        assertNotEquals(0, back.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clicks every box except wake on move, which stays on, toggling the other seven; the
        // checks below expect them on.
        SettingActivity s = settings(back, Arrays.copyOfRange(BOXES, 1, BOXES.length));
        for (int spinner : new int[]{R.id.settings_theme_spinner, R.id.settings_language_spinner, R.id.settings_orientation_spinner}) {
            // Position 2 in each spinner gives the theme whose accent is 0xFF1EC503, German, and
            // landscape.
            spinner(s, spinner).setSelection(2);
        }
        ((SeekBar) s.findViewById(R.id.settings_seekbar_vibration)).setProgress(40);
        ((EditText) s.findViewById(R.id.settings_button_repeat)).setText("40");
        s.onBackPressed();
        controller.pause().resume();
        // A theme or language change makes the resumed screen finish and start itself again.
        assertTrue(controller.get().isFinishing());
        // The restarted screen is created in landscape, so the split-landscape flag has an effect
        // on its layout.
        RuntimeEnvironment.setQualifiers("+land");
        MainTabbedActivity m = Robolectric.buildActivity(MainTabbedActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();

        TypedValue accent = new TypedValue();
        m.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        assertEquals(0xFF1EC503, accent.data);
        assertEquals("de", m.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        // Focus is given by hand before checking the fullscreen flag, since Robolectric gives no
        // window focus on its own.
        m.onWindowFocusChanged(true);
        idle();
        assertNotEquals(0, m.getWindow().getDecorView().getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        // With hardware buttons on, volume up sends the mapped Power button.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        String code = IrEncoder.encode(tv, tv.buttons.get(0).infraredCode);
        int[] timings = IrEncoder.decode(code);
        // The pattern sent is the decoded timings without their first and last values.
        assertArrayEquals(Arrays.copyOfRange(timings, 1, timings.length - 1), hardware.patterns.get(0));
        assertEquals(code, ((TextView) m.findViewById(R.id.visual_ir_code)).getText().toString());
        // A vibration setting of 40 gives 40 * 2 = 80 ms, and one sound was played because audio
        // feedback is on.
        assertEquals(80, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, sounds.size());

        ViewGroup layout = (ViewGroup) ((ViewGroup) m.findViewById(R.id.buttonScrollView)).getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) layout).getOrientation());
        View power = ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        long start = System.currentTimeMillis();
        // Holds Power at (1, 1) inside the button and polls real time for four patterns.
        power.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        while (hardware.patterns.size() < 4 && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20);
        }
        // Four patterns must arrive within 1400 ms, well inside the 5 s polling limit.
        assertTrue(System.currentTimeMillis() - start < 1400);
        // Cancelling ends the hold, so no repeat carries on into the export below.
        power.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));

        ((ListView) m.findViewById(R.id.menuDrawerListView)).performItemClick(null, 7, 0);
        // Drawer entry 7, clicked just above, asks for confirmation, and OK writes TV.xml into the
        // devices directory.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        String xml = new String(Files.readAllBytes(new File(loader.getDevicesDirectory(), "TV.xml").toPath()), "UTF-8");
        // The export holds repeat="1" and the encoded code as element text.
        assertTrue(xml, xml.contains("repeat=\"1\"") && xml.contains(">" + code + "<"));
    }

    /** Job 2: About shows the manifest version and opens its links, the disclaimer, a contact mail and the licence dialog. */
    @Test
    public void aboutShowsVersionAndOpensLinksAndDialogs() {
        AboutActivity about = open(main().get(), 9, AboutActivity.class);
        ListView list = about.findViewById(R.id.about_list_view);
        // Position 0 is the app name with the manifest version and build, and positions 1 to 4
        // open the four links in the order of urls.
        assertEquals(app.getString(R.string.app_name) + " 1.0 (build 1)", list.getItemAtPosition(0));
        String[] urls = {AppNames.WEBSITE_URL, AppNames.DOCS_URL, AppNames.GITHUB_URL, AppNames.DEFAULT_BETA_URL};
        for (int i = 0; i < urls.length; i++) {
            Intent view = click(about, i + 1);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        click(about, 5);
        AlertDialog disclaimer = dialog();
        assertTrue(disclaimer.isShowing());
        // Opened from About, the disclaimer has no visible disagree button.
        assertEquals(View.GONE, disclaimer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(about, 6);
        assertNotNull(dialog().findViewById(R.id.licence_input_key));
        // The mail subject carries the upper-cased model and the build display, joined by |.
        String mail = click(about, 7).getDataString();
        assertTrue(mail, mail.startsWith("mailto:" + AppNames.CONTACT_EMAIL + "?subject=")
                && mail.contains(Build.MODEL.toUpperCase(Locale.ENGLISH) + "|" + Build.DISPLAY));
        // With activity checking on, the same click records no intent, since no activity here
        // handles mailto, and the screen does not crash.
        shadowOf((android.app.Application) app).checkActivities(true);
        assertNull(click(about, 7));
    }

    /** Job 3: the disclaimer is shown on start until agreed; disagreeing closes the app; agreeing is stored. */
    @Test
    public void disclaimerIsAskedUntilAgreed() {
        loader.setDisclaimerAccepted(false);
        MainTabbedActivity m = main().get();
        // Disagreeing finishes the screen and stores nothing.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(m.isFinishing());
        assertFalse(loader.isDisclaimerAccepted());
        m = main().get();
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(loader.isDisclaimerAccepted());
        assertFalse(m.isFinishing());
        main();
        // A third start shows no new dialog: the latest one is still the dialog that was agreed
        // to.
        assertSame(d, dialog());
    }

    /** Job 4: an unlicensed user sees the placeholder banner; every key is refused and the dialog stays open. */
    @Test
    public void licenceDialogRefusesEveryKeyAndAdsStay() {
        // Sets the device id that the licence is checked against.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2c3");
        MainTabbedActivity m = main().get();
        assertEquals(View.VISIBLE, m.findViewById(R.id.ad_banner).getVisibility());
        click(open(m, 9, AboutActivity.class), 6);
        AlertDialog d = dialog();
        // Both an empty key and the device id itself are refused, with licence_key_invalid shown
        // inside the dialog, which stays open.
        for (String key : new String[]{"", "a1b2c3"}) {
            ((EditText) d.findViewById(R.id.licence_input_key)).setText(key);
            press(d, AlertDialog.BUTTON_POSITIVE);
            assertTrue(d.isShowing());
            assertEquals(app.getString(R.string.licence_key_invalid), ((TextView) d.findViewById(R.id.snackbar_text)).getText().toString());
        }
        assertNull(loader.getStoredId());
        // Storing a key directly still leaves the stored id invalid for this device, so the banner
        // remains.
        new LicenceChecker(loader).storeKey("AAAA-BBBB-CCCC-DDDD", "a1b2c3");
        assertFalse(new IdChecker(loader).isValid(loader.getStoredId(), "a1b2c3"));
        assertEquals(View.VISIBLE, main().get().findViewById(R.id.ad_banner).getVisibility());
    }

    /** Job 5: the debug screen matches the pattern against both inputs. */
    @Test
    public void debugScreenShowsBothMatches() {
        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        ((EditText) debug.findViewById(R.id.debug_input)).setText("a.*b");
        ((EditText) debug.findViewById(R.id.debug_input2)).setText("axyzb");
        ((EditText) debug.findViewById(R.id.debug_input3)).setText("axyz");
        debug.findViewById(R.id.debug_execute).performClick();
        // a.*b matches axyzb but not axyz, shown as the two results joined by |.
        assertEquals("true|false", ((TextView) debug.findViewById(R.id.debug_output)).getText().toString());
    }

    /** Rules: orientation positions and stored constants; language names and codes, "System" clears; unknown themes fall back to Dark. */
    @Test
    public void orientationLanguageAndThemeRules() {
        AppSettings settings = AppSettings.getInstance(app);
        int[] orientations = {SCREEN_ORIENTATION_UNSPECIFIED, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE,
                SCREEN_ORIENTATION_REVERSE_PORTRAIT, SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        for (int i = 0; i < orientations.length; i++) {
            settings.put("SCREEN_ORIENTATION_SETTING", orientations[i]);
            SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
            assertEquals(i, spinner(s, R.id.settings_orientation_spinner).getSelectedItemPosition());
            // Overwriting the stored value while the screen is open shows that going back writes
            // the spinner's value again.
            settings.put("SCREEN_ORIENTATION_SETTING", 99);
            s.onBackPressed();
            assertEquals(orientations[i], settings.get("SCREEN_ORIENTATION_SETTING", null));
        }

        assertEquals("de", LanguageRegistry.toCode("Deutsch"));
        assertNull(LanguageRegistry.toCode("System"));
        assertEquals("Fran\u00e7ais", LanguageRegistry.toName("fr"));
        assertNull(LanguageRegistry.toName("xx"));
        settings.put("LANGUAGE_SETTING", "ru");
        Robolectric.setupActivity(SettingActivity.class).onBackPressed();
        // Going back without a change does not ask for a restart.
        assertFalse(settings.isRestartRequired());
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        // The settings screen itself takes the stored language.
        assertEquals("ru", s.getResources().getConfiguration().getLocales().get(0).getLanguage());
        spinner(s, R.id.settings_language_spinner).setSelection(0);
        s.onBackPressed();
        assertTrue(settings.isRestartRequired());
        // Position 0 is System: it requires a restart and clears the language, so not even the ru
        // fallback comes back.
        assertNull(settings.get("LANGUAGE_SETTING", "ru"));
        // With no language set, the screen uses the system locale.
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0),
                Robolectric.setupActivity(SettingActivity.class).getResources().getConfiguration().getLocales().get(0));

        AppThemeHolder.getInstance().select("Unknown");
        // An unknown name selects Dark.
        assertEquals("Dark", AppThemeHolder.getInstance().getTheme().name);
    }
}
