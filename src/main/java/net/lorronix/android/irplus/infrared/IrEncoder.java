/*
 * Converts button codes between text and timing forms. decode recognises Pronto hex, otherwise
 * reads decimal WinLIRC raw, and returns the carrier followed by durations in carrier cycles.
 * encode rebuilds the code text with the device's repeat count and header rule applied, or only
 * prefixes the format name for learned LG and HTTP_GET codes. getFrequency and splitCode are built
 * on decode. The private helpers words, list and repeated serve both paths.
 */
package net.lorronix.android.irplus.infrared;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;

/**
 * Turns the codes of each IRCodeFormat into what the emitters send. Pronto hex and WinLIRC raw
 * codes decode to [carrier Hz, mark/space durations in carrier cycles…, trailing gap]; learned LG
 * codes and HTTP_GET addresses are passed on with their format name in front.
 */
public class IrEncoder {

    /** Gap that closes a raw code ending with a mark, in microseconds. */
    private static final int TRAILING_GAP_US = 40000;
    /** Pronto's carrier unit: a frequency word N means 1000000 / (N * 0.241246) Hz. */
    private static final double PRONTO_CLOCK = 0.241246;

    private static boolean isPronto(String code) {
        // Matches a leading 0000 word followed by at least one more four-digit hex word, in any
        // case and separated by whitespace. Commas fail this match, even though words splits on
        // them.
        return code.trim().matches("(?i)0000(\\s+[0-9a-f]{4})+");
    }

