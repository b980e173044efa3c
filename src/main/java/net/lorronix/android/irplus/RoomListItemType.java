/*
 * Tells room rows apart from device rows in the rooms drawer.
 */
package net.lorronix.android.irplus;

/**
 * Kind of an entry of the rooms drawer.
 */
public enum RoomListItemType {
    ROOM, DEVICE
}
