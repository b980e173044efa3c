/*
 * Dark theme preset that sets its name, three style resources and twelve colors on BaseTheme. Each
 * color is a full-alpha ARGB value.
 */
package net.lorronix.android.irplus.theme.preset;

import android.graphics.Color;

import net.lorronix.android.irplus.theme.BaseTheme;
import net.lorronix.android.oceco.R;

public class DarkTheme extends BaseTheme {

    public DarkTheme() {
        this.name = "Dark";
        this.styleRes = R.style.Dark;
        this.noActionBarStyleRes = R.style.DarkNoActionBar;
        this.dialogStyleRes = R.style.DarkDialog;

        primaryColor = 0xff212121;
        statusBarColor = Color.WHITE;
        accentColor = Color.WHITE;
        textColor = Color.WHITE;
        // The highlight and selected colors share one value, as do the button and background
        // colors.
        highlightColor = 0xff0094b0;
        buttonColor = 0xff424242;
        buttonTextColor = Color.WHITE;
        iconColor = Color.WHITE;
        selectedColor = 0xff0094b0;
        backgroundColor = 0xff424242;
        windowBackgroundColor = Color.BLACK;
        labelColor = Color.WHITE;
    }
}
