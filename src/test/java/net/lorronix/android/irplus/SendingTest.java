/*
 * Robolectric tests of sending a button's code. Each test saves devices, starts the main screen
 * and touches a button, then checks what reached the fake hardware, the stub HTTP server, the
 * IRBlaster, the audio track or the snackbar. Sends complete asynchronously, so the tests poll
 * with await, which sleeps and idles the main looper, and use settled to prove that a repeating
 * send has stopped. Only tests that call startServer start the server, and it is stopped after
 * each test.
 */
package net.lorronix.android.irplus;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.IConsumerIrService;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.*;
import android.widget.*;

import com.lge.hardware.IRBlaster.IRBlaster;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import stub.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredManager;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.settings.SettingActivity;
import net.lorronix.android.oceco.R;

@RunWith(RobolectricTestRunner.class)
public class SendingTest {
    /**
     * Snackbar text view id from the design library; findViewById returns null until a snackbar is
     * shown, and snackbar() waits on that.
     */
    private static final int SNACKBAR = android.support.design.R.id.snackbar_text;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppSettings settings = AppSettings.getInstance(ctx);
    private IrHardware hw;
    /**
     * Null unless the test called startServer, which is why stopServer checks for it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        hw = IrHardware.install();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private String startServer() throws Exception {
        // The URL is built from getPort read after start, not from the 0 passed in.
        server = new StubServer(new File("target"), 0);
        server.start();
        return "http://localhost:" + server.getPort();
    }

    private boolean requested(String pathAndQuery) {
        // Matches the exact recorded path and query, so parameter order and encoding must agree.
        return server.getRequests().contains(pathAndQuery);
    }

    private static String raw(int carrier) {
        // A raw code of the carrier then four timings; for example, raw(38000) gives "38000 9000
        // 4500 560 560".
        return carrier + " 9000 4500 560 560";
    }

    private static Device dev(String name, String... labelCodes) {
        Device d = new Device();
        d.deviceName = name;
        // Arguments alternate label and code; an odd count throws ArrayIndexOutOfBoundsException
        // at labelCodes[i + 1].
        for (int i = 0; i < labelCodes.length; i += 2) {
            DButton b = new DButton();
            b.buttonLabel = labelCodes[i];
            b.infraredCode = labelCodes[i + 1];
            d.buttons.add(b);
        }
        return d;
    }

    private static void save(Device... devices) {
        DeviceLoader loader = new DeviceLoader(RuntimeEnvironment.getApplication());
        // Accepting the disclaimer keeps its dialog from covering the buttons.
        loader.setDisclaimerAccepted(true);
        loader.saveDevices(Arrays.asList(devices));
    }

    private static MainTabbedActivity start(Device... devices) {
        save(devices);
        return MainScreenTest.start();
    }

    private static View button(MainTabbedActivity activity, String label) {
        // Idles first so the pages exist. findViewsWithText matches any text containing the label,
        // ignoring case, and the first match wins; a missing label throws
        // IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.buttonScrollView).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void touch(View v, int action, boolean inside) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Inside means the view's centre. Outside means 100 px left of its left edge at the same
        // height, which is used to move a finger off the button.
        float x = inside ? at[0] + v.getWidth() / 2f : at[0] - 100;
        v.dispatchTouchEvent(obtain(0, 0, action, x, at[1] + v.getHeight() / 2f, 0));
    }

    private static void tap(View v) {
        touch(v, ACTION_DOWN, true);
        touch(v, ACTION_UP, true);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about 5 s, idling the main looper each round so that
        // posted results are delivered; the final assert fails if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int settled() throws InterruptedException {
        // Waits 250 ms, takes the count, then waits 250 ms more and requires no new pattern, so a
        // repeat that is still running fails the test.
        Thread.sleep(250);
        int n = hw.patterns.size();
        Thread.sleep(250);
        assertEquals(n, hw.patterns.size());
        return n;
    }

    private static String snackbar(MainTabbedActivity activity) throws InterruptedException {
        await(() -> activity.findViewById(SNACKBAR) != null);
        return ((TextView) activity.findViewById(SNACKBAR)).getText().toString();
    }

    private static void flavour(MainTabbedActivity activity, String appName) {
        Resources base = activity.getResources();
        // These Resources report appName for R.string.app_name and defer everything else, so the
        // emitter lookup sees another flavour's name.
        Resources res = new Resources(activity.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override public String getString(int id) { return id == R.string.app_name ? appName : super.getString(id); }
        };
        InfraredManager.getInstance().clearCache();
        // Replaces the activity's emitter directly; the cache is cleared first so the lookup runs
        // again for the substituted name.
        activity.emitter = InfraredManager.getInstance().getService(new ContextWrapper(activity) {
            @Override public Resources getResources() { return res; }
        });
    }

    /** Job 1: a tap sends once; holding sends again until release, moving out or cancel. */
    @Test
    public void tapSendsOnceAndHoldingRepeatsUntilReleased() throws Exception {
        // Stored as a long; the hold loop below waits for three further sends at this interval.
        settings.put("BUTTON_REPEAT_FREQUENCY", 100L);
        View power = button(start(dev("TV", "Power", raw(38000))), "Power");
        tap(power);
        await(() -> hw.patterns.size() == 1);
        // A tap is one send: the count is still 1 after settled's two 250 ms waits.
        assertEquals(1, settled());
        assertArrayEquals(new int[]{8892, 4446, 546}, hw.patterns.get(0));
        // Each round holds, waits for at least three repeats, then ends the hold with UP or CANCEL
        // at the centre, or with MOVE to outside the button; settled then proves that each ending
        // stops the repeats.
        for (int end : new int[]{ACTION_UP, ACTION_MOVE, ACTION_CANCEL}) {
            int before = hw.patterns.size();
            touch(power, ACTION_DOWN, true);
            await(() -> hw.patterns.size() >= before + 3);
            touch(power, end, end != ACTION_MOVE);
            settled();
        }
    }