    private static int[] words(String code, int radix) {
        // Splits on runs of whitespace or commas. A token that is not a number in the radix throws
        // NumberFormatException, and an empty code gives one empty token, which throws as well.
        String[] tokens = code.trim().split("[\\s,]+");
        int[] values = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            values[i] = Integer.parseInt(tokens[i], radix);
        }
        return values;
    }

    private static int prontoFrequency(int word) {
        // Example: word 0x006D is 109; 109 × 0.241246 ≈ 26.296, and 1000000 / 26.296 rounds to
        // 38029 Hz. decode rejects a zero word before reaching this.
        return (int) Math.round(1000000 / (word * PRONTO_CLOCK));
    }

    /**
     * Decodes a Pronto hex or WinLIRC raw code; throws IllegalArgumentException on anything else.
     */
    public static int[] decode(String code) {
        List<Integer> out = new ArrayList<>();
        if (isPronto(code)) {
            int[] w = words(code, 16);
            // Word 2 counts the once pairs and word 3 the repeat pairs, and both sequences are
            // kept in order. For example, 0x22 and 0x02 give 36 pairs, so 72 durations follow the
            // four header words.
            int pairs = w[2] + w[3];
            // Rejects a zero carrier word, a code with no pairs, or a code shorter than its counts
            // promise. Words past the counted pairs are ignored.
            if (w[1] == 0 || pairs == 0 || w.length < 4 + 2 * pairs) {
                throw new IllegalArgumentException("bad pronto code");
            }
            out.add(prontoFrequency(w[1]));
            for (int i = 4; i < 4 + 2 * pairs; i++) {
                out.add(w[i]);
            }
        } else {
            // Raw codes are the carrier in Hz followed by durations in microseconds.
            int[] w = words(code, 10);
            if (w.length < 2 || w[0] <= 0) {
                throw new IllegalArgumentException("bad raw code");
            }
            out.add(w[0]);
            for (int i = 1; i < w.length; i++) {
                // Converts microseconds to carrier cycles, with any sign dropped: at 38000 Hz,
                // 9000 µs gives 9000 × 38000 / 1000000 = 342.
                out.add((int) Math.round(Math.abs(w[i]) * (double) w[0] / 1000000));
            }
            // An even word count means an odd number of durations, so the code ends on a mark. It
            // then gets a 40000 µs gap, which is 1520 cycles at 38000 Hz, so that mark/space pairs
            // stay whole.
            if (w.length % 2 == 0) {
                out.add((int) Math.round(TRAILING_GAP_US * (double) w[0] / 1000000));
            }
        }
        int[] result = new int[out.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = out.get(i);
        }
        return result;
    }

    /**
     * Once part, then repetitions: the repeat part, else the once part (without its header pair
     * unless repeatHeader), so that the code is sent `repeat` times.
     */
    private static List<Integer> repeated(List<Integer> once, List<Integer> repeatPart, int repeat, boolean repeatHeader) {
        // With no once part, the repeat part is sent first in its place.
        if (once.isEmpty()) {
            once = repeatPart;
        }
        // Each extra send adds the repeat part if there is one. Otherwise it adds the once part
        // without its first mark/space pair, unless repeatHeader is set or that pair is all there
        // is. Example: once [a,b,c,d], no repeat part, repeat 3 and no header gives a b c d c d c
        // d.
        List<Integer> unit = !repeatPart.isEmpty() ? repeatPart
                : repeatHeader || once.size() <= 2 ? once : once.subList(2, once.size());
        List<Integer> result = new ArrayList<>(once);
        // A repeat of 1 or less adds nothing, so the result is just the once part.
        for (int i = 1; i < repeat; i++) {
            result.addAll(unit);
        }
        return result;
    }

    private static List<Integer> list(int[] values, int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            list.add(values[i]);
        }
        return list;
    }

    private static String prefixed(String prefix, String code) {
        // The prefix is not added again when the code already starts with it, so encoding twice
        // leaves a single prefix.
        return code.startsWith(prefix) ? code : prefix + code;
    }

    /**
     * The code of a button of the device as the emitters take it: repeats applied for Pronto and
     * raw codes, the format name in front of learned LG codes and HTTP_GET addresses.
     */
    public static String encode(Device device, String code) {
        IRCodeFormat format = device.format;
        // A code that starts with the LG format name is passed on as learned even on a device of
        // another format. Here the prefix carries a colon, while the HTTP_GET prefix below has
        // none.
        if (code.startsWith(IRCodeFormat.UEI_LG_LEARNED.name()) || format == IRCodeFormat.UEI_LG_LEARNED) {
            return prefixed(IRCodeFormat.UEI_LG_LEARNED.name() + ":", code);
        }
        if (code.startsWith(IRCodeFormat.HTTP_GET.name()) || format == IRCodeFormat.HTTP_GET) {
            return prefixed(IRCodeFormat.HTTP_GET.name(), code);
        }
        StringBuilder sb = new StringBuilder();
        if (isPronto(code)) {
            int[] w = words(code, 16);
            // The once pairs start at word 4 and run for w[2] pairs; the repeat pairs follow for
            // w[3] pairs.
            int onceEnd = 4 + 2 * w[2];
            List<Integer> all = repeated(list(w, 4, onceEnd), list(w, onceEnd, onceEnd + 2 * w[3]), device.repeat, device.repeatheader);
            // Every pair is declared as a once pair and the repeat count is 0000, because the
            // repetitions are already written out. The carrier word is copied unchanged.
            sb.append(String.format(Locale.US, "0000 %04X %04X 0000", w[1], all.size() / 2));
            for (int value : all) {
                sb.append(String.format(Locale.US, " %04X", value));
            }
        } else {
            int[] w = words(code, 10);
            // Here the durations stay in microseconds with their sign, unlike in decode.
            List<Integer> durations = list(w, 1, w.length);
            if (durations.size() % 2 == 1) {
                // An odd count ends on a mark, so the gap closes the last pair before the repeats
                // are appended. Raw codes never have a separate repeat part, hence the empty list
                // below.
                durations.add(TRAILING_GAP_US);
            }
            sb.append(w[0]);
            for (int value : repeated(durations, new ArrayList<>(), device.repeat, device.repeatheader)) {
                sb.append(' ').append(value);
            }
        }
        return sb.toString();
    }

    /**
     * The carrier of a code, or the fallback when the code does not name one.
     */
    public static int getFrequency(String code, int fallback) {
        try {
            // Parse errors and rejected codes both surface as RuntimeException, so any unreadable
            // code yields the fallback.
            return decode(code)[0];
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * For Pronto devices the carrier of the first button with a code, else the device's frequency.
     */
    public static int getFrequency(Device device) {
        if (device.format == IRCodeFormat.PRONTO_HEX) {
            for (DButton b : device.buttons) {
                // Macros hold steps rather than IR codes and are skipped. Only the first Pronto
                // button decides the carrier, even when other buttons use another one.
                if (!b.isMacro && isPronto(b.infraredCode)) {
                    return getFrequency(b.infraredCode, device.frequency);
                }
            }
        }
        return device.frequency;
    }

    /**
     * The decoded code joined with the separator: with or without the carrier in front, durations
     * in microseconds or carrier cycles, the trailing gap left out.
     */
    public static String splitCode(String code, String separator, boolean withFrequency, boolean inMicroseconds) {
        int[] timings = decode(code);
        StringBuilder sb = new StringBuilder(withFrequency ? Integer.toString(timings[0]) : "");
        // Starting at 1 skips the carrier. Stopping one short drops the last entry, which is
        // either the closing space or the added gap.
        for (int i = 1; i < timings.length - 1; i++) {
            // Converts cycles back to microseconds: 342 cycles at 38000 Hz gives 342 × 1000000 /
            // 38000 = 9000.
            int value = inMicroseconds ? (int) Math.round(timings[i] * 1000000.0 / timings[0]) : timings[i];
            // The separator goes before every value except the first one written, so without the
            // carrier the text starts with a duration.
            sb.append(sb.length() > 0 ? separator : "").append(value);
        }
        return sb.toString();
    }

    /**
     * Learned timings (microseconds) as WinLIRC raw data: the carrier, then the timings.
     */
    public static int[] toWinLircData(int frequency, int[] timings) {
        int[] data = new int[timings.length + 1];
        // The frequency goes in front and the timings follow unchanged; no gap is added here.
        data[0] = frequency;
        System.arraycopy(timings, 0, data, 1, timings.length);
        return data;
    }
}
