/*
 * Renders home-screen widgets that each show a grid of buttons for one device. Every button is
 * drawn as a bitmap and, when tapped, starts WidgetService with the widget id, the device name and
 * the button label. Each widget's state is kept in three stored objects under keys made of
 * "widgetPref", the widget id and a suffix: .dev holds the device name, .btn the slot-to-button
 * map and .stn the settings. onUpdate reloads them through applySavedConfiguration, updateWidget
 * takes them straight from the configuration screen, and onDeleted removes them. Both painting
 * paths end in updateButtonViews, which compares the shared static widgetLayout against the four
 * known layouts to find the label view and the slot views.
 */
package net.lorronix.android.irplus.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.util.NumberParser;
import net.lorronix.android.oceco.R;

/**
 * Base for the fixed-size widget subclasses; each subclass passes its layout resource to this
 * constructor.
 */
public class ButtonWidgetProvider extends AppWidgetProvider {
	/**
	 * Static, so every subclass constructor writes the same field; onUpdate reads whatever value
	 * it holds, and updateWidget first sets it from the widget's own info.
	 */
	static int widgetLayout = 0;
	
	/**
	 * A receiver instance is created for each broadcast, so this write happens before that same
	 * instance's onUpdate reads the field.
	 */
	public ButtonWidgetProvider (int layoutID) {
		widgetLayout = layoutID;
	}
	
