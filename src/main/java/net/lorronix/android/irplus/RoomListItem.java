/*
 * Data holder for one row of the rooms drawer: the text to show, the room the row belongs to, its
 * kind, and an icon glyph chosen from that kind.
 */
package net.lorronix.android.irplus;

import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * An entry of the rooms drawer: a room or a device in a room.
 */
public class RoomListItem {
    public String label;
    public String roomName;
    public RoomListItemType type;
    /** Icon glyph shown before the label. */
    public String icon;

    public RoomListItem(String label, String roomName, RoomListItemType type) {
        this.label = label;
        this.roomName = roomName;
        this.type = type;
        // ROOM rows get the rooms icon and DEVICE rows the remote icon; the icon is set only here
        // and does not follow later changes to type.
        this.icon = ViewUtils.toBasicIcon(type == RoomListItemType.ROOM ? Icons.ROOMS : Icons.REMOTE);
    }
}
