/*
 * Theme preset built on LightTheme. The implicit super constructor runs first, and then every
 * color LightTheme sets is replaced here, along with the name and style resources.
 */
package net.lorronix.android.irplus.theme.preset;

import android.graphics.Color;

import net.lorronix.android.oceco.R;

public class BlueBayeuxTheme extends LightTheme {

    public BlueBayeuxTheme() {
        this.name = "Blue Bayeux";
        this.styleRes = R.style.BlueBayeux;
        this.noActionBarStyleRes = R.style.BlueBayeuxNoActionBar;
        this.dialogStyleRes = R.style.BlueBayeuxDialog;

        textColor = Color.WHITE;
        highlightColor = Color.WHITE;
        buttonColor = 0xff465879;
        primaryColor = 0xff3f4f6d;
        statusBarColor = Color.BLACK;
        // The accent, icon, selected and label colors copy buttonColor, so they must be assigned
        // after it.
        accentColor = buttonColor;
        buttonTextColor = Color.BLACK;
        iconColor = accentColor;
        selectedColor = accentColor;
        backgroundColor = Color.WHITE;
        windowBackgroundColor = Color.TRANSPARENT;
        labelColor = accentColor;
    }
}
