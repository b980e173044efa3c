/*
 * Matrix theme preset that uses two chained assignments. They give seven colors one value and
 * three colors black.
 */
package net.lorronix.android.irplus.theme.preset;

import android.graphics.Color;

import net.lorronix.android.irplus.theme.BaseTheme;
import net.lorronix.android.oceco.R;

public class MatrixTheme extends BaseTheme {

    public MatrixTheme() {
        this.name = "Matrix";
        this.styleRes = R.style.Matrix;
        this.noActionBarStyleRes = R.style.MatrixNoActionBar;
        this.dialogStyleRes = R.style.MatrixDialog;

        // The primary and label colors are not set here, so they keep whatever values BaseTheme
        // gives them.
        accentColor = statusBarColor = textColor = highlightColor = buttonTextColor = iconColor = selectedColor = 0xff1ec503;
        buttonColor = backgroundColor = windowBackgroundColor = Color.BLACK;
    }
}
