/*
 * Drives the main screen end to end under Robolectric to check device management: keeping devices
 * over a restart, adding from the local database and from an online list, importing, opening view
 * intents, exporting and removing. Each test seeds the stored device list through a DeviceLoader
 * on the test application, starts MainTabbedActivity, acts through drawer entries and dialogs,
 * then checks both the tab strip and what was saved. Posted main-looper work only runs when idle()
 * drains it, so every clicking helper ends with idle(), and background work is polled with
 * await(). A StubServer serves a temporary folder over HTTP, and the device-list URL setting is
 * pointed at it.
 */
package net.lorronix.android.irplus;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static net.lorronix.android.irplus.MainScreenTest.device;
import static net.lorronix.android.irplus.loader.DeviceFormatTest.fields;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import net.lorronix.android.irplus.common.PermissionHelper;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.*;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.oceco.R;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Holds the served web tree and the files to import; it is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same stored devices and objects the activity uses, so tests seed state
     * before start() and check what was saved afterwards.
     */
    private final DeviceLoader files = new DeviceLoader(app);
    /**
     * Controller of the latest main activity; start() replaces it, and openAdd and the view-intent
     * test pause and resume through it.
     */
    private ActivityController<MainTabbedActivity> mc;
    /**
     * Only set by serve(); tearDown stops it when present so its port does not outlive the test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        IrHardware.install();
        // Stored before any activity is built, since every test starts MainTabbedActivity
        // afterwards.
        files.setDisclaimerAccepted(true);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    MainTabbedActivity start(Device... devices) {
        // With no devices the stored list is left as is, which lets the restart test start again
        // from what the previous activity saved.
        if (devices.length > 0) {
            files.saveDevices(asList(devices));
        }
        mc = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        // setup() runs the activity up to resumed; draining the looper afterwards lets posted work
        // finish before the caller reads the screen.
        idle();
        return mc.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 s, draining the main looper each pass
        // so results posted from background threads are delivered; the final assert fails the test
        // on timeout.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog menu(MainTabbedActivity a, int entry) {
        ((ListView) a.findViewById(R.id.menuDrawerListView)).performItemClick(null, entry, entry);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static AlertDialog ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    static List<String> names(List<Device> devices) {
        return devices.stream().map(d -> d.deviceName).collect(toList());
    }

    static List<String> tabs(MainTabbedActivity a) {
        // The first child of the tab layout holds one TextView per tab, in the order the devices
        // are shown.
        ViewGroup t = (ViewGroup) a.tabLayout.getChildAt(0);
        return IntStream.range(0, t.getChildCount()).mapToObj(i -> ((TextView) t.getChildAt(i)).getText().toString()).collect(toList());
    }

    static List<Object> items(AdapterView<?> v) {
        return IntStream.range(0, v.getCount()).mapToObj(v::getItemAtPosition).collect(toList());
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Creates intermediate folders so paths like web/ACME/x.xml can be written in one call;
        // contents are UTF-8.
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), text.getBytes("UTF-8")).toFile();
    }

    static String xml(String name) {
        // A device with the given name, no room and a single On button, in the XML form used by
        // import and by the online list.
        return InfraredCodeFormatter.toXml(device(name, "", "On"), false);
    }

    String serve(File folder) throws Exception {
        // Port 0 lets the server pick a free port, read back with getPort.
        server = new StubServer(folder, 0);
        server.start();
        // Returned without a scheme; the import test appends a path to it and types it as an
        // address.
        String url = "localhost:" + server.getPort();
        AppSettings.getInstance(app).put(AppNames.DEVICE_LIST_URL_SETTING, "http://" + url + "/devices.txt");
        return url;
    }

    AddDeviceActivity openAdd(MainTabbedActivity main) {
        menu(main, 0);
        // Pausing main mirrors it going to the background while the add screen runs, so a later
        // mc.resume() applies the result.
        mc.pause();
        // Builds the add screen from the intent main started for a result, so it receives the same
        // extras as in the app.
        return Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Job 1: devices added, edited and removed are there after a restart. */
    @Test
    public void devicesAreKeptOverRestart() {
        MainTabbedActivity a = start(device("TV", "Living", "Power"), device("Lamp", "Kitchen", "On"));
        // These edits only reach disk through the explicit save below.
        a.deviceStore.getDevice("TV").buttons.get(0).buttonLabel = "Off";
        a.deviceStore.removeDevice(a.deviceStore.getDevice("Lamp"));
        a.deviceStore.addDevice(device("Fan", "Hall", "Speed"));
        a.deviceFiles.saveDevices(a.deviceStore.getDevices());
        mc.pause().stop().destroy();
        // Clearing the singleton store forces the next activity to load from disk rather than
        // reuse memory.
        DeviceStore.getInstance().clear();

        MainTabbedActivity b = start();
        // Lamp was removed and Fan added after TV, so the reloaded order is TV then Fan, and TV
        // keeps its edited label.
        assertEquals(asList("TV", "Fan"), tabs(b));
        assertEquals("Off", b.getSelectedDevice().buttons.get(0).buttonLabel);
    }

    /** Job 3: local database: the filter narrows, OK adds to the room, the screen reopens as left. */
    @Test
    public void addFromLocalDatabaseAndReopenInSameState() {
        MainTabbedActivity main = start(device("Lamp", "Living", "On"));
        // The selected room is the one the added device must receive.
        main.setSelectedRoom("Living");
        AddDeviceActivity add = openAdd(main);
        ((EditText) add.findViewById(R.id.add_device_filter_box)).setText("so");
        idle();
        // The filter text narrows the manufacturers to a single match.
        assertEquals(asList("SONY"), items(add.findViewById(R.id.manufacturer_spinner)));
        ((Spinner) add.findViewById(R.id.device_spinner)).setSelection(1);
        // Model position 1, chosen just above, is TV, as the reopened screen confirms at the end;
        // OK must finish the screen.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_ok));
        assertTrue(add.isFinishing());
        // Delivers the add screen's result to main through the shadow; the resume then lets main
        // add the device.
        shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        mc.resume();
        idle();
        assertEquals(asList("Lamp", "SONY TV"), tabs(main));
        assertEquals("Living", files.loadDevices().get(1).roomName);

        // Reopening must restore the filter, manufacturer and model as they were left.
        add = openAdd(main);
        idle();
        assertEquals("so", ((EditText) add.findViewById(R.id.add_device_filter_box)).getText().toString());
        assertEquals("SONY", ((Spinner) add.findViewById(R.id.manufacturer_spinner)).getSelectedItem());
        assertEquals("TV", ((Spinner) add.findViewById(R.id.device_spinner)).getSelectedItem());
    }

    /** Job 4: online list (new manufacturers shown at once, hidden devices left out, one update per 50 s); OK downloads and adds. */
    @Test
    public void onlineListShowsItsDevicesAndOkDownloadsOne() throws Exception {
        // The served tree holds ACME/Spare_hidden.xml, AAA/Radio.xml and ACME/Projector.xml; the
        // hidden one must not be listed.
        write("web/ACME/Spare_hidden.xml", xml("Spare"));
        write("web/AAA/Radio.xml", xml("AAA Radio"));
        // Two getParentFile calls go from ACME/Projector.xml up to web, the server root.
        serve(write("web/ACME/Projector.xml", xml("ACME Projector")).getParentFile().getParentFile());
        MainTabbedActivity main = start(device("Lamp", "Living", "On"));
        main.setSelectedRoom("Living");
        // A cached online list whose key names the manufacturer only.
        files.save(new HashMap<>(Collections.singletonMap("ACME", "")), AppNames.DEVICE_CACHE_KEY);
        // The cache above is stored before the add screen opens, so the screen finds it on start.
        AddDeviceActivity add = openAdd(main);
        View update = add.findViewById(R.id.add_device_onlineupdate);
        update.performClick();
        // The update counts as done once a timestamp is stored under UPDATED_AT_KEY.
        await(() -> files.loadObject(AppNames.UPDATED_AT_KEY) != null);
        Spinner makers = add.findViewById(R.id.manufacturer_spinner);
        // AAA is only on the server, yet it is listed right after the update, and ACME stays
        // selected.
        assertEquals(asList("AAA", "ACME", "SONY"), items(makers));
        assertEquals("ACME", makers.getSelectedItem());
        Spinner models = add.findViewById(R.id.device_spinner);
        assertEquals(asList("Amplifier", "Projector", "TV"), items(models));
        Dialog progress = ShadowDialog.getLatestDialog();
        // A second click right after the first starts no new update, so no new progress dialog
        // appears.
        update.performClick();
        assertSame(progress, ShadowDialog.getLatestDialog());

        models.setSelection(1);
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_ok));
        // The file is downloaded in the background; the screen only finishes once it has arrived
        // and been added.
        await(add::isFinishing);
        assertEquals("ACME Projector", files.loadDevices().get(1).deviceName);
        assertEquals("Living", files.loadDevices().get(1).roomName);
        // Only the list and the chosen file were fetched; AAA/Radio.xml was never downloaded.
        assertEquals(asList("/devices.txt", "/ACME/Projector.xml"), server.getRequests());
    }

    AlertDialog importFrom(MainTabbedActivity a, String path) {
        // Entry 6 opens the import dialog; OK imports whatever path or address was typed.
        AlertDialog d = menu(a, 6);
        ((EditText) d.findViewById(R.id.import_dev_url)).setText(path);
        return ok(d);
    }

    /** Job 5: import LIRC files, device files, a directory, an address; paste, folder, permission, error. */
    @Test
    public void importDialogImportsFilesDirectoriesAndAddresses() throws Exception {
        MainTabbedActivity a = start();
        // A LIRC config with one coded button, POWER, and below it a raw-codes config with one
        // button; each imports as a device named after its remote.
        File conf = write("tv.conf", "begin remote\n name tv\n bits 8\n one 560 1690\n zero 560 560\n"
                + " begin codes\n  POWER 0x01\n end codes\nend remote\n");
        File raw = write("box.cf", "begin remote\n name box\n begin raw_codes\n  name ON\n   900 450\n end raw_codes\nend remote\n");
        File dir = write("dir/A.xml", xml("Amp")).getParentFile();
        write("dir/B.xml", xml("Bar"));
        String url = serve(write("web/Fan.xml", xml("Fan")).getParentFile());

        AlertDialog d = menu(a, 6);
        // The storage button fills in the devices directory as a starting path.
        d.findViewById(R.id.import_dev_storage).performClick();
        assertEquals(files.getDevicesDirectory(), text(d, R.id.import_dev_url));
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", conf.getPath()));
        d.findViewById(R.id.import_dev_paste_clipboard).performClick();
        // Without storage permission, OK keeps the dialog open, imports nothing and requests the
        // permission.
        assertTrue(ok(d).isShowing());
        assertTrue(a.deviceStore.getDevices().isEmpty());
        assertTrue(app.getApplicationInfo().hasRequestedLegacyExternalStorage());
        shadowOf(app).grantPermissions(PermissionHelper.STORAGE_PERMISSION);
        // A result of 0 is PERMISSION_GRANTED, so reporting it back runs the pending import of the
        // pasted path.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[1], new int[1]);
        assertEquals("POWER", a.deviceStore.getDevice("tv").buttons.get(0).buttonLabel);
        idle();
        assertFalse(d.isShowing());
        assertEquals("\uf019 \uf00c", ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString());

        assertFalse(importFrom(a, raw.getPath()).isShowing());
        importFrom(a, url + "/Fan.xml");
        // The address is downloaded in the background, so it is awaited before the next import to
        // keep the saved order fixed.
        await(() -> a.deviceStore.getDevice("Fan") != null);
        // A directory imports every device file in it, here Amp and Bar.
        importFrom(a, dir.getPath());
        importFrom(a, write("Cam.xml", xml("Cam")).getPath());
        // Both the saved order and the tab order follow the import order.
        assertEquals(asList("tv", "box", "Fan", "Amp", "Bar", "Cam"), names(files.loadDevices()));
        assertEquals(asList("tv", "box", "Fan", "Amp", "Bar", "Cam"), tabs(a));

        // A missing file fails: the dialog stays open and shows the network-operation error in its
        // own snackbar.
        d = importFrom(a, tmp.getRoot() + "/missing.xml");
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.error_network_operation), text(d, R.id.snackbar_text));
        d.findViewById(R.id.import_dev_storage).performClick();
        // The storage button now offers the path of the last local file imported instead of the
        // devices directory.
        assertEquals(tmp.getRoot() + "/Cam.xml", text(d, R.id.import_dev_url));
    }

    /** Job 6: an ACTION_VIEW intent with a file:// device file adds that device on resume, once. */
    @Test
    public void viewIntentAddsTheDeviceOnce() throws Exception {
        Uri uri = Uri.fromFile(write("Fan.xml", xml("Fan")));
        mc = Robolectric.buildActivity(MainTabbedActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        // A second pause and resume must not import the file again, so Fan appears once.
        mc.pause().resume();
        idle();
        assertEquals(asList("Fan"), tabs(mc.get()));
        assertEquals(asList("Fan"), names(files.loadDevices()));

        // A link is downloaded in the background: the screen is up before the server answers.
        try (ServerSocket web = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The raw socket answers one request by hand; setup() returns before the request is
            // accepted, which shows the download does not hold up the screen.
            mc = Robolectric.buildActivity(MainTabbedActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://localhost:" + web.getLocalPort() + "/Cam.xml"))).setup();
            try (Socket s = web.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads request lines up to the blank line that ends the headers, then replies.
                while (!request.readLine().isEmpty()) {
                }
                // HTTP/1.0 without a length: closing the socket marks the end of the body.
                s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + xml("Cam")).getBytes("UTF-8"));
            }
        }
        // Fan, saved by the first activity, stays listed ahead of Cam.
        await(() -> tabs(mc.get()).equals(asList("Fan", "Cam")));
        assertEquals(asList("Fan", "Cam"), names(files.loadDevices()));
    }

    /** Job 7: export writes the selected or all devices as files that import again unchanged. */
    @Test
    public void exportWritesSelectedOrAllDevices() throws Exception {
        MainTabbedActivity a = start(device("TV", "Living", "Power"), device("Lamp", "Kitchen", "On"));
        File dir = new File(files.getDevicesDirectory());
        // With the default choice only the selected device, TV, is exported, as TV.xml in the
        // devices directory.
        ok(menu(a, 7));
        assertEquals(asList("TV.xml"), asList(dir.list()));
        TextView said = a.findViewById(R.id.snackbar_text);
        assertEquals(a.getString(R.string.export_done, dir.getPath()), said.getText().toString());
        // For the second export the radio group is checked directly to choose all devices.
        AlertDialog d = menu(a, 7);
        ((RadioGroup) d.findViewById(R.id.export_radio_all).getParent()).check(R.id.export_radio_all);
        ok(d);
        List<Device> all = asList(a.deviceStore.getDevice("Lamp"), a.deviceStore.getDevice("TV"));
        // Reading the folder back gives the same fields as the stored devices, Lamp before TV.
        assertEquals(fields(all), fields(files.loadDevices(dir.getPath())));
    }

    /** Job 8: remove the selected device, then all; saved, pager and rooms drawer rebuilt. */
    @Test
    public void removeSelectedThenAllDevices() {
        MainTabbedActivity a = start(device("TV", "Living", "Power"), device("Lamp", "Hall", "On"), device("Fan", "Hall", "On"));
        ListView rooms = a.findViewById(R.id.roomsDrawerListView);
        // One global entry, its three devices, then Hall with Lamp and Fan and Living with TV:
        // 1+3+3+2 = 9.
        assertEquals(9, rooms.getAdapter().getCount());
        // Entry 1 with the default choice removes the selected TV; Living disappears, leaving
        // 1+2+3 = 6.
        ok(menu(a, 1));
        assertEquals(asList("Lamp", "Fan"), tabs(a));
        assertEquals(asList("Lamp", "Fan"), names(files.loadDevices()));
        assertEquals(6, rooms.getAdapter().getCount());
        // The second radio button chooses all devices.
        AlertDialog d = menu(a, 1);
        ((RadioGroup) d.findViewById(R.id.remove_radio).getParent()).getChildAt(1).performClick();
        ok(d);
        assertTrue(files.loadDevices().isEmpty());
        // Only the global entry remains, and the add button is shown for the empty list.
        assertEquals(1, rooms.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_device_button).getVisibility());
    }
}
