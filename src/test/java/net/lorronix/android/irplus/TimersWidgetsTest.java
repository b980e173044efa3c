/*
 * Robolectric tests drive the timer screen and the four widget sizes from start to finish,
 * beginning at the main menu or the configuration activity and ending at the WidgetService that
 * sends a pattern to the recording IrHardware. Devices are saved through DeviceLoader first,
 * because the screens read them from there. Dialogs and fragments appear only after idle() drains
 * the main looper, so the helpers call it between steps. Alarms and widget taps both end as
 * started-service intents that runStartedService replays, and IrHardware.patterns counts what
 * reached the emitter.
 */
package net.lorronix.android.irplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import net.lorronix.android.irplus.dialog.TimePickerDialog;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.timer.TimerEntry;
import net.lorronix.android.irplus.timer.TimerManager;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.widget.*;
import net.lorronix.android.oceco.R;

@RunWith(RobolectricTestRunner.class)
public class TimersWidgetsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DeviceLoader loader = new DeviceLoader(app);
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * Assigned in setUp. The tests read its patterns list as the number of codes sent since then.
     */
    private IrHardware hardware;

    @Before
    public void setUp() {
        hardware = IrHardware.install();
        // Set before any activity is started, so every screen the tests open runs with the
        // disclaimer already accepted.
        loader.setDisclaimerAccepted(true);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper. Dialogs, fragment transactions and
        // list rebuilds posted by the activities appear only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects every view of the given type under root, in ViewUtils.getAllViews order, so tests
     * can pick children by position, for example the first TextView of a widget as its label.
     */
    private static <T> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View v : ViewUtils.getAllViews(root)) {
            if (type.isInstance(v)) {
                found.add(type.cast(v));
            }
        }
        return found;
    }

    private void runStartedService() {
        // Replays the latest intent the application started as a real WidgetService start. An
        // alarm firing or a widget tap only records the intent, and this step is what makes the
        // service send to IrHardware.
        Robolectric.buildService(WidgetService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().startCommand(0, 1);
    }

    private TimerActivity openTimers() {
        MainTabbedActivity main = Robolectric.setupActivity(MainTabbedActivity.class);
        ((ListView) main.findViewById(R.id.menuDrawerListView)).performItemClick(null, 5, 0);
        // Drawer position 5 opens the timer screen. The main activity only records the started
        // intent, so TimerActivity is built from that intent to keep any extras it carries.
        return Robolectric.buildActivity(TimerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void pickTimer(TimerActivity timers, int hour, int minute, int button) {
        // Idles first so the time picker added under the "timePicker" tag exists. The time is then
        // set directly, and the button chooser appears after another idle. Its spinner index
        // selects the device's button: with Power and Mute, index 1 is Mute.
        idle();
        ((TimePickerDialog) timers.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, hour, minute);
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) chooser.findViewById(R.id.button_choose_btn_spinner)).setSelection(button);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int bind(Class<?> provider, int layout) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = layout;
        // The layout resource id doubles as the widget id. Each of the four providers therefore
        // gets a distinct id, and the widgetPref keys built from it never collide between loop
        // rounds.
        shadowOf(widgets).addBoundWidget(layout, info);
        return layout;
    }

    private WidgetConfigurationActivity configure(int id) {
        // The configuration activity reads the widget id from this extra. The idle lets its device
        // spinner, or its no-devices dialog, settle.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigurationActivity c = Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
        idle();
        return c;
    }

    /** Job 1: timers are picked (time, then button), listed, scheduled daily, saved, deleted after a restart, and the alarm left sends its button. */
    @Test
    public void timersArePickedScheduledSavedAndSend() throws Exception {
        loader.saveDevices(Collections.singletonList(MainScreenTest.device("TV", "", "Power", "Mute")));
        TimerActivity timers = openTimers();
        // Index 1 makes this a 07:05 Mute timer. In its row the first text is the time behind an
        // icon character, the second TextView is skipped, and the third and fourth name the device
        // and the button.
        pickTimer(timers, 7, 5, 1);
        LinearLayout list = timers.findViewById(R.id.timer_container);
        List<TextView> texts = views(list, TextView.class);
        assertEquals(Arrays.asList("\uf017 07:05", "TV", "Mute"), Arrays.asList(texts.get(0).getText().toString(),
                texts.get(2).getText().toString(), texts.get(3).getText().toString()));
        timers.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_add));
        // Adding a timer opens the picker again, and index 0 makes this one Power at 23:59.
        pickTimer(timers, 23, 59, 0);
        // OK saves the timers and schedules one alarm per timer before the screen finishes.
        timers.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_ok));
        assertTrue(timers.isFinishing());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // A new start reads the saved timers; the deleted one's alarm goes on OK.
        TimerActivity later = openTimers();
        list = later.findViewById(R.id.timer_container);
        assertEquals(2, list.getChildCount());
        // A screen opened with saved timers has no picker pending. Clicking the second TextView of
        // the first row deletes the 07:05 timer, and only OK reschedules, which drops that timer's
        // alarm.
        views(list, TextView.class).get(1).performClick();
        assertEquals(1, list.getChildCount());
        later.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_ok));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The surviving alarm belongs to the 23:59 Power timer and repeats every day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals("23:59:00", String.format("%tT", at));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // A screen opened with a timer already saved shows no time picker, unlike the first start
        // with none saved.
        TimerActivity again = Robolectric.setupActivity(TimerActivity.class);
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.timer_container)).getChildCount());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("timePicker"));

        // Firing the alarm's PendingIntent starts WidgetService, which sends exactly one pattern.
        alarm.operation.send();
        runStartedService();
        assertEquals(1, hardware.patterns.size());
    }

    /** Job 2: each widget is configured (device, dropped buttons, options), saved, drawn, redrawn, tapped and deleted. */
    @Test
    public void widgetsAreConfiguredDrawnTappedAndDeleted() throws Exception {
        // Spinner position 1 is TV, whose two buttons make up the palette.
        loader.saveDevices(Arrays.asList(MainScreenTest.device("Lamp", "", "On"), MainScreenTest.device("TV", "", "Power", "Volume up")));
        // Every update builds new views, so the drawn widget and the redrawn one can be told apart
        // with assertNotSame.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        Class<?>[] providers = {SingleButtonWidget.class, FourButtonWidget.class, SixButtonWidget.class, NineButtonWidget.class};
        int[] layouts = {R.layout.widget_single_button, R.layout.widget_four_button, R.layout.widget_six_button, R.layout.widget_nine_button};
        int[] slots = {1, 4, 6, 9};
        for (int w = 0; w < 4; w++) {
            int id = bind(providers[w], layouts[w]);
            WidgetConfigurationActivity c = configure(id);
            ((Spinner) c.findViewById(R.id.widget_cfg_dev_spinner)).setSelection(1);
            idle();
            List<Button> palette = views(c.findViewById(R.id.widget_cfg_scrollview), Button.class);
            assertEquals(2, palette.size());
            ViewGroup preview = c.findViewById(R.id.widget_cfg_preview_layout);
            assertEquals(layouts[w], preview.getChildAt(0).getSourceLayoutResId());
            // Slot i receives palette button i % 2, so slot 0 holds Power, which is why Button 1
            // is saved as Power. A four-slot widget gets Power, Volume up, Power, Volume up.
            for (int i = 0; i < slots[w]; i++) {
                DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(palette.get(i % 2)).build();
                views(preview, ImageView.class).get(i).dispatchDragEvent(drop);
            }
            // One click on each box turns on no-colour mode, the device-label box and short texts,
            // and all three are saved as true. The alpha listener is then called directly with
            // 100, as if the user had dragged the bar.
            for (int box : new int[]{R.id.widget_cfg_no_color_mode, R.id.widget_cfg_show_dev_label_chk, R.id.widget_cfg_short_texts}) {
                c.findViewById(box).performClick();
            }
            SeekBar alpha = c.findViewById(R.id.widget_cfg_alpha_seekbar);
            shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 100, true);
            c.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_ok));
            assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
            // The provider is created by reflection for the later update and delete calls.
            ButtonWidgetProvider provider = (ButtonWidgetProvider) providers[w].newInstance();

            // Three entries are saved per widget: the device name, a map from slot name to DButton
            // with one entry per slot, and an options map.
            assertEquals("TV", loader.loadObject("widgetPref" + id + ".dev"));
            Map<?, ?> buttons = (Map<?, ?>) loader.loadObject("widgetPref" + id + ".btn");
            assertEquals(slots[w], buttons.size());
            assertEquals("Power", ((DButton) buttons.get("Button 1")).buttonLabel);
            Map<?, ?> options = (Map<?, ?>) loader.loadObject("widgetPref" + id + ".stn");
            assertEquals(Arrays.asList(true, true, true, 100), Arrays.asList(options.get("WIDGET_SETTING_NO_COLOR"),
                    options.get("WIDGET_SETTING_HIDE_LABEL"), options.get("WIDGET_SETTING_SHORT_LABEL"), options.get("WIDGET_SETTING_ALPHA")));
            // Saving already draws the widget with its own layout. onUpdate then draws it again,
            // and both versions must pass the same checks.
            View drawn = shadowOf(widgets).getViewFor(id);
            assertEquals(layouts[w], drawn.getSourceLayoutResId());
            provider.onUpdate(app, widgets, new int[]{id});
            View redrawn = shadowOf(widgets).getViewFor(id);
            assertNotSame(drawn, redrawn);
            for (View widget : new View[]{drawn, redrawn}) {
                // The label TextView is gone because of the label option, and every slot shows an
                // image.
                assertEquals(View.GONE, views(widget, TextView.class).get(0).getVisibility());
                for (ImageView slot : views(widget, ImageView.class)) {
                    assertNotNull(slot.getDrawable());
                }
            }

            // Tapping the first slot sends one more pattern. The hardware is shared across rounds,
            // so after round w the total is w + 1.
            views(redrawn, ImageView.class).get(0).performClick();
            runStartedService();
            assertEquals(w + 1, hardware.patterns.size());
            // onDeleted removes all three preference entries for the id.
            provider.onDeleted(app, new int[]{id});
            for (String key : new String[]{".dev", ".btn", ".stn"}) {
                assertNull(loader.loadObject("widgetPref" + id + key));
            }
        }
    }

    /** Job 2: with no devices saved the configuration screen says so and closes. */
    @Test
    public void widgetConfigurationWithoutDevicesSaysSoAndCloses() {
        // With nothing saved, the configuration shows a dialog with the no-devices text, and its
        // negative button closes the activity.
        WidgetConfigurationActivity c = configure(bind(FourButtonWidget.class, R.layout.widget_four_button));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.widget_text_no_devices), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(c.isFinishing());
    }

    /** Rules: a timer fires next at its time today or else tomorrow; the service sends nothing for an unknown button. */
    @Test
    public void timerTimeAndServiceRules() {
        Device tv = MainScreenTest.device("TV", "", "Power");
        TimerManager manager = new TimerManager(app, loader, DeviceStore.getInstance());
        Calendar now = Calendar.getInstance();
        // Timers are set two minutes before and after now, by hour and minute only: at 10:00:30
        // they are 09:58 and 10:02.
        for (int minutes : new int[]{-2, 2}) {
            Calendar at = (Calendar) now.clone();
            at.add(Calendar.MINUTE, minutes);
            manager.timers.add(new TimerEntry(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), tv, tv.buttons.get(0)));
        }
        manager.scheduleAlarms();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        long[] waits = new long[2];
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Each PendingIntent's request code is the timer's index, so waits[0] belongs to the
            // past timer and waits[1] to the future one.
            waits[shadowOf(alarm.operation).getRequestCode()] = alarm.getTriggerAtMs() - now.getTimeInMillis();
        }
        // A time already passed today fires tomorrow: 09:58 seen at 10:00:30 waits 23 h 57 min 30
        // s. A time later today waits under two minutes, here 90 s, because seconds are dropped.
        assertTrue(waits[0] > 23 * 3600000L && waits[0] <= 24 * 3600000L);
        assertTrue(waits[1] > 0 && waits[1] <= 120000L);

        // TV has only Power, so a click for Mute finds no button. The service sends nothing and
        // stops itself.
        Intent unknown = new Intent(app, WidgetService.class).putExtra("WIDGET_CLICK_DEVICE", "TV").putExtra("WIDGET_CLICK_BUTTON", "Mute");
        WidgetService service = Robolectric.buildService(WidgetService.class, unknown).create().startCommand(0, 1).get();
        assertTrue(hardware.patterns.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
