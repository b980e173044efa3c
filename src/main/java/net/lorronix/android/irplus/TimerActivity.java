/*
 * Lets the user build a list of timed button presses and schedule them as alarms. onCreate creates
 * a TimerManager over the inherited device files and store, lists its timers, and opens the time
 * picker at once when there are none. Picking a time stores hour and minute in fields and opens
 * the button chooser. Choosing a device and button then adds a TimerEntry with those values and
 * redraws the list. The OK action schedules the alarms and saves the timers before leaving, while
 * each entry's delete button cancels its alarm and removes the entry at once.
 */
package net.lorronix.android.irplus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.dialog.ButtonChooseDialog;
import net.lorronix.android.irplus.dialog.ResultListener;
import net.lorronix.android.irplus.dialog.TimePickerDialog;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.timer.TimerEntry;
import net.lorronix.android.irplus.timer.TimerManager;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class TimerActivity extends BaseActivity implements ResultListener
{
	/**
	 * These fields hold the picked time between the two dialog results, so they only mean
	 * something after a timePickerResult has arrived.
	 */
	int hour, minute;
	/**
	 * The chooser is created once in onCreate and reused for every added timer.
	 */
	ButtonChooseDialog chooser;
	
	private void showTimePicker()
	{
		TimePickerDialog timePicker = new TimePickerDialog();
		// This activity is the picker's listener, so the picked time comes back through
		// onDialogResult.
		timePicker.setListener(this);
		timePicker.show(getSupportFragmentManager(), "timePicker");
	}
	
	
	private TimerManager timerManager;

	public void refreshTimerList()
	{
		LinearLayout timerContainer = (LinearLayout) findViewById(R.id.timer_container);
		// The list is rebuilt from scratch on each call, so after any add or delete it matches
		// timerManager.timers.
		timerContainer.removeAllViews();

		for (final TimerEntry individualTimer : timerManager.timers)
		{
			LinearLayout timerLayout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only the bottom margin is changed, to 10 dp, to space the entries apart.
			params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, ViewUtils.dpToPx(10));
			timerLayout.setLayoutParams(params);
			timerLayout.setOrientation(LinearLayout.VERTICAL);
			timerLayout.setGravity(Gravity.CENTER);
            ViewUtils.setRoundedBackground(timerLayout,AppThemeHolder.getInstance().getTheme().primaryColor,4);
			

			LinearLayout timeLayout = new LinearLayout(getApplicationContext());
			timeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			timeLayout.setOrientation(LinearLayout.HORIZONTAL);
			timeLayout.setGravity(Gravity.CENTER);

			// The button is inflated without a parent, so its layout params are set explicitly on
			// the next line.
			Button timeButton = (Button) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
			timeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Hour and minute are zero padded with a fixed locale, so 7 and 5 give 07:05, placed
			// after an icon glyph from the font set below.
			String timeString = "\uf017 " + String.format(Locale.US, "%02d", individualTimer.hour) + ":" + String.format(Locale.US, "%02d", individualTimer.minute);
			timeButton.setText(timeString);
			timeButton.setTypeface(ResourcesCompat.getFont(this, R.font.fontawesome));

			timeLayout.addView(timeButton);

			Button deleteButton = (Button) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
			deleteButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			deleteButton.setText("\uf014");
			deleteButton.setTypeface(ResourcesCompat.getFont(this, R.font.fontawesome));
			// Deleting cancels the entry's alarm first, then removes the entry and rebuilds the
			// list. In this class, saveTimers is called only from the OK action.
			deleteButton.setOnClickListener(v -> {
                cancelAlarm(individualTimer.pendingIntent);
                timerManager.timers.remove(individualTimer);
                refreshTimerList();
            });

			timeLayout.addView(deleteButton);
			timerLayout.addView(timeLayout);

			Button deviceButton = (Button) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
			deviceButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ViewUtils.setTextWithIcon(this, individualTimer.device.deviceName, deviceButton);
			timerLayout.addView(deviceButton);

			Button buttonLabelButton = (Button) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
			buttonLabelButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ViewUtils.setTextWithIcon(this, individualTimer.button.buttonLabel, buttonLabelButton);
			timerLayout.addView(buttonLabelButton);

			timerContainer.addView(timerLayout);
		}
	}

	public void cancelAlarm(PendingIntent pendingIntent)
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Entries whose pending intent is null are skipped.
		if (pendingIntent != null)
			alarmManager.cancel(pendingIntent);
	}

	/**
	 * hour and minute are kept in fields between the time picker result and the button chooser
	 * result. tag must not be null.
	 */
	@Override
	public void onDialogResult(Object result, Object tag)
	{
		// A time picker result is a Bundle holding the hour and minute. A chooser result is an
		// array with the device at index 0 and the button at index 1.
		if (tag.equals("timePickerResult"))
		{
			Bundle time = (Bundle) result;
			hour = time.getInt("timerpickerHour");
			minute = time.getInt("timepickerMinute");
			// The chooser is shown with this activity as its listener, so the chosen button
			// arrives under buttonChooseDialogResult.
			chooser.dialog.show();
			chooser.setListener(this);
		}

		if (tag.equals("buttonChooseDialogResult"))
		{
			Object[] timerInfo = (Object[]) result;
			// The stored hour and minute come from the most recent time picker result.
			timerManager.timers.add(new TimerEntry(hour, minute, (Device) timerInfo[0], (DButton) timerInfo[1]));
			refreshTimerList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		timerManager = new TimerManager(this, deviceFiles, deviceStore);
		chooser = new ButtonChooseDialog(this);
		setTitle(getResources().getString(R.string.timer));
		setContentView(R.layout.timer_layout);
		refreshTimerList();
		// An empty timer list opens the picker immediately, so a first visit goes straight to
		// adding a timer.
		if (timerManager.timers.size() == 0)
			showTimePicker();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_ok_add, menu);
		ViewUtils.setMenuIcons(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = false;
		switch (item.getItemId())
		{
			case R.id.action_bar_ok:
				// Alarms are scheduled and the timers saved before the activity returns through
				// super.onBackPressed.
				timerManager.scheduleAlarms();
				timerManager.saveTimers();
				super.onBackPressed();
				returnValue = true;
				break;
			case R.id.action_bar_add:
				// Adding a timer repeats the same picker-then-chooser sequence used for the first
				// one.
				showTimePicker();
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
}
