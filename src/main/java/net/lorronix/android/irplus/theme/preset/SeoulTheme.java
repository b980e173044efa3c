/*
 * Theme preset built on LightTheme. After the implicit super constructor runs, it replaces the
 * name, style resources and every color LightTheme sets.
 */
package net.lorronix.android.irplus.theme.preset;

import android.graphics.Color;

import net.lorronix.android.oceco.R;

public class SeoulTheme extends LightTheme {

    public SeoulTheme() {
        this.name = "Seoul";
        this.styleRes = R.style.Seoul;
        this.noActionBarStyleRes = R.style.SeoulNoActionBar;
        this.dialogStyleRes = R.style.SeoulDialog;

        textColor = Color.WHITE;
        highlightColor = Color.WHITE;
        buttonColor = 0xff3983c0;
        // The primary, status bar, accent, background and label colors all copy buttonColor, so
        // they must be assigned after it.
        primaryColor = buttonColor;
        statusBarColor = buttonColor;
        accentColor = buttonColor;
        buttonTextColor = Color.WHITE;
        iconColor = Color.WHITE;
        selectedColor = Color.WHITE;
        backgroundColor = buttonColor;
        windowBackgroundColor = Color.TRANSPARENT;
        labelColor = buttonColor;
    }
}