    /** Job 2: each code format is encoded and sent; a bad code shows error_bad_ir_code. */
    @Test
    public void eachCodeFormatIsSentAndABadCodeShowsAnError() throws Exception {
        // The manufacturer and model set here make learned codes go to IRBlaster instead of the IR
        // service, as the Learned check shows.
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("LG-H815");
        // HTTP_GET is followed directly by a URL on the stub server, UEI_LG_LEARNED:5: by a byte
        // list, and Bad holds a token that is not a number.
        Device mix = dev("Mix", "Pronto", "0000 006D 0002 0000 0156 00AB 0015 0040", "Raw", raw(36000),
                "Learned", "UEI_LG_LEARNED:5:[1, -2, 3]", "Get", "HTTP_GET" + startServer() + "/tv/on", "Bad", "0000 zz");
        mix.repeat = 2;
        MainTabbedActivity activity = start(mix);
        tap(button(activity, "Pronto"));
        await(() -> hw.patterns.size() == 1);
        // Each accepted tap adds exactly one pattern, so the list index equals the order of the
        // taps.
        assertArrayEquals(new int[]{8892, 4446, 546, 1664, 546}, hw.patterns.get(0));
        tap(button(activity, "Raw"));
        await(() -> hw.patterns.size() == 2);
        assertArrayEquals(new int[]{8748, 4374, 540, 540, 540}, hw.patterns.get(1));
        tap(button(activity, "Learned"));
        await(() -> IRBlaster.getLastCreated().getLastSent() != null);
        // The bracketed list after the learned prefix arrives as the bytes 1, -2, 3.
        assertArrayEquals(new byte[]{1, -2, 3}, (byte[]) IRBlaster.getLastCreated().getLastSent());
        tap(button(activity, "Get"));
        // Success for HTTP_GET is the stub server having recorded /tv/on.
        await(() -> requested("/tv/on"));
        tap(button(activity, "Bad"));
        assertEquals(activity.getString(R.string.error_bad_ir_code), snackbar(activity));

        // The edit screen gets the device through the DEVICE_TO_EDIT extra and shows a frequency
        // of 38029 in a disabled field.
        EditLayoutActivity edit = Robolectric.buildActivity(EditLayoutActivity.class,
                new Intent().putExtra("DEVICE_TO_EDIT", mix)).setup().get();
        TextView frequency = edit.findViewById(R.id.edit_layout_frequency);
        assertEquals("38029", frequency.getText().toString());
        assertFalse(frequency.isEnabled());
    }

