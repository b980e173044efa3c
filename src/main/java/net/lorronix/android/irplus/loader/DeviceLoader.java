/*
 * Keeps app data in three forms. Named objects are serialized into key.ser files in the app's
 * files directory. Device files are parsed through InfraredCodeFormatter from any stream, and the
 * asset database is listed with AssetManager. The device-list, settings, disclaimer and licence
 * helpers are thin wrappers over save and loadObject with fixed keys. readDevice is the single
 * parse point used for files, assets and downloads alike.
 */
package net.lorronix.android.irplus.loader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.lorronix.android.irplus.entities.Device;

/**
 * All storage of the app: the device list, the settings and named objects as serialized files in
 * the app's own storage, device files, the assets and the local device database
 * (assets/devices/MANUFACTURER/DEVICE.xml).
 */
public class DeviceLoader {
    public static final String DEVICES_KEY = "devices";
    public static final String SETTINGS_KEY = "settings";
    public static final String LICENCE_KEY = "licence";
    private static final String DISCLAIMER_KEY = "disclaimer_accepted";
    private static final String DATABASE = "devices";

    private final Context context;

    public DeviceLoader(Context context) {
        // Holding only the application context lets a loader outlive the activity that created it.
        this.context = context.getApplicationContext();
    }

    private File objectFile(String key) {
        return new File(context.getFilesDir(), key + ".ser");
    }

    /**
     * Writes the object under the key; a failure leaves the old value.
     */
    public void save(Object object, String key) {
        // Errors are only printed; the caller is not told whether saving worked.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under the key, or null when there is none or it cannot be read.
     */
    public Object loadObject(String key) {
        File file = objectFile(key);
        if (!file.exists()) {
            return null;
        }
        // A missing class and a corrupt file both give null, the same as having no file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void deleteObject(String key) {
        objectFile(key).delete();
    }

    @SuppressWarnings("unchecked")
    public List<Device> loadDevices() {
        Object devices = loadObject(DEVICES_KEY);
        // Nothing stored, or nothing readable, yields a fresh empty list, so callers can always
        // add to the result.
        return devices == null ? new ArrayList<>() : (List<Device>) devices;
    }

    public void saveDevices(List<Device> devices) {
        // Copying into an ArrayList makes the stored object serializable whatever kind of list the
        // caller passed.
        save(new ArrayList<>(devices), DEVICES_KEY);
    }

    public void saveSettings(Map<String, Object> settings) {
        save(settings, SETTINGS_KEY);
    }

    public boolean isDisclaimerAccepted() {
        // Only a stored Boolean true counts; a missing or unreadable file means not accepted.
        return Boolean.TRUE.equals(loadObject(DISCLAIMER_KEY));
    }

    public void setDisclaimerAccepted(boolean accepted) {
        save(accepted, DISCLAIMER_KEY);
    }

    /**
     * The licence stored by LicenceChecker.storeKey, or null.
     */
    public String getStoredId() {
        // The cast throws ClassCastException if something other than a String was stored under
        // this key.
        return (String) loadObject(LICENCE_KEY);
    }

    /**
     * Parses a device file (see InfraredCodeFormatter); null when it is not one.
     */
    public Device readDevice(InputStream in) {
        try {
            // Any parse exception becomes null, and the finally block closes the stream either
            // way, so callers hand the stream over.
            return InfraredCodeFormatter.fromXml(in);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Device loadDevice(File file) {
        try {
            // Opening the file is the only source of IOException here; readDevice closes the
            // stream.
            return readDevice(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Every device file of the directory, in name order; files that are no device are skipped.
     */
    public List<Device> loadDevices(String directory) {
        List<Device> devices = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, which gives an empty
        // list.
        File[] files = new File(directory).listFiles(File::isFile);
        if (files != null) {
            // Files are sorted by pathname, so device order follows file names.
            Arrays.sort(files);
            for (File file : files) {
                Device device = loadDevice(file);
                if (device != null) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    /**
     * Where exported device files go; created when missing.
     */
    public String getDevicesDirectory() {
        File dir = new File(context.getExternalFilesDir(null), DATABASE);
        // The result of mkdirs is ignored, so an existing directory is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public byte[] readAsset(String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read reports end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private Set<String> listAssets(String path) {
        Set<String> names = new TreeSet<>();
        // A missing or unlistable path gives an empty set. The TreeSet sorts the names and merges
        // duplicates produced by the split.
        try {
            // Robolectric lists a folder's nested files by their path: keep the child's name.
            for (String name : context.getAssets().list(path)) {
                // e.g. "Sony/TV.xml" is kept as "Sony".
                names.add(name.split("/")[0]);
            }
        } catch (IOException ignored) {
        }
        return names;
    }

    public Set<String> getManufacturers() {
        return listAssets(DATABASE);
    }

    public Set<String> getDeviceNames(String manufacturer) {
        Set<String> names = new TreeSet<>();
        for (String file : listAssets(DATABASE + "/" + manufacturer)) {
            // Only a trailing .xml is stripped; other files keep their full name.
            names.add(file.replaceFirst("\\.xml$", ""));
        }
        return names;
    }

    public Device getDevice(String manufacturer, String name) throws IOException {
        // Opens the path rebuilt from the names getDeviceNames lists. A missing asset throws
        // IOException from open, while an unparsable one gives null.
        return readDevice(context.getAssets().open(DATABASE + "/" + manufacturer + "/" + name + ".xml"));
    }
}
