/*
 * Walks the editing screens reached from the main menu under Robolectric: the layout editor in
 * assisted and XML mode, the macro editor, code learning, the rooms screen and the rooms drawer.
 * Each test saves devices through a DeviceLoader, starts MainTabbedActivity, builds the next
 * screen from the intent the previous one started, acts on it through taps, drag events, dialogs
 * and menu items, then calls back() so the main screen reloads. It then checks tabs, drawer,
 * stored devices and the codes recorded by IrHardware or IRBlaster. texts() flattens view trees
 * into bracketed strings, so one assertion covers both content and nesting.
 */
package net.lorronix.android.irplus;

import static net.lorronix.android.irplus.MainScreenTest.device;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.htc.htcircontrol.*;
import com.lge.hardware.IRBlaster.IRBlaster;

import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import net.lorronix.android.irplus.entities.*;
import net.lorronix.android.irplus.infrared.InfraredManager;
import net.lorronix.android.irplus.loader.*;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.oceco.R;

@RunWith(RobolectricTestRunner.class)
public class EditingTest {
    /**
     * Records sent patterns and frequencies; macro sends and learned codes are checked against it.
     */
    private IrHardware hardware;
    private ActivityController<MainTabbedActivity> main;
    private final DeviceLoader files = new DeviceLoader(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        hardware = IrHardware.install();
    }

