/*
 * Android InputFilter that checks the text an edit would produce against an int range.
 */
package net.lorronix.android.irplus.userinterface;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the resulting text is an int within [min, max].
 */
public class MinMaxInputFilter implements InputFilter {

    private final int min;
    private final int max;

    public MinMaxInputFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit. With dest 12, typing 3 at the end and a
        // range of 0 to 100 gives 123, which is refused.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        // Returning "" replaces the typed characters with nothing. A deletion has no typed
        // characters, so it always goes through.
        return "";
    }
}
