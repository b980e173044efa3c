/*
 * Classifies the running Android build by matching the lowercased Build.DISPLAY against a few
 * known prefixes and substrings, in order, and falls back to "AOSP" when none match.
 */
package net.lorronix.android.irplus;

import android.os.Build;

import java.util.Locale;

/**
 * Names the Android distribution from the build's display id.
 */
public class AospForkDetector {

    public static String getForkName() {
        // Locale.ENGLISH keeps the lowercasing independent of the user's language, so letters such
        // as the Turkish dotless i do not change the comparison.
        String display = Build.DISPLAY.toLowerCase(Locale.ENGLISH);
        if (display.startsWith("lineage")) {
            return "LineageOS";
        }
        if (display.startsWith("cm_") || display.contains("cyanogen")) {
            return "CyanogenMod";
        }
        if (display.contains("miui")) {
            return "MIUI";
        }
        return "AOSP";
    }
}
