/*
 * Shows one device's remote control as a tab page, or an add-device prompt when the store holds no
 * devices. newInstance stores the device in the fragment arguments, and onCreateView reads it back
 * to build the button layout through DeviceLayoutBuilder. Each built button gets a touch listener
 * that starts an IrSendTask on press and cancels the activity's send tasks when the finger leaves
 * or the gesture is cancelled. On release the listener may send once more. The pressed flag and
 * pressTime on the activity's irSender, and the activity's sendTasks, are shared between these
 * touch events and the running tasks.
 */
package net.lorronix.android.irplus;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.DeviceLayoutBuilder;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class RemoteTabFragment extends Fragment
{
	private View.OnTouchListener createTouchListener(final MainTabbedActivity activity, final Device selectedDevice)
	{
		return new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					// pressed and pressTime are set before execute, so they already describe this
					// press when the task starts with the device and the button tag stored under
					// DBUTTON_TRANSFER.
					activity.irSender.pressed = true;
					activity.irSender.pressTime = System.currentTimeMillis();
					IrSendTask fastSendTask = new IrSendTask(activity, activity.irSender);
					activity.sendTasks.addTask(fastSendTask);
					fastSendTask.execute(selectedDevice,view.getTag(R.id.DBUTTON_TRANSFER));
					break;
				case MotionEvent.ACTION_CANCEL:
					activity.irSender.pressed = false;
					activity.sendTasks.cancelTasks();
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging outside the button stops sending, and the later release sends again
					// only if it happens back inside the button.
					if (!ViewUtils.isPointInView(view, event.getRawX(), event.getRawY()))
					{
						activity.irSender.pressed = false;
						activity.sendTasks.cancelTasks();
					}
					break;
				case MotionEvent.ACTION_UP:
					// performClick is called so accessibility services see the tap as a click; the
					// sending itself is done by this listener.
					view.performClick();
					activity.irSender.pressed = false;
					// When the tasks were not repeating, the release counts as a short tap.
					// Running tasks are cancelled, and one more IrSendTask, built with the extra
					// true argument, is sent if the task list is then empty and the finger is
					// still on the button. When they were repeating, the release only stops them.
					if (!activity.sendTasks.isRepeating())
					{
						activity.sendTasks.cancelTasks();
						// send once more only if no task is running
						// and the finger was released inside the button
						if (activity.sendTasks.tasks.size() == 0 && ViewUtils.isPointInView(view, event.getRawX(), event.getRawY()))
						{
							fastSendTask = new IrSendTask(activity, activity.irSender, true);
							activity.sendTasks.addTask(fastSendTask);
							fastSendTask.execute(selectedDevice,view.getTag(R.id.DBUTTON_TRANSFER));
						}
					}
					else
					{
						activity.sendTasks.cancelTasks();
					}
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs after this listener.
				return false;
			}
		};
	}

	/**
	 * newInstance constructor for creating fragment with arguments
	 */
	public static RemoteTabFragment newInstance(Device device)
	{
		Bundle args = new Bundle();
		RemoteTabFragment fragment = new RemoteTabFragment();
		// The device is stored as a Serializable, so onCreateView can read it back from
		// getArguments.
		args.putSerializable(AppNames.EXTRA_DEVICE, device);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View returnView = null;
		MainTabbedActivity activity = (MainTabbedActivity) getActivity();

		// Without an attached activity nothing is inflated, and the method returns null.
		if (activity == null)
		{

		}
		else
		if (activity.deviceStore.getDevices().isEmpty())
		{
			// With no devices at all, the add-device screen replaces the remote layout. Its button
			// calls the same startAddDevice as the left drawer menu.
			returnView = inflater.inflate(R.layout.no_device_layout, container, false);
			returnView.setBackgroundColor(AppThemeHolder.getInstance().getTheme().backgroundColor);

			Button addButton =  returnView.findViewById(R.id.add_device_button);
			ViewUtils.setButtonIcon(addButton, Icons.ADD);
			addButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					activity.mainMenu.startAddDevice();
				}
			});

			// set flavor text/icon on no_device_layout
			LinearLayout flavorInfoPanel = returnView.findViewById(R.id.flavor_info_panel);
			ImageButton flavorInfoImageButton = returnView.findViewById(R.id.flavor_info_panel_infobutton);
			TextView flavorInfoText = returnView.findViewById(R.id.flavor_info_panel_infotext);

			ViewUtils.setIconFromCode(flavorInfoImageButton, Icons.INFO);
			// The flavor panel starts hidden and is shown only when the app name string equals one
			// of the two flavor names; for any other name it stays gone.
			flavorInfoPanel.setVisibility(View.GONE);

			// audio encoder flavor
			if (returnView.getContext().getResources().getString(R.string.app_name).equals(AppNames.AUDIO_APP_NAME))
			{
				ViewUtils.setIconFromCode(flavorInfoImageButton, AppNames.AUDIO_ICON);
				flavorInfoText.setText(getResources().getString(R.string.audio_encoder_mode));
				flavorInfoPanel.setVisibility(View.VISIBLE);
			}

			// network client flavor
			if (returnView.getContext().getResources().getString(R.string.app_name).equals(AppNames.NETWORK_APP_NAME))
			{
				ViewUtils.setIconFromCode(flavorInfoImageButton, AppNames.NETWORK_ICON);
				flavorInfoText.setText(getResources().getString(R.string.network_client_mode));
				flavorInfoPanel.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			returnView = inflater.inflate(R.layout.remote_tab_layout, container, false);
			returnView.setBackgroundColor(AppThemeHolder.getInstance().getTheme().backgroundColor);

			ScrollView buttonScrollView =  returnView.findViewById(R.id.buttonScrollView);
			// The device comes from the arguments set in newInstance, so a fragment built another
			// way has no arguments to read here.
			Device selectedDevice = (Device) getArguments().getSerializable(AppNames.EXTRA_DEVICE);
			if (activity.deviceStore.getDevices() != null)
			{
				// The layout is built with this fragment's touch listener and a null last
				// argument, and only its layout view is added to the scroll view.
				buttonScrollView.addView(DeviceLayoutBuilder.buildButtonLayout(activity, selectedDevice, activity.viewHelper, createTouchListener(activity, selectedDevice), null).layout);
			}
		}

		return returnView;
	}
}
