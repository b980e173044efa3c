/*
 * Reads the app's own PackageInfo for its version name and code; a failed lookup gives "" or 0.
 */
package net.lorronix.android.irplus.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version information of the installed app.
 */
public class AppInfo {

    /**
     * @return the version name, "" if it or the package is not found
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the version code, 0 if the package is not found
     */
    @SuppressWarnings("deprecation")
    public static int getBuildNumber(Context context) {
        // versionCode is deprecated from API 28 in favour of getLongVersionCode; the int field is
        // read here, hence the suppressed warning.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