    private MainTabbedActivity startMain(Device... devices) {
        files.setDisclaimerAccepted(true);
        files.saveDevices(Arrays.asList(devices));
        // Each call builds a fresh main activity over the saved list, which is how a test restarts
        // the main screen.
        main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        idle();
        return main.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the activity that the given one started, from that same intent, and runs it up to
        // resumed.
        T a = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    private <T extends Activity> T open(int entry, Class<T> type) {
        // Drawer positions used here: 2 layout editor, 3 rooms, 4 macros.
        tap(R.id.menuDrawerListView, entry);
        return next(main.get(), type);
    }

    private void tap(int list, int entry) {
        ((ListView) main.get().findViewById(list)).performItemClick(null, entry, entry);
        idle();
    }

    private void back() {
        // Pausing and resuming main is what makes it reload after an editor has saved and
        // finished.
        main.pause().resume();
        idle();
    }

    private static void menu(Activity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fill(Window w, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) w.findViewById(ids[i])).setText(texts[i]);
        }
    }

    private static void answer(String text) {
        fill(dialog().getWindow(), new int[]{R.id.textinput_dialog_edittext}, text);
        ok(dialog());
    }

    private static void colour(String... rgb) {
        fill(dialog().getWindow(), new int[]{R.id.color_chooser_edit_r, R.id.color_chooser_edit_g, R.id.color_chooser_edit_b}, rgb);
        ok(dialog());
    }

    private static void drop(View dragged, View target) {
        // Both events go to the target only; the dragged view travels as local state, which is how
        // the target learns what was dropped.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build());
        }
        idle();
    }

    private void press(String label) {
        // Touches one pixel inside the view's screen position, down then up, dispatched to the
        // view itself so its touch handling sends the code.
        View v = find(main.get().findViewById(R.id.viewpager), label);
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 1, xy[1] + 1, 0));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 × 20 ms, about 5 s, draining the main looper each pass; fails if still
        // false.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View root, String text) {
        // Depth-first search returning the first TextView whose text matches exactly, or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        View found = null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    private static String texts(View v) {
        // Leaves that are not TextViews give null and are dropped; each ViewGroup becomes brackets
        // around its children joined by commas, so [[Power,Vol+],[Vol-]] is one container holding
        // two rows.
        if (!(v instanceof ViewGroup)) {
            return v instanceof TextView ? ((TextView) v).getText().toString() : null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            sb.append(t == null ? "" : (sb.length() > 0 ? "," : "") + t);
        }
        return "[" + sb + "]";
    }

    private String tabs() {
        return texts(main.get().tabLayout.getChildAt(0));
    }

    private String drawer() {
        ListView l = main.get().findViewById(R.id.roomsDrawerListView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getCount(); i++) {
            // Labels of the drawer entries, each followed by a comma.
            sb.append(((RoomListItem) l.getItemAtPosition(i)).label).append(',');
        }
        return sb.toString();
    }

    private static String rooms(List<Device> devices) {
        // Each device as name@room; a device without a room gives name@.
        return devices.stream().map(d -> d.deviceName + "@" + d.roomName).collect(Collectors.joining(","));
    }

    /** Job 1: edit layout from the main menu, in the assisted and in the XML editor. */
    @Test
    public void editLayoutSavesFieldsGridAndXml() {
        Device tv = device("TV", "Living", "Power", "Vol+", "Vol-");
        tv.format = IRCodeFormat.WINLIRC_RAW;
        Device macros = device("\uf0d0", "", "M");
        macros.buttons.get(0).isMacro = true;
        // The macro names TV, so renaming TV must rewrite it.
        macros.buttons.get(0).infraredCode = "[TV];Power;";
        startMain(tv, macros);
        EditLayoutActivity e = open(2, EditLayoutActivity.class);
        View grid = e.findViewById(R.id.edit_layout_scrollView);
        // Before any edit, the assisted panel starts with the name and the device's current
        // values.
        assertTrue(texts(e.findViewById(R.id.edit_layout_assisted_edit)).startsWith("[TV,[1.0,4,4,Keep spans],[?,38000,1,Repeat header]"));
        CheckBox lock = e.findViewById(R.id.edit_layout_span_lock);
        lock.setChecked(false);
        // With the span lock off, the new span is applied to every button: span 3 of 6 columns
        // puts two buttons per row.
        fill(e.getWindow(), new int[]{R.id.edit_layout_columns_edit, R.id.edit_layout_span_edit}, "6", "3");
        e.findViewById(R.id.edit_layout_refresh_btn).performClick();
        assertEquals("[[[Power,Vol+],[Vol-]]]", texts(grid));
        lock.setChecked(true);
        // Dropping Vol- on Power moves it before Power; dropping the new-button tool on Power
        // inserts a ? button there.
        drop(find(grid, "Vol-"), find(grid, "Power"));
        drop(e.findViewById(R.id.edit_layout_new_btn), find(grid, "Power"));
        assertEquals("[[[Vol-,?],[Power,Vol+]]]", texts(grid));
        drop(find(grid, "?"), e.findViewById(R.id.edit_layout_trash_btn));
        // The ? button dropped on the trash is deleted; the new-button tool dropped on the trash
        // leaves the grid unchanged.
        drop(e.findViewById(R.id.edit_layout_new_btn), e.findViewById(R.id.edit_layout_trash_btn));
        e.findViewById(R.id.edit_layout_colreplace_drag).performClick();
        colour("0", "255", "255");
        // Tapping a button opens its action dialog; the span 6 and the yellow set here are checked
        // after saving.
        find(grid, "Power").performClick();
        AlertDialog action = dialog();
        fill(action.getWindow(), new int[]{R.id.button_action_label, R.id.button_action_code, R.id.button_action_size,
                R.id.button_action_span}, "On", "38000 100 200", "20", "6");
        action.findViewById(R.id.button_action_colors).performClick();
        colour("255", "255", "0");
        ok(action);
        View hardwareKey = e.findViewById(R.id.edit_layout_hardware_btn);
        drop(find(grid, "On"), hardwareKey);
        // Dropping on the hardware key opens a list: item 0 binds On to volume up, item 1 binds
        // Vol- to volume down.
        dialog().getListView().performItemClick(null, 0, 0);
        drop(find(grid, "Vol-"), hardwareKey);
        dialog().getListView().performItemClick(null, 1, 1);
        // Colour replace with Vol+; the saved colours show Vol- and Vol+ blue while On keeps the
        // yellow from its own dialog.
        drop(find(grid, "Vol+"), e.findViewById(R.id.edit_layout_colreplace_drag));
        colour("0", "0", "255");
        fill(e.getWindow(), new int[]{R.id.edit_layout_dev_name, R.id.edit_layout_scaling_edit, R.id.edit_layout_rowsplitmarker_input,
                R.id.edit_layout_frequency, R.id.edit_layout_repeats}, "Telly", "0.5", "1", "36000", "2");
        ((CheckBox) e.findViewById(R.id.edit_layout_repeatheader_chkbox)).setChecked(true);
        menu(e, R.id.action_bar_ok);
        back();
        assertEquals("[Telly,\uf0d0]", tabs());
        // Vol- with span 3 and On with span 6 together exceed the 6 columns and close the first
        // row; Vol+ sits alone.
        assertEquals("[[Vol-,On],[Vol+]]", texts((View) find(main.get().findViewById(R.id.viewpager), "On").getParent().getParent()));
        View volUp = find(main.get().findViewById(R.id.viewpager), "Vol+");
        // Span 3 of 6 columns gives Vol+ half the width of its row.
        assertEquals(((View) volUp.getParent()).getWidth() / 2, volUp.getWidth());
        // The macro now names Telly, following the rename.
        assertEquals("[Telly];Power;", files.loadDevices().get(1).buttons.get(0).infraredCode);
        Device d = files.loadDevices().get(0);
        DButton on = d.buttons.get(1);
        // Reads back every edited field: columns, scale, row split, frequency, repeats, the
        // repeat-header flag, the volume key labels, and On's code, size and span.
        assertEquals("6 0.5 1 36000 2 true On Vol- 38000 100 200 20.0 6", d.columns + " " + d.scaleRatio + " " + d.rowSplit + " "
                + d.frequency + " " + d.repeat + " " + d.repeatheader + " " + d.hw_button_volup_label + " "
                + d.hw_button_voldown_label + " " + on.infraredCode + " " + on.labelSize + " " + on.span);
        assertArrayEquals(new int[]{Color.BLUE, Color.YELLOW, Color.BLUE}, d.buttons.stream().mapToInt(b -> b.backgroundColor).toArray());

        e = open(2, EditLayoutActivity.class);
        // The dev menu item switches to the XML editor, which loads its page from the app's
        // assets.
        menu(e, R.id.action_bar_dev);
        WebView web = e.findViewById(R.id.edit_layout_xml_webview);
        assertEquals("file:///android_asset/html/xmleditor.html", shadowOf(web).getLastLoadedUrl());
        String xml = InfraredCodeFormatter.toXml(d, false);
        // With true the XML is applied to the grid without leaving, so Mute replaces Vol+ at once.
        e.afterDataFromWebView(xml.replace("Vol+", "Mute"), true);
        assertEquals("[[[Vol-,On],[Mute]]]", texts(e.findViewById(R.id.edit_layout_scrollView)));
        menu(e, R.id.action_bar_dev);
        menu(e, R.id.action_bar_ok);
        // OK in XML mode asks the page for its text through a javascript call; the answer comes
        // back with false.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:android.afterDataFromWebView("));
        // A truncated document is rejected and the screen stays open; valid XML then finishes and
        // saves.
        e.afterDataFromWebView("<device", false);
        assertFalse(e.isFinishing());
        e.afterDataFromWebView(xml.replace("Vol+", "Play"), false);
        assertTrue(e.isFinishing());
        back();
        assertEquals("Play", files.loadDevices().get(0).buttons.get(2).buttonLabel);
        assertTrue(find(main.get().findViewById(R.id.viewpager), "Play") != null);
    }

    /** Job 2: macros from the main menu, built from device buttons and pauses, sent from their page. */
    @Test
    public void macrosAreBuiltSavedAndSent() throws InterruptedException {
        // Box has no buttons; it must be saved still empty.
        startMain(device("TV", "", "Power", "Vol+"), device("Box", ""));
        MacroActivity m = open(4, MacroActivity.class);
        Spinner sources = m.findViewById(R.id.macro_device_selector_spinner);
        // Switching the source to Box and back to TV fills the source panel with TV's buttons.
        sources.setSelection(1);
        idle();
        sources.setSelection(0);
        idle();
        View macros = m.findViewById(R.id.macros_scrollview);
        View source = m.findViewById(R.id.macro_devices_scrollview);
        View steps = m.findViewById(R.id.macro_devices_current_macro_container);
        View delete = m.findViewById(R.id.macro_delete_macro);
        // A new macro device starts with one macro, Macro1.
        assertEquals("[[[Macro1]]]", texts(macros));
        // Adding appends Macro2; the second tap on Macro1 opens the rename dialog, answered with
        // Movie.
        m.findViewById(R.id.macro_add_new_macro).performClick();
        find(macros, "Macro1").performClick();
        find(macros, "Macro1").performClick();
        answer("Movie");
        assertEquals("[[[Movie,Macro2]]]", texts(macros));
        find(source, "Power").performClick();
        assertEquals("[[TV],Power]", texts(steps));
        delete.performClick();
        // The first delete removes the only step, leaving the no-command text; the second, with no
        // steps left, removes a macro, leaving only Movie.
        assertEquals("[" + m.getString(R.string.macros_no_command) + "]", texts(steps));
        delete.performClick();
        assertEquals("[[[Movie]]]", texts(macros));
        find(source, "Power").performClick();
        find(source, "Vol+").performClick();
        // Confirming the pause dialog unchanged gives a 500 ms pause.
        m.findViewById(R.id.macro_add_pause).performClick();
        ok(dialog());
        assertEquals("[[TV],Power,[TV],Vol+,+500ms]", texts(steps));
        menu(m, R.id.action_bar_ok);
        back();
        assertEquals("[TV,Box,\uf0d0]", tabs());
        assertTrue(files.loadDevices().get(1).buttons.isEmpty());
        // Buttons are stored as [device];label; and pauses as {ms};.
        assertEquals("[TV];Power;[TV];Vol+;{500};", files.loadDevices().get(2).getButtonByLabel("Movie").infraredCode);
        ((ViewGroup) main.get().tabLayout.getChildAt(0)).getChildAt(2).performClick();
        idle();
        // The click above opened tab 2, the macro device's page; pressing Movie sends its steps.
        press("Movie");
        // Two button steps give two sent patterns; the pause sends nothing.
        waitFor(() -> hardware.patterns.size() == 2);
    }

    private Device learn(String manufacturer, String model, String name, Runnable signal) {
        // Build manufacturer and model decide which receiver is used for learning; the cache is
        // cleared so these values are read again.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        InfraredManager.getInstance().clearCache();
        startMain().findViewById(R.id.add_device_button).performClick();
        AddDeviceActivity add = next(main.get(), AddDeviceActivity.class);
        add.findViewById(R.id.add_device_learn_codes).performClick();
        LearnDeviceActivity l = next(add, LearnDeviceActivity.class);
        View grid = l.findViewById(R.id.learn_dev_scroll_layout);
        // The new learning button is named through the dialog; its label carries a trailing icon
        // that changes at each stage, so find() matches the exact label before and after the
        // signal.
        l.findViewById(R.id.learn_dev_new_button).performClick();
        answer("Power");
        find(grid, "Power \uf0A6").performClick();
        signal.run();
        idle();
        find(grid, "Power \uf00C").performClick();
        assertNotNull(find(grid, "Power \uf1eb"));
        fill(l.getWindow(), new int[]{R.id.learn_dev_dev_name}, name);
        menu(l, R.id.action_bar_ok);
        back();
        // Pressing Power on the main screen sends the learned code.
        press("Power");
        return files.loadDevices().get(0);
    }

    /** Job 3: learn a device from the add screen with the LG and the HTC receiver, then send it. */
    @Test
    public void learnedDevicesAreSavedShownAndSent() throws InterruptedException {
        // An empty name is saved as LEARNED; the IRBlaster code is stored as 1: followed by the
        // received bytes and sent back as the same bytes.
        Device lg = learn("LGE", "LG-D855", "", () -> IRBlaster.getLastCreated().receive(new byte[]{1, 2, 3}));
        assertEquals("[LEARNED]", tabs());
        assertEquals("LEARNED UEI_LG_LEARNED 1:[1, 2, 3]", lg.deviceName + " " + lg.format + " " + lg.buttons.get(0).infraredCode);
        waitFor(() -> IRBlaster.getLastCreated().getLastSent() != null);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) IRBlaster.getLastCreated().getLastSent());

        // HtcIrReceiver data becomes a WINLIRC_RAW code of the frequency followed by the timings,
        // sent through the hardware at 38000.
        Device htc = learn("HTC", "One", "Box", () -> HtcIrReceiver.receive(new HtcIrData(1, 38000, new int[]{9000, 4500, 560})));
        assertEquals("[Box]", tabs());
        assertEquals("WINLIRC_RAW 38000 9000 4500 560", htc.format + " " + htc.buttons.get(0).infraredCode);
        waitFor(() -> hardware.patterns.size() == 1);
        assertEquals(38000, (int) hardware.frequencies.get(0));
    }

    private static ViewGroup room(Activity r, String name) {
        // Each room panel carries its name as tag; child 1 of the panel holds its action buttons,
        // picked by index.
        return r.findViewById(R.id.manage_rooms_reorder_panel).findViewWithTag(name);
    }

    private static void roomAction(Activity r, String name, int button) {
        ((ViewGroup) room(r, name).getChildAt(1)).getChildAt(button).performClick();
        idle();
    }

    /** Job 4: rooms screen from the main menu; OK saves rooms and the global-list setting, Up discards. */
    @Test
    public void roomsScreenSavesOrDiscards() {
        startMain(device("TV", "Living"), device("Lamp", "Kitchen"), device("Radio", "Kitchen"), device("Fan", "Attic"));
        RoomsActivity r = open(3, RoomsActivity.class);
        menu(r, R.id.action_bar_add);
        answer("Bath");
        // TV moves from Living to the new room Bath; Radio dropped on Lamp goes before it.
        drop(find(room(r, "Living"), "TV"), room(r, "Bath"));
        drop(find(room(r, "Kitchen"), "Radio"), find(room(r, "Kitchen"), "Lamp"));
        // Button 2 renames, here Kitchen to Cook; button 1 on Attic leaves Fan without a room.
        roomAction(r, "Kitchen", 2);
        answer("Cook");
        roomAction(r, "Attic", 1);
        // Button 3 on Cook leaves its device views gone.
        roomAction(r, "Cook", 3);
        assertEquals(View.GONE, find(room(r, "Cook"), "Lamp").getVisibility());
        // This action on the panel tagged with the empty name comes before the global-list setting
        // is found saved as false.
        roomAction(r, "", 0);
        menu(r, R.id.action_bar_ok);
        // Saved order follows the rooms screen: Cook's Radio and Lamp, Fan without a room, then TV
        // in Bath.
        assertEquals("Radio@Cook,Lamp@Cook,Fan@,TV@Bath", rooms(files.loadDevices()));
        assertEquals(false, ((Map<?, ?>) files.loadObject(DeviceLoader.SETTINGS_KEY)).get("SHOW_GLOBAL_DEVICE_LIST"));
        back();
        // With the global list off, the drawer has no All devices entry, and the empty rooms and
        // Fan are absent.
        assertEquals("Bath,TV,Cook,Radio,Lamp,", drawer());
        assertEquals("[TV]", tabs());

        r = open(3, RoomsActivity.class);
        roomAction(r, "Bath", 2);
        answer("Hall");
        // Up leaves without saving, so the Hall rename is lost both on disk and in the store.
        MainScreenTest.up(r);
        back();
        assertEquals("Bath,TV,Cook,Radio,Lamp,", drawer());
        assertEquals("Radio@Cook,Lamp@Cook,Fan@,TV@Bath", rooms(DeviceStore.getInstance().getDevices()));
    }

    /** Job 5: the rooms drawer selects rooms and devices; the global entry lists all devices. */
    @Test
    public void roomsDrawerSelectsRoomsAndDevices() {
        startMain(device("TV", "Living"), device("Lamp", "Kitchen"), device("Radio", "Kitchen"));
        // Positions: 0 All devices, 1 to 3 its devices, 4 Kitchen, 5 Lamp, 6 Radio, 7 Living, 8
        // TV.
        assertEquals("All devices,TV,Lamp,Radio,Kitchen,Lamp,Radio,Living,TV,", drawer());
        tap(R.id.roomsDrawerListView, 4);
        assertEquals("[Lamp,Radio]", tabs());
        // Tapping a device entry shows its room's tabs; tapping Radio also makes Radio the
        // selected device.
        tap(R.id.roomsDrawerListView, 8);
        assertEquals("[TV]", tabs());
        tap(R.id.roomsDrawerListView, 6);
        assertEquals("[Lamp,Radio]", tabs());
        assertEquals("Radio", main.get().getSelectedDevice().deviceName);
        tap(R.id.roomsDrawerListView, 0);
        assertEquals("[TV,Lamp,Radio]", tabs());
        // A room named like the global entry still shows every device.
        startMain(device("TV", "All devices"), device("Lamp", "Kitchen"));
        assertEquals("[TV,Lamp]", tabs());
        // With the setting off, a device without a room is still listed under the All devices
        // entry.
        AppSettings.getInstance(main.get()).put("SHOW_GLOBAL_DEVICE_LIST", false);
        startMain(device("TV", ""));
        assertEquals("All devices,TV,", drawer());
    }
}
