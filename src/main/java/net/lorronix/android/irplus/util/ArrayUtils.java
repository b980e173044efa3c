/*
 * Static array helpers that always return new arrays and leave their inputs unchanged.
 */
package net.lorronix.android.irplus.util;

import java.util.Arrays;

/**
 * Array helpers for infrared timings and audio buffers.
 */
public class ArrayUtils {

    /**
     * Completes a mark/space sequence: an odd length gets a trailing space as long as its longest
     * duration.
     *
     * @return a new array of even length
     */
    public static int[] toIrFrame(int[] seq) {
        if (seq.length % 2 == 0) {
            return seq.clone();
        }
        // {9000, 4500, 560} becomes {9000, 4500, 560, 9000}; an empty or even-length input is only
        // cloned.
        int[] frame = Arrays.copyOf(seq, seq.length + 1);
        // max starts at 0, so input that is all zero or negative gets a trailing 0.
        int max = 0;
        for (int v : seq) {
            max = Math.max(max, v);
        }
        frame[seq.length] = max;
        return frame;
    }

    public static double[] toDoubles(int[] a) {
        double[] d = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            d[i] = a[i];
        }
        return d;
    }

    /**
     * @return a followed by b, a null side counts as empty
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            a = new byte[0];
        }
        if (b == null) {
            b = new byte[0];
        }
        // copyOf pads a with zeros, and b's bytes then fill that tail; {1, 2} and null give a new
        // {1, 2}.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * @return values followed by the pattern
     */
    public static int[] applyPattern(int[] values, int[] pattern) {
        // Plain concatenation with no repetition: {1, 2} and {3} give {1, 2, 3}.
        int[] r = Arrays.copyOf(values, values.length + pattern.length);
        System.arraycopy(pattern, 0, r, values.length, pattern.length);
        return r;
    }
}
