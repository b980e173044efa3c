package net.lorronix.android.irplus;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.oceco.R;

/**
 * Represents the right side drawer menu.
 */
public class RoomsDrawerMenu
{
	/**
	 * Owner activity of the drawer menu.
	 */
	private MainTabbedActivity activity;

	/**
	 * Room navigation drawer.
	 */
	private DrawerLayout drawer;

	/**
	 * Room navigation drawer entries.
	 */
	private ListView roomList;

	/**
	 * Room navigation on-click-listener.
	 */
	private RoomItemClickListener itemListener;

	/**
	 * Constructor for {@link RoomsDrawerMenu}.
	 * @param activity See {@link RoomsDrawerMenu#activity}
	 */
	public RoomsDrawerMenu(MainTabbedActivity activity)
	{
		this.activity = activity;
		drawer =  activity.findViewById(R.id.main_tabbed_activity_container);
		roomList = (ListView) activity.findViewById(R.id.roomsDrawerListView);

		// application theme
		int dividerColor = AppThemeHolder.getInstance().getTheme().buttonColor;
		roomList.setDivider(new ColorDrawable(dividerColor));
		roomList.setDividerHeight(1);
		roomList.setBackgroundColor(AppThemeHolder.getInstance().getTheme().backgroundColor);
		
		// initiate room menu
		List<String> roomNamesList = activity.deviceStore.getRoomNames();
		List<String> finalRoomNamesList = new ArrayList<>();

		// An empty room name means "no room". Such devices appear under the global entry, not as a
		// room of their own.
		for (String r : roomNamesList)
		{
			if (!r.isEmpty())
				finalRoomNamesList.add(r);
		}
		// Rooms are ordered case-insensitively, so "kitchen" and "Kitchen" sort side by side.
		Collections.sort(finalRoomNamesList, String.CASE_INSENSITIVE_ORDER);

		// This list must not end up empty, because the constructor selects its first label. With
		// no named room the global entry is shown whatever the setting, so it never ends up empty.
		List<RoomListItem> listItemData = new LinkedList<>();
		// no room assigned or global room visible
		boolean showGlobal = (Boolean) activity.getSettings().get("SHOW_GLOBAL_DEVICE_LIST", true);
		// The global entry appears when the setting is on (default true), or when every device has
		// no room.
		if ((roomNamesList.contains("") && roomNamesList.size() == 1) || showGlobal)
		{
			// The global entry's label is the localized string. onItemClick maps that text back to
			// the empty room name.
			listItemData.add(new RoomListItem(activity.getResources().getString(R.string.room_management_global), "", RoomListItemType.ROOM));
			List<Device> devices = activity.deviceStore.getRoomDevices("");
			for (Device d : devices)
			{
				listItemData.add(new RoomListItem(d.deviceName, d.roomName, RoomListItemType.DEVICE));
			}
		}
		for (int i = 0; i < finalRoomNamesList.size(); i++)
		{
			listItemData.add(new RoomListItem(finalRoomNamesList.get(i), "", RoomListItemType.ROOM));
			List<Device> devices = activity.deviceStore.getRoomDevices(finalRoomNamesList.get(i));
			for (Device d : devices)
			{
				listItemData.add(new RoomListItem(d.deviceName, d.roomName, RoomListItemType.DEVICE));
			}
		}

		RoomListAdapter listAdapter = new RoomListAdapter(activity, R.layout.drawer_list_item, listItemData);
		listAdapter.setColors(AppThemeHolder.getInstance().getTheme().iconColor, AppThemeHolder.getInstance().getTheme().textColor);
		roomList.setAdapter(listAdapter);
		roomList.setOnItemClickListener(getItemListener());

		// set shadows
		drawer.setDrawerShadow(R.drawable.navbar_shadow_rtl, Gravity.END);

		// select first item as default; the global entry stands for the empty room name, as in
		// onItemClick
		String firstLabel = listItemData.get(0).label;
		activity.setSelectedRoom(firstLabel.equals(activity.getResources().getString(R.string.room_management_global)) ? "" : firstLabel);
	}

	/**
	 * Returns the click listener of the room list, creating it on first use.
	 * @return {@link #itemListener}.
	 */
	public RoomItemClickListener getItemListener()
	{
		if (itemListener== null)
		{
			itemListener= new RoomItemClickListener(drawer, roomList, this);
		}
		return itemListener;
	}

	/**
	 * Defines the action for every entry in the right Drawer menu
	 */
	private class RoomItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Owner (holder) class.
		 */
		private RoomsDrawerMenu owner;

		/**
		 * Drawer menu.
		 */
		private DrawerLayout drawer;

		/**
		 * List of rooms.
		 */
		private ListView roomList;

		/**
		 * Constructor for {@link RoomItemClickListener}.
		 * @param drawer Initial value for {@link #drawer}.
		 * @param roomList Initial value for {@link #roomList}.
		 * @param owner Initial value for {@link #owner}.
		 */
		public RoomItemClickListener(DrawerLayout drawer, ListView roomList, RoomsDrawerMenu owner)
		{
			this.owner = owner;
			this.drawer = drawer;
			this.roomList = roomList;
		}

		/**
		 * Defines the action for every entry in the right Drawer menu.
		 */
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// The item is read from the adapter, so positions follow listItemData order: each room
			// header followed by its devices.
			RoomListItem itemData = (RoomListItem) roomList.getAdapter().getItem(position);
			// room item was clicked or header text was clicked
			if (itemData.type == RoomListItemType.ROOM)
			{
				// A room whose name equals the global label text is treated as the global room.
				if (itemData.label.trim().equals(activity.getResources().getString(R.string.room_management_global)))
				{
					activity.setSelectedRoom("");
				}
				else
				{
					activity.setSelectedRoom(itemData.label);
				}
				activity.refreshPager();
			}

			// device item was clicked
			if (itemData.type == RoomListItemType.DEVICE)
			{
				// The pager is refreshed only when the room actually changes, then the device's
				// tab is selected by its name.
				if (!activity.getSelectedRoom().equals(itemData.roomName))
				{
					activity.setSelectedRoom(itemData.roomName);
					activity.refreshPager();
				}
				activity.tabLayout.selectTab(itemData.label);
			}

			drawer.closeDrawer(roomList);
		}
	}
}
