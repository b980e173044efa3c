/*
 * Builds the left drawer menu of the main activity and turns a tap on one of its entries into an
 * action on that activity. The constructor themes the list and fills a LinkedHashMap of label to
 * icon, whose insertion order becomes the row order. It hands that map to IconLabelAdapter and
 * attaches a MenuItemClickListener created on first use. The listener maps the tapped position to
 * one of the private actions, which start activities or construct dialogs for the activity's
 * selected device, and then closes the drawer.
 */
package net.lorronix.android.irplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.dialog.ExportDialog;
import net.lorronix.android.irplus.dialog.ImportDeviceDialog;
import net.lorronix.android.irplus.dialog.RemoveDeviceDialog;
import net.lorronix.android.irplus.settings.SettingActivity;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.oceco.R;

/**
 * Represents the left side drawer menu.
 */
class MainDrawerMenu
{
	/**
	 * Owner Activity.
	 */
	private MainTabbedActivity activity;

	/**
	 * Drawer menu itself.
	 */
	private DrawerLayout drawer;

	/**
	 * List of menu-items.
	 */
	private ListView menuList;
	
	/**
	 * Listener for the menu items.
	 */
	private MenuItemClickListener itemListener;

	MainDrawerMenu(MainTabbedActivity activity)
	{
		this.activity = activity;
		// This DrawerLayout is the one that gets the start-side shadow below and that the listener
		// closes after each tap.
		drawer = activity.findViewById(R.id.main_tabbed_activity_container);
		menuList = activity.findViewById(R.id.menuDrawerListView);

		// application theme
		int dividerColor = AppThemeHolder.getInstance().getTheme().buttonColor;
		menuList.setDivider(new ColorDrawable(dividerColor));
		// Divider height is given in pixels, so the line stays one pixel thick on any screen
		// density.
		menuList.setDividerHeight(1);
		menuList.setBackgroundColor(AppThemeHolder.getInstance().getTheme().backgroundColor);
		
		// initiate drawer menu list
		Map<String, Integer> menuItemsMap = new LinkedHashMap<>();
		// The order of these puts is the order of the rows, and it must match the position numbers
		// in MenuItemClickListener.onItemClick: add device is 0, remove device is 1, and so on up
		// to info at 9. If two labels resolved to the same string, the later put would only
		// replace the first entry's icon. The list would then lose a row, and every later position
		// would shift by one.
		menuItemsMap.put(activity.getResources().getString(R.string.add_device), Icons.ADD_DEVICE);
		menuItemsMap.put(activity.getResources().getString(R.string.rem_device), Icons.REMOVE_DEVICE);
		menuItemsMap.put(activity.getResources().getString(R.string.edit_label), Icons.EDIT);
		menuItemsMap.put(activity.getResources().getString(R.string.edit_rooms), Icons.ROOMS);
		menuItemsMap.put(activity.getResources().getString(R.string.macros), Icons.MACROS);
		menuItemsMap.put(activity.getResources().getString(R.string.timer), Icons.TIMER);
		menuItemsMap.put(activity.getResources().getString(R.string.import_label), Icons.IMPORT);
		menuItemsMap.put(activity.getResources().getString(R.string.export_label), Icons.EXPORT);
		menuItemsMap.put(activity.getResources().getString(R.string.action_settings), Icons.SETTINGS);
		menuItemsMap.put(activity.getResources().getString(R.string.infotext_header), Icons.INFO);
		
		// icons on the left side of the labels
		IconLabelAdapter menuListAdapter = new IconLabelAdapter(activity, R.layout.drawer_list_item, menuItemsMap, true, 0);
		menuListAdapter.setColors(AppThemeHolder.getInstance().getTheme().iconColor, AppThemeHolder.getInstance().getTheme().textColor);
		this.menuList.setAdapter(menuListAdapter);
		this.menuList.setOnItemClickListener(getItemListener());

		// set shadows
		drawer.setDrawerShadow(R.drawable.navbar_shadow_ltr, Gravity.START);
	}

	private void editLayout()
	{
		// Actions that need a device do nothing when no device is selected, yet the listener still
		// closes the drawer afterwards.
		if (activity.getSelectedDevice()!= null)
		{
			Intent intent = new Intent(activity, EditLayoutActivity.class);
			// EditLayoutActivity receives the selected device through this intent extra, not by
			// reading it from this activity.
			intent.putExtra("DEVICE_TO_EDIT", activity.getSelectedDevice());
			activity.startActivity(intent);
		}
	}