	/**
	 * Paints one slot and attaches its click action; a slot name with no entry in buttonMap leaves
	 * that view as the layout defines it. Any exception ends this slot silently, for example from
	 * unboxing a missing settings key. In that case a bitmap may already be set without a click
	 * handler.
	 */
	private static void updateButtonView(int widgetId, int buttonViewId, String slotName, RemoteViews views, Context context, String deviceName, Map<String, DButton> buttonMap, Map<String, Object> settingsMap) {
		try {
			DButton button = buttonMap.get(slotName);
			if (button != null) {
				int alpha;
				boolean allWhite = false;
				
				// Unboxing a missing key throws and the catch below skips the slot;
				// applySavedConfiguration seeds all four keys before merging saved values.
				if (settingsMap != null && (boolean) settingsMap.get("WIDGET_SETTING_NO_COLOR")) {
					allWhite = true;
				}
				
				// Only 1 to 255 is accepted and anything else falls back to 255. For example, 128
				// stays 128, while 0 or 300 becomes 255, so a slider at 0 still gives an opaque
				// button here.
				if (settingsMap != null && ((int) settingsMap.get("WIDGET_SETTING_ALPHA")) > 0 && ((int) settingsMap.get("WIDGET_SETTING_ALPHA")) < 256) {
					alpha = ((int) settingsMap.get("WIDGET_SETTING_ALPHA"));
				} else {
					alpha = 255;
				}
				
				String buttonName = button.buttonLabel;
				// The label is cut by NumberParser.shortenText with a limit of 6; the click extras
				// below still carry the full label.
				if (settingsMap != null && (boolean) settingsMap.get("WIDGET_SETTING_SHORT_LABEL")) {
					buttonName = NumberParser.shortenText(buttonName,6);
				}
				if (!allWhite) {
					views.setImageViewBitmap(buttonViewId, ViewUtils.createLabelBitmap(context, buttonName, alpha, button.backgroundColor, button.labelColor));
				} else {
					views.setImageViewBitmap(buttonViewId, ViewUtils.createLabelBitmap(context, buttonName, alpha, Color.GRAY, Color.WHITE));
				}
				
				Intent intent = new Intent(context, WidgetService.class);
				intent.putExtra("WIDGET_WIDGET_ID", widgetId);
				intent.putExtra("WIDGET_CLICK_DEVICE", deviceName);
				// The full label is sent, not the shortened text drawn on the bitmap.
				intent.putExtra("WIDGET_CLICK_BUTTON", button.buttonLabel);
				
				PendingIntent pendingIntent;
				// From Android O the service is started as a foreground service.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Extras do not make PendingIntents distinct, so the request code is what
					// keeps each button's intent apart. Without it, FLAG_UPDATE_CURRENT would
					// rewrite one shared PendingIntent with the last button's extras.
					pendingIntent = PendingIntent.getForegroundService(context, intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					pendingIntent = PendingIntent.getService(context, intent.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				views.setOnClickPendingIntent(buttonViewId, pendingIntent);
				Log.v("WIDGET_CREATION", deviceName + "|" + button.buttonLabel + "-PendingIntent: " + intent.hashCode());
			}
		} catch (Exception ignored) {

		}
	}
	
	/**
	 * Each layout has its own label view and one view per slot, fed slot keys "Button 1" up to the
	 * slot count. A layout id matching none of the four leaves the views untouched.
	 */
	private static void updateButtonViews(int widgetId, RemoteViews views, Context context, String deviceName, Map<String, DButton> buttonMap, Map<String, Object> settingsMap) {
		if (ButtonWidgetProvider.widgetLayout == R.layout.widget_single_button) {
			updateDeviceLabel(R.id.widget_single_devicelabel, views, deviceName, settingsMap);
			updateButtonView(widgetId, R.id.button1_widget_single, "Button 1", views, context, deviceName, buttonMap, settingsMap);
		}
		
		if (ButtonWidgetProvider.widgetLayout == R.layout.widget_four_button) {
			updateDeviceLabel(R.id.widget_four_devicelabel, views, deviceName, settingsMap);
			updateButtonView(widgetId, R.id.button1_widget_four, "Button 1", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button2_widget_four, "Button 2", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button3_widget_four, "Button 3", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button4_widget_four, "Button 4", views, context, deviceName, buttonMap, settingsMap);
		}
		
		if (ButtonWidgetProvider.widgetLayout == R.layout.widget_six_button) {
			updateDeviceLabel(R.id.widget_six_devicelabel, views, deviceName, settingsMap);
			updateButtonView(widgetId, R.id.button1_widget_six, "Button 1", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button2_widget_six, "Button 2", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button3_widget_six, "Button 3", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button4_widget_six, "Button 4", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button5_widget_six, "Button 5", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button6_widget_six, "Button 6", views, context, deviceName, buttonMap, settingsMap);
		}
		
		if (ButtonWidgetProvider.widgetLayout == R.layout.widget_nine_button) {
			updateDeviceLabel(R.id.widget_nine_devicelabel, views, deviceName, settingsMap);
			updateButtonView(widgetId, R.id.button1_widget_nine, "Button 1", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button2_widget_nine, "Button 2", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button3_widget_nine, "Button 3", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button4_widget_nine, "Button 4", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button5_widget_nine, "Button 5", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button6_widget_nine, "Button 6", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button7_widget_nine, "Button 7", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button8_widget_nine, "Button 8", views, context, deviceName, buttonMap, settingsMap);
			updateButtonView(widgetId, R.id.button9_widget_nine, "Button 9", views, context, deviceName, buttonMap, settingsMap);
		}
	}
	
	private static void updateDeviceLabel(int devicelabelId, RemoteViews views, String deviceName, Map<String, Object> settingsMap) {
		views.setTextViewText(devicelabelId, deviceName.equals("\uf0d0") ? "[MACROS]" : deviceName);
		views.setTextColor(devicelabelId, Color.WHITE);
		views.setInt(devicelabelId, "setBackgroundColor", Color.argb(128, 0, 0, 0));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			views.setViewPadding(devicelabelId, 5, 5, 5, 5);
		}
		if (settingsMap != null && (boolean) settingsMap.get("WIDGET_SETTING_HIDE_LABEL")) {
			views.setViewVisibility(devicelabelId, View.GONE);
		}
	}

	/**
	 * Used by the configuration screen: it paints from the maps passed in rather than from
	 * storage, then pushes the views to the widget.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String deviceName,
							 Map<String, DButton> buttonMap, Map<String, Object> settingsMap) {
		// The widget's own layout, not that of whichever provider was constructed last.
		widgetLayout = appWidgetManager.getAppWidgetInfo(appWidgetId).initialLayout;
		RemoteViews views = new RemoteViews(context.getPackageName(), ButtonWidgetProvider.widgetLayout);
		updateButtonViews(appWidgetId, views, context, deviceName, buttonMap, settingsMap);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Defaults go in first and the saved settings are merged over them, so a saved map that lacks
	 * a key still yields a value. If the settings object is absent, putAll(null) throws and the
	 * views stay as the bare layout. The same bare layout results when buttonMap is null, as for a
	 * widget not yet configured.
	 */
	private void applySavedConfiguration(Context context, RemoteViews views, int appWidgetId) {
		DeviceLoader devLoader = new DeviceLoader(context);
		try {
			String deviceName = (String) devLoader.loadObject("widgetPref" + appWidgetId + ".dev");
			//noinspection unchecked
			Map<String, DButton> buttonMap = (Map<String, DButton>) devLoader.loadObject("widgetPref" + appWidgetId + ".btn");
			Map<String, Object> settingsMap = new HashMap<>();
			settingsMap.put("WIDGET_SETTING_NO_COLOR", false);
			settingsMap.put("WIDGET_SETTING_HIDE_LABEL", false);
			settingsMap.put("WIDGET_SETTING_SHORT_LABEL", false);
			settingsMap.put("WIDGET_SETTING_ALPHA", 255);
			settingsMap.putAll((Map<String, Object>) devLoader.loadObject("widgetPref" + appWidgetId + ".stn"));
			
			if (buttonMap != null) {
				ButtonWidgetProvider.updateButtonViews(appWidgetId, views, context, deviceName, buttonMap, settingsMap);
			}
		} catch (Exception ignored) {

		}
	}
	
	@Override
	public void onDeleted (Context context, int[] appWidgetIds) {
		// The keys embed the widget id, so each deleted widget's three objects are removed one by
		// one.
		for(int appWidgetId : appWidgetIds){
			DeviceLoader devLoader = new DeviceLoader(context);
			devLoader.deleteObject("widgetPref" + appWidgetId + ".dev");
			devLoader.deleteObject("widgetPref" + appWidgetId + ".btn");
			devLoader.deleteObject("widgetPref" + appWidgetId + ".stn");
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each id gets a fresh RemoteViews of the current static layout, is filled from storage
		// and is then pushed to the widget.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), ButtonWidgetProvider.widgetLayout);
			applySavedConfiguration(context, views, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
