/*
 * Keeps the current theme, chosen from a fixed list of five presets. select maps a theme name to a
 * preset, and getTheme hands that preset to the rest of the app. The selection lives only in this
 * singleton's memory.
 */
package net.lorronix.android.irplus.theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorronix.android.irplus.theme.preset.BlueBayeuxTheme;
import net.lorronix.android.irplus.theme.preset.DarkTheme;
import net.lorronix.android.irplus.theme.preset.LightTheme;
import net.lorronix.android.irplus.theme.preset.MatrixTheme;
import net.lorronix.android.irplus.theme.preset.SeoulTheme;

/**
 * Holds the theme chosen in the settings (THEME_SELECTION, "Dark" when none).
 */
public class AppThemeHolder {
    /**
     * The list order sets the order of getThemeNames. It also makes Dark, at index 0, both the
     * starting theme and the fallback.
     */
    private static final List<BaseTheme> THEMES = Arrays.asList(
            new DarkTheme(), new LightTheme(), new MatrixTheme(), new SeoulTheme(), new BlueBayeuxTheme());
    private static final AppThemeHolder INSTANCE = new AppThemeHolder();

    private BaseTheme theme = THEMES.get(0);

    public static AppThemeHolder getInstance() {
        return INSTANCE;
    }

    public static List<String> getThemeNames() {
        List<String> names = new ArrayList<>();
        for (BaseTheme t : THEMES) {
            names.add(t.name);
        }
        return names;
    }

    /**
     * Makes the named theme current; an unknown name selects Dark.
     */
    public void select(String name) {
        int index = getThemeNames().indexOf(name);
        // indexOf gives -1 for an unknown or null name, and max turns that into 0, Dark.
        theme = THEMES.get(Math.max(index, 0));
    }

    public BaseTheme getTheme() {
        return theme;
    }
}
