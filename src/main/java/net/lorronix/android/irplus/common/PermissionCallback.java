/*
 * Receives the outcome of a permission request made through PermissionHelper.
 */
package net.lorronix.android.irplus.common;

/**
 * Told how a permission request ended.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
