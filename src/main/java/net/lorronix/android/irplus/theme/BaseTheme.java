/*
 * Plain holder of a theme's name, style resources and colours. The public fields start with the
 * defaults below and each preset overwrites them.
 */
package net.lorronix.android.irplus.theme;

import android.graphics.Color;

/**
 * Styles and colours of a theme; the presets set them.
 */
public class BaseTheme {
    public String name;
    /**
     * The style resource ids stay 0 until a preset assigns them.
     */
    public int styleRes;
    public int noActionBarStyleRes;
    public int dialogStyleRes;

    public int primaryColor = Color.BLACK;
    public int statusBarColor = Color.BLACK;
    public int accentColor = Color.WHITE;
    public int textColor = Color.WHITE;
    public int highlightColor = Color.GRAY;
    public int buttonColor = Color.DKGRAY;
    public int buttonTextColor = Color.WHITE;
    public int iconColor = Color.WHITE;
    public int selectedColor = Color.GRAY;
    public int backgroundColor = Color.BLACK;
    public int windowBackgroundColor = Color.BLACK;
    public int labelColor = Color.WHITE;
}
