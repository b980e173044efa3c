/*
 * Tests reading and writing devices in three areas. The XML device file is written by
 * InfraredCodeFormatter and read back by DeviceLoader. LIRC remote configs are parsed by
 * DeviceConfigParser into WinLIRC raw codes. DeviceStore keeps the room bookkeeping. fields()
 * turns an object, or a list of them, into one string of public field names and values, so a whole
 * device can be compared with a single assertEquals.
 */
package net.lorronix.android.irplus.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.lorronix.android.irplus.DeviceStore;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.IrEncoder;

@RunWith(RobolectricTestRunner.class)
public class DeviceFormatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recurses into List fields such as the button list and prints int arrays by content, so two
     * equal copies give the same string. Only public fields are read.
     */
    public static String fields(Object o) throws IllegalAccessException {
        StringBuilder sb = new StringBuilder();
        for (Object e : o instanceof List ? (List<?>) o : Arrays.asList(o)) {
            for (Field f : e.getClass().getFields()) {
                Object v = f.get(e);
                sb.append(f.getName()).append('=').append(v instanceof List ? fields(v) : v instanceof int[] ? Arrays.toString((int[]) v) : v).append(';');
            }
        }
        return sb.toString();
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static Device device(String name, String room) {
        Device d = new Device();
        d.deviceName = name;
        d.roomName = room;
        return d;
    }

    /** Job 2: the device file keeps every field; nativeCodes writes the codes IrEncoder sends. */
    @Test
    public void deviceFileKeepsEveryFieldAndWritesNativeCodes() throws Exception {
        // Quotes, angle brackets, an ampersand and a newline in the name check that the XML keeps
        // the text exactly.
        Device d = device("TV <\"&>\n1", "Living");
        d.columns = 3;
        d.rowSplit = 2;
        d.scaleRatio = 1.5f;
        d.frequency = 36000;
        d.repeat = 3;
        d.repeatheader = true;
        d.format = IRCodeFormat.WINLIRC_RAW;
        d.hw_button_volup_label = "Up";
        d.hw_button_voldown_label = "Down";
        DButton b = new DButton();
        b.buttonLabel = "Up";
        b.infraredCode = "36000 9000 4500 560 560 560";
        b.backgroundColor = 0x80FF0000;
        b.labelColor = 0xFF00FF00;
        b.labelSize = 20.5f;
        b.span = 2;
        b.bitmap = "iVBORw0KGgo=";
        b.bitmapHeight = 48;
        b.padding = new int[]{1, 2, 3, 4};
        DButton m = new DButton();
        m.buttonLabel = "Down";
        m.infraredCode = "[TV];Up;{500};";
        m.isMacro = true;
        d.buttons.addAll(Arrays.asList(b, m));
        DeviceLoader loader = new DeviceLoader(RuntimeEnvironment.getApplication());

        // Without native codes, toXml round-trips every public field. With native codes, each code
        // is replaced by what IrEncoder.encode gives and repeat becomes 1, while a macro's code is
        // written unchanged.
        assertEquals(fields(d), fields(loader.loadDevice(write("tv.xml", InfraredCodeFormatter.toXml(d, false)))));
        Device n = loader.readDevice(new ByteArrayInputStream(InfraredCodeFormatter.toXml(d, true).getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, n.repeat);
        assertEquals(IrEncoder.encode(d, b.infraredCode), n.buttons.get(0).infraredCode);
        assertEquals(m.infraredCode, n.buttons.get(1).infraredCode);
    }

    /** LIRC configs: bit-encoded codes (header, pre_data, bits, ptrail, gap) and raw_codes become raw timings. */
    @Test
    public void lircConfigsBecomeRawTimings() throws Exception {
        Device bits = DeviceConfigParser.parse(write("tv.conf", "# remote\nbegin remote\n name tv\n bits 8\n flags SPACE_ENC\n"
                + " header 9000 4500\n one 560 1690\n zero 560 560\n ptrail 560\n pre_data_bits 4\n pre_data 0xA\n"
                + " gap 40000\n frequency 36000\n begin codes\n  POWER 0x01\n  MUTE 0x80 # mute\n end codes\nend remote\n"));
        // pre_data 0xA in 4 bits is 1010, so every code starts with the carrier and header,
        // followed by one, zero, one, zero.
        String one = " 560 1690", zero = " 560 560", pre = "36000 9000 4500" + one + zero + one + zero;
        assertEquals("tv", bits.deviceName);
        assertEquals(36000, bits.frequency);
        assertEquals(IRCodeFormat.WINLIRC_RAW, bits.format);
        assertEquals("POWER", bits.buttons.get(0).buttonLabel);
        // POWER 0x01 in 8 bits is 00000001 and MUTE 0x80 is 10000000. Each code ends with the
        // ptrail 560 and the 40000 gap, and the comment after MUTE is ignored.
        assertEquals(pre + zero + zero + zero + zero + zero + zero + zero + one + " 560 40000", bits.buttons.get(0).infraredCode);
        assertEquals(pre + one + zero + zero + zero + zero + zero + zero + zero + " 560 40000", bits.buttons.get(1).infraredCode);

        Device raw = DeviceConfigParser.parse(write("box.cf", "begin remote\n name box\n flags RAW_CODES\n gap 30000\n"
                + " begin raw_codes\n  name ON\n   900 450 560\n   560 560\n  name OFF\n   900 450 560 1690\n end raw_codes\nend remote\n"));
        // With no frequency line the carrier is 38000. A code may continue on the following lines.
        // A gap is appended only to an odd count: ON has five durations and gets 30000, while OFF
        // has four and gets none.
        assertEquals(38000, raw.frequency);
        assertEquals("ON", raw.buttons.get(0).buttonLabel);
        assertEquals("38000 900 450 560 560 560 30000", raw.buttons.get(0).infraredCode);
        assertEquals("OFF", raw.buttons.get(1).buttonLabel);
        assertEquals("38000 900 450 560 1690", raw.buttons.get(1).infraredCode);
        // A file without a remote yields null.
        assertNull(DeviceConfigParser.parse(write("none.conf", "# no remote\n")));
    }

    /** DeviceStore rooms: "" first and holding all devices, rename and remove move devices. */
    @Test
    public void roomRules() {
        DeviceStore store = DeviceStore.getInstance();
        Device tv = device("TV", "Living"), lamp = device("Lamp", "Kitchen"), fan = device("Fan", "");
        // DeviceStore is a single shared instance, and setDevices replaces its list.
        store.setDevices(Arrays.asList(tv, lamp, fan));
        // Putting a device that is already stored adds nothing, so room "" still lists exactly
        // three devices.
        store.putDevice(tv);
        // Room names start with "" and then follow the order in which each room first appears.
        // Room "" lists every device.
        assertEquals(Arrays.asList("", "Living", "Kitchen"), store.getRoomNames());
        assertEquals(Arrays.asList(tv, lamp, fan), store.getRoomDevices(""));
        assertEquals(Arrays.asList(lamp), store.getRoomDevices("Kitchen"));
        // Renaming moves Kitchen's devices to Hall, and removing Living sets its devices' room to
        // "".
        store.renameRoom("Kitchen", "Hall");
        store.removeRoom("Living");
        assertEquals(Arrays.asList("", "Hall"), store.getRoomNames());
        assertEquals("", tv.roomName);
        assertEquals(Arrays.asList(lamp), store.getRoomDevices("Hall"));
        // swapDevices exchanges the positions of the two devices in the list.
        store.swapDevices(tv, lamp);
        assertEquals(Arrays.asList(lamp, tv, fan), store.getDevices());
    }
}
