package net.lorronix.android.irplus;

/**
 * Switches for features that a build may leave out.
 */
public class FeatureFlags {
    /** The learn screen is reachable from the add screen. */
    public static boolean learningEnabled = true;
}
