/*
 * Fixed table of language codes and their names, filled once at class load. Lookups go one way by
 * map get and the other way by a linear scan.
 */
package net.lorronix.android.irplus.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The selectable app languages, language code to native name.
 */
public class LanguageRegistry {

    /**
     * LinkedHashMap keeps insertion order, and that is the order getLanguages returns.
     */
    private static final Map<String, String> LANGUAGES = new LinkedHashMap<>();

    static {
        LANGUAGES.put("en", "English");
        LANGUAGES.put("de", "Deutsch");
        LANGUAGES.put("fr", "Fran\u00e7ais");
        LANGUAGES.put("es", "Espa\u00f1ol");
        LANGUAGES.put("it", "Italiano");
        LANGUAGES.put("nl", "Nederlands");
        LANGUAGES.put("pl", "Polski");
        LANGUAGES.put("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
    }

    /**
     * @return code to name, in display order
     */
    public static Map<String, String> getLanguages() {
        // An unmodifiable view of the one shared map, not a copy.
        return Collections.unmodifiableMap(LANGUAGES);
    }

    /**
     * @return the code of the named language, null for "System" or an unknown name
     */
    public static String toCode(String name) {
        // Scans the entries in order and returns the first key with an equal name; a name not in
        // the table, such as System, gives null.
        for (Map.Entry<String, String> e : LANGUAGES.entrySet()) {
            if (e.getValue().equals(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * @return the name of the language code, null when unknown
     */
    public static String toName(String code) {
        return LANGUAGES.get(code);
    }
}
