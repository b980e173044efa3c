/*
 * Static helpers: a substring or prefix filter over names, and an in-place move within a button
 * list.
 */
package net.lorronix.android.irplus.util;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.lorronix.android.irplus.entities.DButton;

/**
 * Filtering of names and reordering of buttons.
 */
public class ButtonListUtils {

    /**
     * @return a new sorted set of the items containing (or with prefixOnly starting with) text;
     *         null or empty text keeps all
     */
    public static Set<String> filter(Set<String> items, String text, boolean caseSensitive, boolean prefixOnly) {
        // The TreeSet sorts the matches in natural string order and drops duplicates.
        Set<String> result = new TreeSet<>();
        // Without case sensitivity both sides are lowercased with Locale.ROOT, so results do not
        // change with the phone's language; with TV and Radio, text r and prefixOnly set, only
        // Radio is kept.
        String t = caseSensitive || text == null ? text : text.toLowerCase(Locale.ROOT);
        for (String item : items) {
            String s = caseSensitive ? item : item.toLowerCase(Locale.ROOT);
            if (t == null || t.isEmpty() || (prefixOnly ? s.startsWith(t) : s.contains(t))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Moves moved to the index target had before the move. Buttons are compared by identity.
     */
    public static void moveButton(List<DButton> buttons, DButton target, DButton moved) {
        int from = indexOf(buttons, moved);
        int to = indexOf(buttons, target);
        if (moved == target || from < 0 || to < 0) {
            return;
        }
        // Removing first shifts later items left, so adding at to puts moved where target was: in
        // [A, B, C, D], moving A onto C gives [B, C, A, D], and moving D onto B gives [A, D, B,
        // C].
        buttons.remove(from);
        buttons.add(to, moved);
    }

    private static int indexOf(List<DButton> buttons, DButton button) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i) == button) {
                return i;
            }
        }
        return -1;
    }
}
