/*
 * Light theme preset that sets its name, style resources and twelve colors on BaseTheme.
 * BlueBayeuxTheme and SeoulTheme extend it and then override these values.
 */
package net.lorronix.android.irplus.theme.preset;

import android.graphics.Color;

import net.lorronix.android.irplus.theme.BaseTheme;
import net.lorronix.android.oceco.R;

public class LightTheme extends BaseTheme {

    public LightTheme() {
        this.name = "Light";
        this.styleRes = R.style.Light;
        this.noActionBarStyleRes = R.style.LightNoActionBar;
        this.dialogStyleRes = R.style.LightDialog;

        primaryColor = 0xff616161;
        statusBarColor = Color.BLACK;
        accentColor = Color.BLACK;
        textColor = Color.BLACK;
        // The highlight and selected colors use the same value.
        highlightColor = 0xff0094b0;
        buttonColor = 0xff9e9e9e;
        buttonTextColor = Color.BLACK;
        iconColor = Color.BLACK;
        selectedColor = 0xff0094b0;
        backgroundColor = Color.WHITE;
        windowBackgroundColor = Color.WHITE;
        labelColor = Color.BLACK;
    }
}
