/*
 * Configuration screen shown when a widget is placed. The user picks a device, drags buttons from
 * its grid onto the preview's slots, and sets colour, label and transparency options. Slot choices
 * go into buttonMap, keyed by each preview slot view's tag, and options go into settingsMap under
 * the keys the provider reads. Choosing a device rebuilds the grid and clears the choices, and
 * every change redraws the preview from scratch. Confirming stores the device name and both maps
 * under the widget's keys, paints the widget directly and returns RESULT_OK; otherwise the result
 * stays RESULT_CANCELED.
 */
package net.lorronix.android.irplus.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.dialog.InfoDialog;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.util.NumberParser;
import net.lorronix.android.oceco.R;

@SuppressLint("Registered")
public class WidgetConfigurationActivity extends BaseActivity {
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id, and onCreate then
	 * finishes at once.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Layout of the widget being configured; the preview inflates it so it has the same slot views
	 * as the widget itself.
	 */
	int initialLayout;
	/**
	 * Maps a slot key (the preview view's tag) to the device button dropped on it; it is cleared
	 * whenever a device is chosen.
	 */
	private Map<String, DButton> buttonMap = new HashMap<>();
	
	/**
	 * Widget options under the keys ButtonWidgetProvider reads; onCreate seeds all four and the
	 * option listeners overwrite them.
	 */
	private Map<String, Object> settingsMap = new HashMap<>();
	
	/**
	 * Inverse of the renaming in populateDeviceSpinner; every other name passes through unchanged.
	 */
	private String getSelectedDeviceName(Spinner devSpinner) {
		String deviceName = (String) devSpinner.getSelectedItem();
		
		// Convert the macros entry back to the original unicode code for further handling
		if (deviceName.equals("[MACROS]")) {
			deviceName = "\uf0d0";
		}
		
		return deviceName;
	}
	
