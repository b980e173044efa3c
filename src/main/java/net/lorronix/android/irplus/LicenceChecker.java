/*
 * Checks licence keys and saves them through DeviceLoader under LICENCE_KEY, in the form
 * key|androidId that IdChecker later splits apart.
 */
package net.lorronix.android.irplus;

import net.lorronix.android.irplus.loader.DeviceLoader;

/**
 * Licence keys. isValidKey stands in for the maker's key check, which is not part of this code:
 * it refuses every key.
 */
public class LicenceChecker {
    private final DeviceLoader loader;

    public LicenceChecker(DeviceLoader loader) {
        this.loader = loader;
    }

    public boolean isValidKey(String key) {
        return false;
    }

    /**
     * Stores the key for this device as "key|androidId".
     */
    public void storeKey(String key, String androidId) {
        loader.save(key + "|" + androidId, DeviceLoader.LICENCE_KEY);
    }
}
