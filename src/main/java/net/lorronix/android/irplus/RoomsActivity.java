/*
 * Edits rooms and room membership. Each room, and the global room with an empty name, is drawn as
 * a themed panel with its devices. The user can add, rename, delete and collapse rooms, toggle
 * showing the global list, and drag devices between rooms or onto each other. refreshRoomList
 * rebuilds every panel from deviceStore's rooms plus rooms created here. Each edit changes
 * deviceStore or the local maps and then rebuilds the list. Text entry returns through
 * onDialogResult. OK writes settings and devices through deviceFiles; any other menu item reloads
 * devices from deviceFiles.
 */
package net.lorronix.android.irplus;

import android.os.Bundle;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.dialog.ResultListener;
import net.lorronix.android.irplus.dialog.TextInputDialog;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.util.NumberParser;
import net.lorronix.android.oceco.R;

public class RoomsActivity extends BaseActivity implements ResultListener {
    /**
     * Rooms created on this screen, which may have no devices yet; names that deviceStore already
     * reports are dropped from it in refreshRoomList.
     */
    private List<String> roomNames = new ArrayList<String>();
    /**
     * Maps a room name to "MAX" (expanded) or "MIN" (collapsed); a room with no entry gets "MAX"
     * when its panel is first built.
     */
    private Map<String, String> roomVisibility = new HashMap<String, String>();
    /**
     * Written to the settings only when OK is chosen.
     */
    private boolean showGlobalList = true;

    private static int cornerRadius = 4;

