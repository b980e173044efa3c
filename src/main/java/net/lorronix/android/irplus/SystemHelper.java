/*
 * Helper for one activity that caches fonts by resource id and colours the system bars from the
 * current theme: the status bar through ViewUtils and the navigation bar directly.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.SparseArray;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * Fonts and system bar colours of an activity.
 */
public class SystemHelper {
    private final Activity activity;
    private final SparseArray<Typeface> typefaces = new SparseArray<>();

    public SystemHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The font resource, loaded once.
     */
    public Typeface getTypeface(int fontRes) {
        // The cache lives as long as the helper. A null result from getFont is stored but read
        // back as missing, so it is loaded again on the next call.
        Typeface typeface = typefaces.get(fontRes);
        if (typeface == null) {
            typeface = ResourcesCompat.getFont(activity, fontRes);
            typefaces.put(fontRes, typeface);
        }
        return typeface;
    }

    public void updateHeader() {
        ViewUtils.applyStatusBarColor(activity);
    }

    public void updateFooter() {
        // The navigation bar colour can only be set from Lollipop on; older versions keep their
        // default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(AppThemeHolder.getInstance().getTheme().primaryColor);
        }
    }
}