	/**
	 * Lays out the selected device's buttons as drag sources, skipping those whose infrared code
	 * is blank. Each button subtracts its span from the free columns, and a row closes once they
	 * reach zero or below. For example, with 4 columns and spans 2, 1, 2 the free count goes 2, 1,
	 * then -1, so all three buttons end up in one row.
	 */
	private void buildButtonGrid () {
		ScrollView scrollView = (ScrollView) findViewById(R.id.widget_cfg_scrollview);
		scrollView.removeAllViews();
		
		Spinner devSpinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
		String deviceName = getSelectedDeviceName(devSpinner);
		Device device = deviceStore.getDevice(deviceName);
		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout subLayout = new LinearLayout(this);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		subLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		AppCompatButton newButton;
		
		int totalColumns = device.columns;
		int freeColumns = device.columns;
		
		for (DButton btn : device.buttons) {
			if (!btn.infraredCode.trim().isEmpty()) {
				newButton = new AppCompatButton(this);
				// The weight is 4 divided by the column count whatever the span, for example 1.0
				// with 4 columns; weights only count relative to the row.
				newButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f / (float)totalColumns));
				ViewUtils.setTextWithIcon(this, btn.buttonLabel, newButton);
				newButton.setAllCaps(false);
				ViewUtils.setButtonTint(newButton, btn.backgroundColor);
				newButton.setTextColor(btn.labelColor);
				ViewUtils.setDragEnabled(newButton, true);
				// The preview's drop handler expects the drag's local state to be this view and
				// reads the DButton back from this tag.
				newButton.setTag(btn);
				subLayout.addView(newButton);
				
				freeColumns = freeColumns - btn.span;
				
				if (freeColumns <= 0) {
					mainLayout.addView(subLayout);
					subLayout = new LinearLayout(this);
					subLayout.setOrientation(LinearLayout.HORIZONTAL);
					subLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					freeColumns = device.columns;
				}
			}
		}
		
		// Adds a partly filled last row; an empty one is dropped.
		if (subLayout.getChildCount() >= 1) {
			mainLayout.addView(subLayout);
		}
		
		scrollView.addView(mainLayout);
	}
	
	/**
	 * Shows the macros pseudo-device as "[MACROS]"; getSelectedDeviceName maps it back to the
	 * stored name.
	 */
	private void populateDeviceSpinner() {
		List<String> deviceNames = deviceStore.getDeviceNames();
		for (String s : deviceNames) {
			if (s.equals("\uf0d0")) {
				deviceNames.set(deviceNames.indexOf(s), "[MACROS]");
			}
		}
		Spinner devSpinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
		ViewUtils.setSpinnerAdapter(this, devSpinner, deviceNames);
	}
	
	/**
	 * Stores under the same widgetPref keys that applySavedConfiguration reads and onDeleted
	 * removes, then paints the widget at once from the in-memory maps. The result must carry
	 * EXTRA_APPWIDGET_ID with RESULT_OK for the host to keep the new widget.
	 */
	private void saveWidgetConfiguration() {
		Spinner devSpinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
		String deviceName = getSelectedDeviceName(devSpinner);
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		deviceFiles.save(deviceName, "widgetPref" + widgetId + ".dev");
		deviceFiles.save(buttonMap, "widgetPref" + widgetId + ".btn");
		deviceFiles.save(settingsMap, "widgetPref" + widgetId + ".stn");
		ButtonWidgetProvider.updateWidget(this, appWidgetManager, widgetId, deviceName, buttonMap, settingsMap);
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	/**
	 * Every TextView in the inflated layout is treated as the device label, and every ImageView as
	 * a slot whose tag is its buttonMap key. Unassigned slots show "?". The options are read from
	 * the controls' current states, not from settingsMap.
	 */
	private void updatePreview() {
		String buttonName;
		DButton btn;
		
		int textColor = AppThemeHolder.getInstance().getTheme().textColor;
		Spinner devSpinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
		String deviceName = getSelectedDeviceName(devSpinner);
		Device device = deviceStore.getDevice(deviceName);
		
		boolean hideLabel = ((CheckBox) findViewById(R.id.widget_cfg_show_dev_label_chk)).isChecked();
		boolean allWhite = ((CheckBox) findViewById(R.id.widget_cfg_no_color_mode)).isChecked();
		boolean shortenBtns = ((CheckBox) findViewById(R.id.widget_cfg_short_texts)).isChecked();
		// The raw progress of 0 to 255 is passed on here, while the provider turns 0 into 255.
		int alpha = ((SeekBar) findViewById(R.id.widget_cfg_alpha_seekbar)).getProgress();
		
		LinearLayout previewLayout = (LinearLayout) findViewById(R.id.widget_cfg_preview_layout);
		previewLayout.removeAllViews();
		
		// Preview buttons have a fixed size of 80 by 40 dp.
		int buttonWidth = ViewUtils.dpToPx(80);
		int buttonHeight = ViewUtils.dpToPx(40);
		LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		// The old children were removed first, so each call builds fresh views with fresh
		// listeners.
		layoutInflater.inflate(this.initialLayout, previewLayout);
		
		List<View> views = ViewUtils.getAllViews(previewLayout);
		for (View v : views) {
			if (v instanceof TextView) {
				TextView deviceLabel = (TextView) v;
				if (hideLabel) {
					deviceLabel.setVisibility(View.GONE);
				} else {
					// Uses the Device's own name and maps the macros name the same way the
					// provider does.
					String dname = device.deviceName;
					if (dname.equals("\uf0d0")) {
						dname = "[MACROS]";
					}
					deviceLabel.setTextColor(textColor);
					deviceLabel.setText(dname);
				}
			}
			
			if (v instanceof ImageView) {
				ImageView buttonView = (ImageView) v;
				// The view's tag string is the slot key shared with buttonMap and the saved
				// widget.
				buttonName = buttonView.getTag().toString();
				if (buttonMap.containsKey(buttonName)) {
					btn = buttonMap.get(buttonName);
					buttonName = btn.buttonLabel;
					if (shortenBtns) {
						buttonName = NumberParser.shortenText(buttonName, 6);
					}
					if (!allWhite) {
						buttonView.setImageBitmap(ViewUtils.createTextBitmap(
							this, buttonWidth, buttonHeight,
							buttonName, alpha, btn.backgroundColor, btn.labelColor));
					} else {
						buttonView.setImageBitmap(ViewUtils.createTextBitmap(
							this, buttonWidth, buttonHeight,
							buttonName, alpha, Color.GRAY, Color.WHITE));
					}
				} else {
					buttonView.setImageBitmap(ViewUtils.createTextBitmap(
						this, buttonWidth, buttonHeight,
						"?", alpha, Color.GRAY, Color.WHITE));
				}
				// A drop stores the dragged grid button under this slot's tag, replacing any
				// earlier choice, and redraws the preview. Returning true for every event,
				// including ACTION_DRAG_STARTED, is what lets the view receive later events up to
				// the drop.
				buttonView.setOnDragListener((view, dragEvent) -> {
					switch (dragEvent.getAction()) {
						case DragEvent.ACTION_DROP:
							View dropView = (View) dragEvent.getLocalState();
							DButton dropButton = (DButton) dropView.getTag();
							buttonMap.put(view.getTag().toString(), dropButton);
							updatePreview();
					}
					return true;
				});
			}
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		// The widget id and its layout are read before the content is built; without a valid id
		// the activity ends straight after super.onCreate.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// An Activity must call super.onCreate from onCreate even when it finishes at once.
			super.onCreate(icicle);
			finish();
			return;
		}
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(this.widgetId);
		this.initialLayout = appWidgetInfo.initialLayout;
		
		super.onCreate(icicle);
		
		// Devices are loaded from files only when the shared store is empty, then the store is
		// checked again. If there are still none, an info dialog is shown and the screen is never
		// filled.
		if (deviceStore.getDevices().isEmpty()) {
			deviceStore.setDevices(deviceFiles.loadDevices());
		}
		
		if (deviceStore.getDevices().isEmpty()) {
			new InfoDialog(this, getResources().getString(R.string.widget_text_no_devices),true);
		} else {
			// Set up front so that backing out without confirming leaves the host to drop the
			// widget.
			setResult(RESULT_CANCELED);
			setContentView(R.layout.widgets_configure);
			
			// These are the same defaults applySavedConfiguration seeds, so saving without
			// touching an option still stores all four keys.
			settingsMap.put("WIDGET_SETTING_NO_COLOR", false);
			settingsMap.put("WIDGET_SETTING_HIDE_LABEL", false);
			settingsMap.put("WIDGET_SETTING_SHORT_LABEL", false);
			settingsMap.put("WIDGET_SETTING_ALPHA", 255);
			
			CheckBox checkBox = (CheckBox) findViewById(R.id.widget_cfg_no_color_mode);
			checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				settingsMap.put("WIDGET_SETTING_NO_COLOR", isChecked);
				updatePreview();
			});
			
			checkBox = (CheckBox) findViewById(R.id.widget_cfg_show_dev_label_chk);
			checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				settingsMap.put("WIDGET_SETTING_HIDE_LABEL", isChecked);
				updatePreview();
			});
			
			checkBox = (CheckBox) findViewById(R.id.widget_cfg_short_texts);
			checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				settingsMap.put("WIDGET_SETTING_SHORT_LABEL", isChecked);
				updatePreview();
			});
			
			TextView icon = (TextView) findViewById(R.id.widget_cfg_alpha_image);
			ViewUtils.setIconFromCode(icon, Icons.TRANSPARENCY);
			
			SeekBar alphaSeekbar = (SeekBar) findViewById(R.id.widget_cfg_alpha_seekbar);
			// The 0 to 255 range matches an alpha channel, and the starting value of 255 matches
			// the default in settingsMap.
			alphaSeekbar.setMax(255);
			alphaSeekbar.setProgress(255);
			
			alphaSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Programmatic progress changes are ignored; only user drags update
					// settingsMap and the preview.
					if (fromUser) {
						settingsMap.put("WIDGET_SETTING_ALPHA", progress);
						updatePreview();
					}
				}
				@Override public void onStartTrackingTouch(SeekBar seekBar) {

				}
				@Override public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			LinearLayout devSelectorLayout = (LinearLayout) findViewById(R.id.widget_cfg_dev_selector);
			ScrollView buttonSelector = (ScrollView) findViewById(R.id.widget_cfg_scrollview);
			buttonSelector.setVisibility(View.VISIBLE);
			devSelectorLayout.setVisibility(View.VISIBLE);
			
			populateDeviceSpinner();
			
			Spinner devSpinner = (Spinner) findViewById(R.id.widget_cfg_dev_spinner);
			// On selection the grid is rebuilt for the new device and earlier slot choices are
			// dropped, so no slot keeps a button of another device.
			devSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					buildButtonGrid();
					buttonMap.clear();
					updatePreview();
				}
				
				public void onNothingSelected(AdapterView<?> parent) {
				
				}
			});
			
			// Draws the first device right away; a later initial selection callback would repeat
			// this and clear buttonMap.
			buildButtonGrid();
			updatePreview();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_ok_help, menu);
		ViewUtils.setMenuIcons(this, menu);
		return super.onCreateOptionsMenu (menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks
		switch (item.getItemId()) {
			// OK saves and closes the screen, help shows an info dialog, and any other item goes
			// to BaseActivity.
			case R.id.action_bar_ok: {
				saveWidgetConfiguration();
				return true;
			}
			
			case R.id.action_bar_help: {
				new InfoDialog(this, getResources().getString(R.string.widget_cfg_help), false);
				return true;
			}
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
