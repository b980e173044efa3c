/*
 * Removes private use code points, where icon glyphs sit, so that a screen reader reads only the
 * words of a label.
 */
package net.lorronix.android.irplus.userinterface;

/**
 * Accessibility text for button labels.
 */
public class ButtonLabels {

    /**
     * @return the label without icon characters (private use code points), trimmed; "" for null
     */
    public static String toContentDescription(String label) {
        if (label == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < label.length(); ) {
            int c = label.codePointAt(i);
            // Skips the BMP private use block E000 to F8FF and every code point from F0000 up, so
            // "Power" followed by Icons.ADD gives "Power".
            if (!((c >= 0xe000 && c <= 0xf8ff) || c >= 0xf0000)) {
                sb.appendCodePoint(c);
            }
            i += Character.charCount(c);
        }
        return sb.toString().trim();
    }
}