    public void refreshRoomList() {
        LinearLayout roomListView = ((LinearLayout) findViewById(R.id.manage_rooms_reorder_panel));
        roomListView.removeAllViews();

        List<String> allRooms = new ArrayList<String>();
        allRooms.addAll(deviceStore.getRoomNames());

        // removeAll permanently drops local names the store now knows, and the remaining ones are
        // appended. Example: store ["", "Kitchen"] with roomNames ["Kitchen", "Attic"] leaves
        // roomNames ["Attic"] and allRooms ["", "Kitchen", "Attic"].
        roomNames.removeAll(allRooms);
        allRooms.addAll(roomNames);

        // The empty global room name sorts ahead of every other name.
        Collections.sort(allRooms, String.CASE_INSENSITIVE_ORDER);

        for (final String roomName : allRooms) {
            // General layout
            LinearLayout roomLayoutInner = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, ViewUtils.dpToPx(10));
            roomLayoutInner.setLayoutParams(params);
            roomLayoutInner.setOrientation(LinearLayout.VERTICAL);
            roomLayoutInner.setGravity(Gravity.CENTER);
            // Drop handlers read the room name from this tag to find the target room.
            roomLayoutInner.setTag(roomName);

            ViewUtils.setRoundedBackground(roomLayoutInner, AppThemeHolder.getInstance().getTheme().primaryColor, cornerRadius);

            //Header panel
            LinearLayout innerRoomButtonPanel = new LinearLayout(getApplicationContext());
            innerRoomButtonPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            innerRoomButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
            innerRoomButtonPanel.setGravity(Gravity.CENTER);

            // An empty name is the global room, titled from a string resource.
            String roomTitle = roomName.isEmpty() ? getResources().getString(R.string.room_management_global) : roomName;

            innerRoomButtonPanel.setTag(roomName);

            //Devices
            Button roomTitleButton = (Button) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
            roomTitleButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            roomTitleButton.setText(NumberParser.truncate(roomTitle, 20));
            roomLayoutInner.addView(roomTitleButton);

            //Toggle global room visibility
            ImageButton globalVisibilityButton = (ImageButton) getLayoutInflater().inflate(R.layout.themed_imagebutton, null);

            // Every panel builds this button, but it stays visible only on the global room's
            // panel; its tag records the current state.
            if (showGlobalList) {
                globalVisibilityButton.setTag("VISIBLE");
                ViewUtils.setIconFromCode(globalVisibilityButton, Icons.VISIBLE);
            } else {
                globalVisibilityButton.setTag("HIDDEN");
                ViewUtils.setIconFromCode(globalVisibilityButton, Icons.HIDDEN);
            }

            globalVisibilityButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            globalVisibilityButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ImageButton button = ((ImageButton) v);
                    // Only flips showGlobalList and the icon; the list is not rebuilt.
                    if (button.getTag().equals("VISIBLE")) {
                        button.setTag("HIDDEN");
                        showGlobalList = false;
                        ViewUtils.setIconFromCode(button, Icons.HIDDEN);
                    } else {
                        button.setTag("VISIBLE");
                        showGlobalList = true;
                        ViewUtils.setIconFromCode(button, Icons.VISIBLE);
                    }
                }
            });

            if (!roomName.isEmpty()) {
                globalVisibilityButton.setVisibility(View.GONE);
            }


            innerRoomButtonPanel.addView(globalVisibilityButton);

            //Delete room
            ImageButton deleteButton = (ImageButton) getLayoutInflater().inflate(R.layout.themed_imagebutton, null);
            ViewUtils.setIconFromCode(deleteButton, Icons.DELETE);

            deleteButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room name comes from the button's tag, set below, rather than from the
                    // loop variable.
                    String roomName = (String) v.getTag();
                    deviceStore.removeRoom(roomName);
                    roomNames.remove(roomName);
                    roomVisibility.remove(roomName);
                    refreshRoomList();
                }
            });

            deleteButton.setTag(roomName);

            // The global room cannot be deleted or renamed; these buttons are hidden for it.
            if (roomName.isEmpty()) {
                deleteButton.setVisibility(View.GONE);
            }

            innerRoomButtonPanel.addView(deleteButton);

            //Rename room
            ImageButton editButton = (ImageButton) getLayoutInflater().inflate(R.layout.themed_imagebutton, null);
            ViewUtils.setIconFromCode(editButton, Icons.EDIT);

            editButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog kind and the current room name; onDialogResult reads them back as
                    // data[0] and data[1].
                    String[] userData = {AppNames.DIALOG_RENAME_ROOM, (String) v.getTag()};

                    new TextInputDialog(RoomsActivity.this, userData, "Rename", RoomsActivity.this.getResources().getString(R.string.edit_label_hint));

                    // The list is rebuilt here and again in onDialogResult when the new name
                    // arrives.
                    refreshRoomList();
                }
            });

            editButton.setTag(roomName);

            if (roomName.isEmpty()) {
                editButton.setVisibility(View.GONE);
            }

            innerRoomButtonPanel.addView(editButton);

            //Expand room button
            ImageButton expandButton = (ImageButton) getLayoutInflater().inflate(R.layout.themed_imagebutton, null);
            ViewUtils.setIconFromCode(expandButton, Icons.EXPANDED);

            // The icon follows the saved state; a room without an entry is recorded as expanded.
            if (roomVisibility.get(roomName) != null) {
                if (roomVisibility.get(roomName).equals("MAX")) {
                    ViewUtils.setIconFromCode(expandButton, Icons.EXPANDED);
                } else {
                    ViewUtils.setIconFromCode(expandButton, Icons.COLLAPSED);
                }

            } else {
                roomVisibility.put(roomName, "MAX");
            }

            expandButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton vButton = (ImageButton) v;

                    // Reads the captured loop variable's entry, which exists because it was filled
                    // in while the panel was built.
                    if (roomVisibility.get(roomName).equals("MIN")) {

                        roomVisibility.put(roomName, "MAX");
                        ViewUtils.setIconFromCode(vButton, Icons.EXPANDED);

                    } else {
                        roomVisibility.put(roomName, "MIN");
                        ViewUtils.setIconFromCode(vButton, Icons.COLLAPSED);
                    }

                    refreshRoomList();
                }
            });

            innerRoomButtonPanel.addView(expandButton);

            // Enable dragging
            roomLayoutInner.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {

                    // Obtain local drag object (the dragged button)
                    View currentDragObject = (View) event.getLocalState();

                    // Device buttons are added directly to this panel, so a button dragged over
                    // its own panel does not highlight it.
                    boolean sameParent = v.equals(currentDragObject.getParent());

                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            break;

                        case DragEvent.ACTION_DRAG_ENTERED:
                            if (!sameParent) {
                                ViewUtils.setRoundedBackground(v, AppThemeHolder.getInstance().getTheme().highlightColor, cornerRadius);
                            }
                            break;

                        case DragEvent.ACTION_DRAG_EXITED:
                            if (!sameParent) {
                                ViewUtils.setRoundedBackground(v, AppThemeHolder.getInstance().getTheme().primaryColor, cornerRadius);
                            }
                            break;

                        case DragEvent.ACTION_DROP:
                            // Dropped, reassign the button
                            String dropTarget = (String) v.getTag();
                            Device dropObject = (Device) currentDragObject.getTag();

                            // Remove device from previous room and reassign the device
                            deviceStore.removeDevice(dropObject);
                            dropObject.roomName = dropTarget;
                            deviceStore.addDevice(dropObject);

                            ViewUtils.setRoundedBackground(v, AppThemeHolder.getInstance().getTheme().primaryColor, cornerRadius);

                            refreshRoomList();

                            break;

                        case DragEvent.ACTION_DRAG_ENDED:
                            break;
                        default:
                            break;
                    }

                    // Returning true for each event, including ACTION_DRAG_STARTED, keeps the
                    // panel receiving the rest of the drag.
                    return true;
                }
            });

            roomLayoutInner.addView(innerRoomButtonPanel);

            // Add devices of current room
            for (final Device device : deviceStore.getRoomDevices(roomName)) {

                Button deviceButton = (Button) getLayoutInflater().inflate(R.layout.themed_button, null);

                // A collapsed room keeps its device buttons but sets them GONE, so the panel
                // header still shows.
                if (roomVisibility.get(roomName) != null) {
                    if (roomVisibility.get(roomName).equals("MIN")) {
                        deviceButton.setVisibility(View.GONE);
                    } else {
                        deviceButton.setVisibility(View.VISIBLE);
                    }
                }

                // Both drop handlers read the dragged and target devices from this tag.
                deviceButton.setTag(device);

                // Declare drag listener
                ViewUtils.setDragEnabled(deviceButton, false);
                deviceButton.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent event) {

                        // Obtain local drag object
                        View currentDragObject = (View) event.getLocalState();

                        switch (event.getAction()) {

                            case DragEvent.ACTION_DROP:
                                // Dropped, reassign the button
                                if ((currentDragObject == null) || (v == null)) {
                                    break;
                                }

                                Device dropTarget = (Device) v.getTag();
                                Device dropObject = (Device) currentDragObject.getTag();

                                // Two buttons in the same panel swap places in deviceStore; a drop
                                // on a button in another panel moves the dragged device into that
                                // room.
                                boolean sameParent = v.getParent().equals(currentDragObject.getParent());

                                // Same parent and ids
                                if (sameParent) {
                                    if ((dropTarget != null) && (dropObject != null)) {
                                        // Switch devices
                                        deviceStore.swapDevices(dropTarget, dropObject);
                                    }
                                }

                                // Different room
                                if (!sameParent) {
                                    // Get the tag from the room view
                                    String roomName = (String) ((LinearLayout) v.getParent()).getTag();

                                    Device device = (Device) currentDragObject.getTag();
                                    // Remove device from previous room and reassign the device
                                    deviceStore.removeDevice(device);
                                    device.roomName = roomName;
                                    deviceStore.addDevice(device);
                                }

                                refreshRoomList();
                                break;
                        }

                        return true;
                    }
                });

                // The device name is truncated before it is shown with its icon.
                ViewUtils.setTextWithIcon(this, NumberParser.truncate(device.deviceName, 25), deviceButton);
                roomLayoutInner.addView(deviceButton);
            }


            roomListView.addView(roomLayoutInner);
        }
    }

    @Override
    public void onDialogResult(Object input, Object userData) {
        // input is the entered text. userData is the array handed to the dialog: [0] is the
        // dialog kind and [1] the old room name, which is null for an add.
        String newRoomName = (String) input;
        String[] data = (String[]) userData;
        // Null when the dialog was opened to add a room.
        String oldRoomName = data[1];

        if (data[0].equals(AppNames.DIALOG_ADD_ROOM)) {
            // Blank input and names already added are ignored. New room names are trimmed before
            // they are added.
            if (!newRoomName.trim().isEmpty() && !roomNames.contains(newRoomName.trim())) {
                roomNames.add(newRoomName.trim());
                refreshRoomList();
            }
        }

        if (data[0].equals(AppNames.DIALOG_RENAME_ROOM)) {
            if (!newRoomName.trim().isEmpty()) {
                // The rename goes to deviceStore and to the local list, so a room without devices
                // is renamed too. Example: roomNames ["Attic"] renamed to "Loft" becomes ["Loft"].
                deviceStore.renameRoom(oldRoomName, newRoomName.trim());
                Collections.replaceAll(roomNames, oldRoomName, newRoomName.trim());
                refreshRoomList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String houseTitle = getResources().getString(R.string.edit_rooms);
        setTitle(houseTitle);

        setContentView(R.layout.manage_rooms_layout);

        // Read before the first rebuild, because refreshRoomList picks the global button's icon
        // from it.
        showGlobalList = (Boolean) AppSettings.getInstance(this).get("SHOW_GLOBAL_DEVICE_LIST", true);

        refreshRoomList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_ok_add, menu);

        ViewUtils.setMenuIcons(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_add:
                // userData[1] stays null, marking an add in onDialogResult.
                String[] userData = new String[2];
                userData[0] = AppNames.DIALOG_ADD_ROOM;


                new TextInputDialog(this, userData, getResources().getString(R.string.edit_button_new_btn), getResources().getString(R.string.edit_label_hint));
                break;

            case R.id.action_bar_ok:

                // The flag is stored before the settings values are written through deviceFiles
                // together with the devices.
                AppSettings.getInstance(this).put("SHOW_GLOBAL_DEVICE_LIST", showGlobalList);

                deviceFiles.saveSettings(settings.getValues());
                deviceFiles.saveDevices(deviceStore.getDevices());

                // Makes the main screen's updateViewState rebuild its rooms menu and pages.
                AppSettings.getInstance(this).setDevicesChanged(true);

                super.onBackPressed();
                break;

            default:
                // Any other item reloads the saved devices, dropping unsaved moves and renames,
                // and still marks the device list as changed.
                deviceStore.setDevices(deviceFiles.loadDevices());

                AppSettings.getInstance(this).setDevicesChanged(true);

                return super.onOptionsItemSelected(item);

        }

        return true;
    }
}
