/*
 * Splits a stored licence string of the form key|androidId, checks that it ends with this device's
 * id, and passes the key part to LicenceChecker.isValidKey.
 */
package net.lorronix.android.irplus;

import net.lorronix.android.irplus.loader.DeviceLoader;

/**
 * Tells whether a stored licence belongs to this device and holds a valid key.
 */
public class IdChecker {
    private final DeviceLoader loader;

    public IdChecker(DeviceLoader loader) {
        this.loader = loader;
    }

    public boolean isValid(String storedId, String androidId) {
        if (storedId == null || androidId == null || !storedId.endsWith("|" + androidId)) {
            return false;
        }
        // For "ABC|42" and androidId "42", the key length is 6 - 2 - 1 = 3, which gives "ABC".
        return new LicenceChecker(loader).isValidKey(storedId.substring(0, storedId.length() - androidId.length() - 1));
    }
}