    /** Job 3: a macro sends each named device's button in order, waiting its pause. */
    @Test
    public void macroSendsTheNamedButtonsInOrderWithThePause() throws Exception {
        // In the macro text, a bracketed device name selects the device, a plain entry is a button
        // label on that device, and a braced number is the pause, here 1000.
        Device macros = dev("Macros", "Go", "[TV];Power;{1000};[Amp];Vol+;");
        macros.buttons.get(0).isMacro = true;
        macros.format = IRCodeFormat.IRP_NOTATION;
        MainTabbedActivity activity = start(macros, dev("TV", "Power", raw(38000)), dev("Amp", "Vol+", raw(36000)));
        long t0 = SystemClock.uptimeMillis();
        tap(button(activity, "Go"));
        await(() -> hw.patterns.size() == 2);
        // One pattern per named button, in macro order: TV's 38000 carrier, then Amp's 36000.
        assertEquals(Arrays.asList(38000, 36000), hw.frequencies);
        // The uptime check shows that the 1000 pause was kept between the two sends.
        assertTrue(SystemClock.uptimeMillis() - t0 >= 1000);
    }

    /** Job 4: with USE_HARDWARE_BUTTONS the volume keys send the mapped buttons; off, they do not. */
    @Test
    public void volumeKeysSendTheMappedButtonsOnlyWhenEnabled() {
        Device tv = dev("TV", "Up", raw(38000), "Down", raw(36000));
        tv.hw_button_volup_label = "Up";
        tv.hw_button_voldown_label = "Down";
        MainTabbedActivity activity = start(tv);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // While USE_HARDWARE_BUTTONS is unset, a volume key sends nothing.
        assertTrue(hw.patterns.isEmpty());
        settings.put("USE_HARDWARE_BUTTONS", true);
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}) {
            // Both down and up must be consumed, yet each key sends only once: the two presses
            // give two frequencies, with VOLUME_DOWN's 36000 first.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertEquals(Arrays.asList(36000, 38000), hw.frequencies);
    }

    /** Job 5: with DEBUG_DISPLAY_IR_CODE the sent code shows in the code view. */
    @Test
    public void sentCodeShowsWhenDebugDisplayIsOn() throws Exception {
        settings.put("DEBUG_DISPLAY_IR_CODE", true);
        MainTabbedActivity activity = start(dev("TV", "Power", raw(38000) + " 560"));
        TextView code = activity.findViewById(R.id.visual_ir_code);
        tap(button(activity, "Power"));
        await(() -> code.getText().length() > 0);
        // The view shows the code as sent, with 40000 appended after the button's last timing.
        assertEquals(raw(38000) + " 560 40000", code.getText().toString());
        assertEquals(View.VISIBLE, code.getVisibility());
    }

    /** Job 6: a send vibrates VIBRATION_LENGTH * 2 ms, plays the key sound when on, shows emitter errors. */
    @Test
    public void sendGivesFeedbackAndShowsEmitterErrors() throws Exception {
        // A service without an emitter replaces the one install registered, so the send fails with
        // the no-emitter error.
        IrHardware none = new IrHardware() {
            @Override public boolean hasIrEmitter() { return false; }
        };
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, none);
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        DataSource keySound = DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + R.raw.keypressstandard);
        // Media info with duration 100 and no preparation delay lets the key sound prepare and
        // play under ShadowMediaPlayer.
        ShadowMediaPlayer.addMediaInfo(keySound, new ShadowMediaPlayer.MediaInfo(100, 0));
        settings.put("VIBRATION_LENGTH", 30);
        MainTabbedActivity activity = start(dev("TV", "Power", raw(38000)));
        tap(button(activity, "Power"));
        assertEquals(activity.getString(R.string.error_no_infrared_emitter), snackbar(activity));
        // Feedback is given even though the send failed: a VIBRATION_LENGTH of 30 gives 30 * 2 =
        // 60 ms.
        assertEquals(60, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // No player is created while AUDIO_FEEDBACK_ONSEND is off.
        assertTrue(sounds.isEmpty());
        settings.put("AUDIO_FEEDBACK_ONSEND", true);
        tap(button(activity, "Power"));
        // STARTED and END both count, so the check passes whether the player is still playing or
        // already done.
        await(() -> !sounds.isEmpty() && EnumSet.of(State.STARTED, State.END).contains(sounds.get(0).getState()));
        assertEquals(keySound, sounds.get(0).getDataSource());
    }

    /** Job 7: FORCE_PULSE_IR_MODE, set in the settings screen, takes effect on return. */
    @Test
    public void forcedPulseModeTakesEffectAfterTheSettingsChange() throws Exception {
        save(dev("TV", "Power", raw(38000)));
        // Built through a controller so the same screen can later be paused and resumed.
        ActivityController<MainTabbedActivity> main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        tap(button(main.get(), "Power"));
        await(() -> hw.patterns.size() == 1);
        // Clicking the settings screen's pulse checkbox turns forced pulse mode on, and going back
        // stores it.
        SettingActivity settingsScreen = Robolectric.setupActivity(SettingActivity.class);
        ((CheckBox) settingsScreen.findViewById(R.id.setting_checkbox_pulseir)).performClick();
        settingsScreen.onBackPressed();
        // The main screen picks up the new mode only after the pause and resume, so the second
        // pattern differs from the first.
        main.pause().resume();
        tap(button(main.get(), "Power"));
        await(() -> hw.patterns.size() == 2);
        assertArrayEquals(new int[]{8892, 4446, 546}, hw.patterns.get(0));
        assertArrayEquals(new int[]{342, 171, 21}, hw.patterns.get(1));
    }

    /** Job 8: the audio flavour plays pilot wave and signal; the network flavour's server takes carrier and code. */
    @Test
    public void flavoursPlayTheWaveOrAskTheServer() throws Exception {
        List<byte[]> played = new ArrayList<>();
        // Collects every buffer written to an AudioTrack, in order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
        MainTabbedActivity activity = start(dev("TV", "Power", raw(38000), "Zero", "38000 9000 0 560 560"));
        flavour(activity, AppNames.AUDIO_APP_NAME);
        tap(button(activity, "Power"));
        await(() -> !played.isEmpty());
        byte[] pilot = activity.deviceFiles.readAsset("wave/pilot.wav");
        // The first buffer is the pilot asset followed by 666 * 4 further bytes of signal.
        assertEquals(pilot.length + 666 * 4, played.get(0).length);
        assertArrayEquals(pilot, Arrays.copyOf(played.get(0), pilot.length));

        settings.put("HTTP_IR_ENCODER_SERVER", startServer());
        flavour(activity, AppNames.NETWORK_APP_NAME);
        tap(button(activity, "Power"));
        // The carrier is its own parameter, and the timings are joined by + in code.
        await(() -> requested("/?carrier=38000&code=8892+4446+546+8892"));
        // Waits for the task to finish, so a missing snackbar means success and not a send still
        // in flight.
        await(() -> activity.sendTasks.tasks.get(0).getStatus() == AsyncTask.Status.FINISHED);
        assertNull(activity.findViewById(SNACKBAR));
        tap(button(activity, "Zero"));
        // Zero has a 0 timing, and the network flavour reports that as a network error.
        assertEquals(activity.getString(R.string.error_network_operation), snackbar(activity));
    }
}
