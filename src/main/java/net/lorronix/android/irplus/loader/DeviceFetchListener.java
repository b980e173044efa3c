/*
 * Called by DeviceDownloadTask on the UI thread; the returned device is not used there.
 */
package net.lorronix.android.irplus.loader;

import net.lorronix.android.irplus.entities.Device;

/**
 * Gets the device that a DeviceDownloadTask fetched (null when it failed).
 */
public interface DeviceFetchListener {
    Device onDeviceFetched(Device device);
}
