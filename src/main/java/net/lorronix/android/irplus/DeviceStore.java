/*
 * Holds one process-wide list of devices that every screen shares through getInstance. Rooms are
 * not stored separately: they are derived from each device's roomName, so listing, renaming and
 * removing a room all scan the device list. Callers change the list through the add, set, remove
 * and swap methods, and getDevices hands out the live list itself.
 */
package net.lorronix.android.irplus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;

/**
 * The one shared list of devices. A device's room is its roomName; "" is the global room.
 */
public class DeviceStore {
    private static final DeviceStore INSTANCE = new DeviceStore();

    private final List<Device> devices = new ArrayList<>();

    public static DeviceStore getInstance() {
        return INSTANCE;
    }

    public void setDevices(List<Device> list) {
        devices.clear();
        devices.addAll(list);
    }

    public List<Device> getDevices() {
        // Returns the live list rather than a copy, so changes made through it are seen by every
        // other user of the store.
        return devices;
    }

    public void addDevice(Device device) {
        devices.add(device);
    }

    public void addDevices(List<Device> list) {
        devices.addAll(list);
    }

    /**
     * Adds the device unless this very device is already held.
     */
    public void putDevice(Device device) {
        // Membership is decided by Device.equals, the way List.contains works.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    public void setDevice(int index, Device device) {
        devices.set(index, device);
    }

    public void removeDevice(Device device) {
        devices.remove(device);
    }

    public void clear() {
        devices.clear();
    }

    /**
     * The first device with that name, or null.
     */
    public Device getDevice(String name) {
        // Scans in list order, so when several devices share a name the later ones are never
        // returned.
        for (Device d : devices) {
            if (d.deviceName.equals(name)) {
                return d;
            }
        }
        return null;
    }

    public List<String> getDeviceNames() {
        List<String> names = new ArrayList<>();
        for (Device d : devices) {
            names.add(d.deviceName);
        }
        return names;
    }

    /**
     * "" first, then every other room of the devices once, in device order.
     */
    public List<String> getRoomNames() {
        List<String> rooms = new ArrayList<>();
        rooms.add("");
        for (Device d : devices) {
            // With devices in the rooms "Kitchen", "" and "Kitchen", the result is ["",
            // "Kitchen"]; the global room is never repeated.
            if (!rooms.contains(d.roomName)) {
                rooms.add(d.roomName);
            }
        }
        return rooms;
    }

    /**
     * The devices of the room; "" gives all devices.
     */
    public List<Device> getRoomDevices(String room) {
        List<Device> result = new ArrayList<>();
        for (Device d : devices) {
            // An empty room name matches every device, not only the devices whose roomName is "".
            if (room.isEmpty() || room.equals(d.roomName)) {
                result.add(d);
            }
        }
        return result;
    }

    /**
     * The room's devices move to the global room.
     */
    public void removeRoom(String room) {
        renameRoom(room, "");
    }

    public void renameRoom(String oldName, String newName) {
        for (Device d : devices) {
            if (d.roomName.equals(oldName)) {
                // Changes the Device objects in place, so every holder of those objects sees the
                // new room at once.
                d.roomName = newName;
            }
        }
    }

    public void swapDevices(Device a, Device b) {
        int i = devices.indexOf(a);
        int j = devices.indexOf(b);
        // Does nothing when either device is missing, because indexOf then gives -1.
        if (i >= 0 && j >= 0) {
            Collections.swap(devices, i, j);
        }
    }
}
