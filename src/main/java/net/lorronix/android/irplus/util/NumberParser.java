/*
 * Static helpers that turn user text into numbers without throwing, and that shorten text by code
 * points so surrogate pairs are never split.
 */
package net.lorronix.android.irplus.util;

/**
 * Lenient number parsing and code point safe text shortening.
 */
public class NumberParser {

    /**
     * @return the trimmed text as int, or fallback if it is null or no int
     */
    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // " 42 " gives 42, while "4.2" or "" give fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * @return the trimmed text as float, or fallback if it is null or no float
     */
    public static float parseFloat(String text, float fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // Float.parseFloat also accepts forms such as 1e3 and NaN.
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Shortens text longer than max code points to max - 1 code points and an ellipsis.
     */
    public static String truncate(String text, int max) {
        if (text == null || text.codePointCount(0, text.length()) <= max) {
            return text;
        }
        // Keeps max - 1 code points plus the ellipsis, so Television at max 5 gives Tele…; a max
        // of 0 or less leaves only the ellipsis.
        return text.substring(0, text.offsetByCodePoints(0, Math.max(max - 1, 0))) + "\u2026";
    }

    /**
     * @return the first max code points of text
     */
    public static String shortenText(String text, int max) {
        if (text == null || text.codePointCount(0, text.length()) <= max) {
            return text;
        }
        // Adds no ellipsis, and a negative max gives "".
        return text.substring(0, text.offsetByCodePoints(0, Math.max(max, 0)));
    }
}