	private void showRemoveDevice()
	{
		if (activity.getSelectedDevice()!= null)
		{
			// Only the dialog is constructed here; no reference to it is kept.
			new RemoveDeviceDialog(activity);
		}
	}

	private void importConfig()
	{
		new ImportDeviceDialog(activity);
	}

	private void exportConfig()
	{
		if (activity.getSelectedDevice()!= null)
		{
			// The export dialog gets both the selected device and the full device list from the
			// activity's device store.
			new ExportDialog(activity, activity.getSelectedDevice(), activity.deviceStore.getDevices());
		}
	}

	private void openRooms()
	{
		// Rooms, macros and timers open without extras, but still only when a device is selected.
		if (activity.getSelectedDevice()!= null)
		{
			Intent intent = new Intent(activity, RoomsActivity.class);
			activity.startActivity(intent);
		}
	}

	private void openMacros()
	{
		if (activity.getSelectedDevice()!= null)
		{
			Intent intent = new Intent(activity, MacroActivity.class);
			activity.startActivity(intent);
		}
	}

	private void openTimers()
	{
		if (activity.getSelectedDevice()!= null)
		{
			Intent intent = new Intent(activity, TimerActivity.class);
			activity.startActivity(intent);
		}
	}

	private void openSettings()
	{
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
	}

	private void openAbout()
	{
		Intent aboutIntent = new Intent(activity, AboutActivity.class);
		activity.startActivity(aboutIntent);
	}

	private void openDebug()
	{
		Intent debugIntent = new Intent(activity, DebugActivity.class);
		activity.startActivity(debugIntent);
	}

	/**
	 * The listener is created on the first call and reused afterwards, so every caller shares one
	 * instance.
	 */
	private MenuItemClickListener getItemListener()
	{
		if (itemListener== null)
		{
			itemListener= new MenuItemClickListener(drawer, menuList, this);
		}
		return itemListener;
	}

	/**
	 * Starts the AddDeviceActivity for a result, passing the current result data and the selected room.
	 */
	void startAddDevice()
	{
		// The extras carry the activity's last filter text, the two stored list positions and the
		// currently selected room into the add screen. The result comes back to the activity under
		// request code REQUEST_ADD_DEVICE.
		Intent openAddDevice = new Intent(activity, AddDeviceActivity.class);
		openAddDevice.putExtra(AppNames.EXTRA_FILTER_TEXT, activity.resultText);
		openAddDevice.putExtra(AppNames.EXTRA_MANUFACTURER_POSITION, activity.resultFirstIndex);
		openAddDevice.putExtra(AppNames.EXTRA_DEVICE_POSITION, activity.resultSecondIndex);
		openAddDevice.putExtra(AppNames.EXTRA_ROOM_NAME, activity.getSelectedRoom());
		activity.startActivityForResult(openAddDevice, AppNames.REQUEST_ADD_DEVICE);
	}

	/***
	 * Defines the action for every entry in the left Drawer menu.
	 */
	private class MenuItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Owner Activity.
		 */
		private MainDrawerMenu owner;

		/**
		 * Drawer menu.
		 */
		private DrawerLayout drawer;

		/**
		 * Menu list in the drawer menu.
		 */
		private ListView menuList;

		/**
		 * Constructor for the {@link MenuItemClickListener}.
		 * @param drawer See {@link #drawer}.
		 * @param menuList See {@link #menuList}.
		 * @param owner See {@link #owner}.
		 */
		MenuItemClickListener(DrawerLayout drawer, ListView menuList, MainDrawerMenu owner)
		{
			this.owner = owner;
			this.drawer = drawer;
			this.menuList = menuList;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// Each position is tested on its own, but at most one test matches a given tap.
			// Positions 0 to 9 follow the order of the puts in the constructor.
			if (position == 0)
				owner.startAddDevice();
			if (position == 1)
				owner.showRemoveDevice();
			if (position == 2)
				owner.editLayout();
			if (position == 3)
				owner.openRooms();
			if (position == 4)
				owner.openMacros();
			if (position == 5)
				owner.openTimers();
			if (position == 6)
				owner.importConfig();
			if (position == 7)
				owner.exportConfig();
			if (position == 8)
				owner.openSettings();
			if (position == 9)
				owner.openAbout();
			if (position == 10)
				owner.openDebug();

			// The drawer closes after every tap, including taps whose action did nothing because
			// no device was selected.
			drawer.closeDrawer(menuList);
		}
	}
}
