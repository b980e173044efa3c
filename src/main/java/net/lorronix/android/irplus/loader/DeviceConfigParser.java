/*
 * Reads a LIRC config line by line with comments stripped, tracking the current begin/end section.
 * The first remote's numeric settings go into params and its code lines into codes. raw_codes
 * numbers go into one flat list in which Long.MIN_VALUE closes each code. After reading, each code
 * becomes a button whose WinLIRC raw text is either built from header, data bits and trailer, or
 * copied from its raw run.
 */
package net.lorronix.android.irplus.loader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Reads a LIRC remote configuration (.conf / .cf) into a device with WinLIRC raw codes: the
 * remote's name and frequency, and either its bit-encoded codes (header, one, zero, ptrail, gap,
 * bits, pre/post data) or its raw_codes.
 */
public class DeviceConfigParser {

    private static long number(String text) {
        // A 0x prefix in any case is read as unsigned hex, so 64-bit values like
        // 0xFFFFFFFFFFFFFFFF fit. Anything else is decimal, and a non-number throws
        // NumberFormatException.
        return text.toLowerCase().startsWith("0x") ? Long.parseUnsignedLong(text.substring(2), 16) : Long.parseLong(text);
    }

    private static void addBits(List<Long> timings, Map<String, long[]> params, long value, int bits) {
        // Bits go out most significant first, each as the one or zero mark/space pair. For
        // example, value 0b101 with 3 bits gives one, zero, one.
        for (int i = bits - 1; i >= 0; i--) {
            long[] pair = params.get(((value >>> i) & 1) == 1 ? "one" : "zero");
            timings.add(pair[0]);
            timings.add(pair[1]);
        }
    }

    private static void addPair(List<Long> timings, long[] pair) {
        // A missing pair or a zero mark adds nothing. A zero or missing space adds only the mark,
        // so a ptrail with one value adds a lone mark.
        if (pair != null && pair[0] > 0) {
            timings.add(pair[0]);
            if (pair.length > 1 && pair[1] > 0) {
                timings.add(pair[1]);
            }
        }
    }

    private static String toRaw(long frequency, List<Long> timings) {
        StringBuilder sb = new StringBuilder(Long.toString(frequency));
        for (long t : timings) {
            sb.append(' ').append(t);
        }
        return sb.toString();
    }

    /**
     * The first remote of the file; null when the file holds none.
     */
    public static Device parse(File file) throws IOException {
        Map<String, long[]> params = new HashMap<>();
        Device device = null;
        String section = "";
        String rawName = null;
        List<Long> raw = new ArrayList<>();
        List<String[]> codes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Everything after # is dropped and the rest is split on whitespace. Blank and
                // comment-only lines leave one empty token and are skipped.
                String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
                if (t[0].isEmpty()) {
                    continue;
                }
                if (t[0].equals("begin") && t.length > 1) {
                    section = t[1];
                    // Only the first begin remote creates the device; parsing stops at that
                    // remote's end.
                    if (section.equals("remote") && device == null) {
                        device = new Device();
                        device.format = IRCodeFormat.WINLIRC_RAW;
                    }
                } else if (t[0].equals("end")) {
                    // An end inside raw_codes closes the last raw code the same way a new name
                    // does.
                    if (section.equals("raw_codes") && rawName != null) {
                        codes.add(new String[]{rawName, null});
                        raw.add(Long.MIN_VALUE);
                    }
                    // Reading stops at the end of the remote, whether the open section is remote
                    // or the line names remote explicitly.
                    if (section.equals("remote") || (t.length > 1 && t[1].equals("remote"))) {
                        break;
                    }
                    // Any other end returns to the remote level, where codes and raw_codes
                    // sections sit.
                    section = "remote";
                } else if (section.equals("codes") && t.length > 1) {
                    // The whole token array is kept: t[0] becomes the label and t[1] the code
                    // number, read later. Single-token lines are ignored.
                    codes.add(t);
                } else if (section.equals("raw_codes")) {
                    if (t[0].equals("name") && t.length > 1) {
                        // A new name closes the previous raw code. The null value marks it as raw,
                        // and the MIN_VALUE sentinel ends its run, so the nth raw entry in codes
                        // matches the nth run.
                        if (rawName != null) {
                            codes.add(new String[]{rawName, null});
                            raw.add(Long.MIN_VALUE);
                        }
                        rawName = t[1];
                    } else {
                        for (String value : t) {
                            // Raw timings are parsed as decimal only, unlike the values that go
                            // through number().
                            raw.add(Long.parseLong(value));
                        }
                    }
                } else if (device != null) {
                    if (t[0].equals("name") && t.length > 1) {
                        device.deviceName = t[1];
                    } else if (t.length > 1 && t[1].matches("(?i)(0x)?[0-9a-f]+")) {
                        long[] values = new long[t.length - 1];
                        for (int i = 1; i < t.length; i++) {
                            values[i - 1] = number(t[i]);
                        }
                        params.put(t[0], values);
                    }
                }
            }
        }
        if (device == null) {
            return null;
        }
        // Without a frequency line the carrier is 38000 Hz, the same as Device's default.
        long frequency = params.containsKey("frequency") ? params.get("frequency")[0] : 38000;
        device.frequency = (int) frequency;
        int rawIndex = 0;
        // Buttons follow the file order, with bit-encoded and raw codes interleaved as they
        // appeared.
        for (String[] code : codes) {
            DButton b = new DButton();
            b.buttonLabel = code[0];
            List<Long> timings = new ArrayList<>();
            if (code[1] == null) {
                // rawIndex walks the shared raw list, and the post-increment steps past each
                // sentinel, so the next raw code starts at its own run.
                for (long t; (t = raw.get(rawIndex++)) != Long.MIN_VALUE; ) {
                    timings.add(t);
                }
            } else {
                // Order is header pair, pre_data, the code's bits, post_data, then ptrail.
                // Example: header 9000 4500, 8 bits, code 0x01, one 560 1690, zero 560 560 gives
                // 9000 4500, seven 560 560 pairs, then 560 1690.
                addPair(timings, params.get("header"));
                if (params.containsKey("pre_data_bits")) {
                    // pre_data is only added when pre_data_bits is given, and it uses the same
                    // one/zero pairs as the code.
                    addBits(timings, params, params.get("pre_data")[0], (int) params.get("pre_data_bits")[0]);
                }
                addBits(timings, params, number(code[1]), (int) params.get("bits")[0]);
                if (params.containsKey("post_data_bits")) {
                    addBits(timings, params, params.get("post_data")[0], (int) params.get("post_data_bits")[0]);
                }
                addPair(timings, params.get("ptrail"));
            }
            // An odd count ends on a mark, e.g. after a one-value ptrail, and gap supplies the
            // closing space. Without gap the code stays odd, and IrEncoder adds its own 40000 µs
            // gap when decoding or encoding.
            if (timings.size() % 2 == 1 && params.containsKey("gap")) {
                timings.add(params.get("gap")[0]);
            }
            // Timings stay in microseconds, as WinLIRC raw expects, with the carrier in front.
            b.infraredCode = toRaw(frequency, timings);
            device.buttons.add(b);
        }
        return device;
    }
}
