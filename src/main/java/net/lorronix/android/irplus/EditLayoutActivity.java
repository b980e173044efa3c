/*
 * Edits one device's remote layout in two modes: a grid of draggable buttons with form fields, and
 * a raw XML editor hosted in a WebView. onCreate takes the device from the intent, fills the
 * fields and wires the drop targets, and rebuildButtons redraws the grid from device.buttons after
 * each change. In XML mode the device XML is pushed into the page as base64, and the page calls
 * back into afterDataFromWebView through the "android" JavaScript interface, which either saves or
 * switches back to the grid. saveDevice writes the device into deviceStore at deviceIndex,
 * persists every device, flags the change and leaves.
 */
package net.lorronix.android.irplus;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.util.Base64;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;

import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.dialog.ButtonActionDialog;
import net.lorronix.android.irplus.dialog.ButtonDropDialog;
import net.lorronix.android.irplus.dialog.ColorChooserDialog;
import net.lorronix.android.irplus.dialog.InfoDialog;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.IrEncoder;
import net.lorronix.android.irplus.loader.InfraredCodeFormatter;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.util.ButtonListUtils;
import net.lorronix.android.irplus.util.NumberParser;
import net.lorronix.android.oceco.R;

@SuppressLint("SetTextI18n")
public class EditLayoutActivity extends BaseActivity {

	/**
	 * Working copy that every drag handler and dialog mutates; afterDataFromWebView replaces it
	 * wholesale with the parsed XML.
	 */
	private Device device;
	/**
	 * Found once in onCreate from the name the device had at launch, so a later rename in the form
	 * still saves into the same slot.
	 */
	private int deviceIndex;
	/**
	 * Set whenever a color dialog opens and nulled by its cancel listener; applyColorToButtons
	 * does nothing while it is null, so a cancelled dialog leaves colors unchanged.
	 */
	private ColorChooserDialog colorPicker;

	/**
	 * Scans macro buttons of every device, not just this one; a macro's code is split on ';' and
	 * an entry that starts with the bracketed old name causes every occurrence in the whole code
	 * to be replaced, e.g. renaming TV to Tele turns "[TV]Power;[TV]Mute" into
	 * "[Tele]Power;[Tele]Mute".
	 */
	private void replaceMacroName(String currentName, String newName) {
		for (Device d : deviceStore.getDevices()) {
			for (DButton b : d.buttons) {
				if (b.isMacro) {
					String[] entries = b.infraredCode.split(";");
					for (String entry : entries) {
						if (entry.startsWith("[" + currentName + "]")) {
							b.infraredCode = b.infraredCode.replace("[" + currentName + "]", "[" + newName + "]");
						}
					}
				}
			}
		}
	}

	/**
	 * The assisted and XML panels are always toggled together, so exactly one is visible and this
	 * tells which mode is active.
	 */
	private boolean isAssistedEditVisible() {
		return findViewById(R.id.edit_layout_assisted_edit).getVisibility() == View.VISIBLE;
	}

	/**
	 * Store before persisting so the saved list holds the edited device; onBackPressed then closes
	 * the activity.
	 */
	private void saveDevice() {
		deviceStore.setDevice(deviceIndex, device);
		deviceFiles.saveDevices(deviceStore.getDevices());
		AppSettings.getInstance(this).setDevicesChanged(true);
		onBackPressed();
	}

	/**
	 * The text is regenerated from the device, not taken from the editor, and every literal
	 * occurrence of the search text is replaced. Base64 keeps quotes and line breaks in the XML
	 * from breaking the JavaScript string literal.
	 */
	private void applyXmlReplace() {
		WebView xmlWebView = this.findViewById(R.id.edit_layout_xml_webview);
		String ircode = InfraredCodeFormatter.toXml(device, false);
		EditText search = findViewById(R.id.edit_layout_xml_search);
		EditText replace = findViewById(R.id.edit_layout_xml_replace);
		if (ircode != null) {
			ircode = ircode.replace(search.getText().toString(), replace.getText().toString());
			xmlWebView.loadUrl("javascript:loadCodeMirror('" + Base64.encodeToString(ircode.getBytes(), Base64.NO_WRAP) + "');");
		}
	}

	private void onLeave() {

	}

	/**
	 * A weight sum of 1 lets each button's weight, span divided by columns, act as its fraction of
	 * the row width.
	 */
	private LinearLayout createRowLayout() {
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rowLayout.setWeightSum(1.0f);
		return rowLayout;
	}

	/**
	 * The drag target's tag holds the button last dropped on it; with no tag every button is
	 * recolored, otherwise only buttons whose label and background colors both equal that source
	 * button's colors.
	 */
	public void applyColorToButtons() {
		ImageButton dragButton = this.findViewById(R.id.edit_layout_colreplace_drag);
		DButton colorSource = ( DButton ) dragButton.getTag();
		int sourceBackground = 1, sourceLabel = 1;
		if (colorSource != null) {
			sourceLabel = colorSource.labelColor;
			sourceBackground = colorSource.backgroundColor;
		}
		if (colorPicker != null) {
			int newLabel = colorPicker.textColor;
			int newBackground = colorPicker.backgroundColor;
			Iterator<DButton> it = device.buttons.iterator();
			while (it.hasNext()) {
				DButton b = it.next();
				if (colorSource == null) {
					b.labelColor = newLabel;
					b.backgroundColor = newBackground;
				}
				else if (b.labelColor == sourceLabel && b.backgroundColor == sourceBackground) {
					b.labelColor = newLabel;
					b.backgroundColor = newBackground;
				}
			}
		}
	}

	/**
	 * Invoked from page script on a WebView thread, so all view work is posted with runOnUiThread.
	 * isRebuild is false from the OK action (save and leave) and true from the mode toggle (return
	 * to the grid).
	 */
	@JavascriptInterface()
	public void afterDataFromWebView(final String ircode, final boolean isRebuild) {
		// Uses the platform default charset to turn the editor text back into bytes for the device
		// reader.
		InputStream in = new ByteArrayInputStream(ircode.getBytes());
		Device dev = deviceFiles.readDevice(in);
		if (dev != null) {
			device = dev;
		}
		else {
			// The editor stays open with the unparsable text, so the edits are not lost.
			ViewUtils.showSnackbar(this, getResources().getString(R.string.error_network_operation));
			return;
		}
		// Only a successful parse reaches here, so device already holds the edited layout.
		runOnUiThread(() -> {
			if (!isRebuild) {
				saveDevice();
			}
			else {
				ViewUtils.toggleVisibility(findViewById(R.id.edit_layout_xml_edit));
				ViewUtils.toggleVisibility(findViewById(R.id.edit_layout_assisted_edit));
				// Fields must be refilled before rebuildButtons, because rebuildButtons reads
				// name, scale and columns back from them and would otherwise overwrite the parsed
				// values with the old ones.
				loadDeviceFields();
				rebuildButtons();
			}
		});
	}

	/**
	 * Copies device values into the form; unlike onCreate, a rowSplit of -1 is shown as "-1"
	 * rather than "?".
	 */
	public void loadDeviceFields() {
		EditText nameEdit = findViewById(R.id.edit_layout_dev_name);
		EditText scalingEdit = findViewById(R.id.edit_layout_scaling_edit);
		EditText columnsEdit = findViewById(R.id.edit_layout_columns_edit);
		EditText rowsplitEdit = findViewById(R.id.edit_layout_rowsplitmarker_input);
		EditText frequency = findViewById(R.id.edit_layout_frequency);
		EditText repeat = findViewById(R.id.edit_layout_repeats);
		nameEdit.setText(device.deviceName);
		scalingEdit.setText(Float.toString(device.scaleRatio));
		columnsEdit.setText(Integer.toString(device.columns));
		rowsplitEdit.setText(Integer.toString(device.rowSplit));
		frequency.setText(Integer.toString(device.frequency));
		repeat.setText(Integer.toString(device.repeat));
	}

	/**
	 * Every redraw first commits the name, scale and columns fields into device, with columns
	 * falling back to 1 when unparsable. While the span lock is off, each button's span is
	 * overwritten with the span field value, which defaults to 1.
	 */
	public void rebuildButtons() {
		ScrollView editLayoutScrollView = findViewById(R.id.edit_layout_scrollView);
		editLayoutScrollView.removeAllViews();
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText editView = findViewById(R.id.edit_layout_scaling_edit);
		device.scaleRatio = NumberParser.parseFloat(editView.getText().toString(), device.scaleRatio);
		EditText nameEdit = findViewById(R.id.edit_layout_dev_name);
		device.deviceName = nameEdit.getText().toString();
		EditText columnsEdit = findViewById(R.id.edit_layout_columns_edit);
		device.columns = NumberParser.parseInt(columnsEdit.getText().toString(), 1);
		// Columns still free in the current row; a new row starts only when this reaches zero or
		// below, so a button that overflows still joins the current row. With 4 columns and spans
		// 2,2,3, the first two fill a row and the third opens a new one.
		int freeSpaces = device.columns;
		CheckBox spanLock = findViewById(R.id.edit_layout_span_lock);
		EditText spanEdit = findViewById(R.id.edit_layout_span_edit);
		int span = 0;
		if (!spanLock.isChecked()) {
			span = NumberParser.parseInt(spanEdit.getText().toString(), 1);
		}
		LinearLayout rowLayout = createRowLayout();
		for (final DButton button : device.buttons) {
			if (!spanLock.isChecked()) {
				button.span = span;
			}
			if (freeSpaces <= 0) {
				layout.addView(rowLayout);
				rowLayout = createRowLayout();
				freeSpaces = device.columns;
			}
			// Span 2 with 4 columns gives weight 0.5, half of the row's weight sum.
			float onScreenSpan = ( float ) (button.span) / ( float ) device.columns;
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, onScreenSpan);
			AppCompatButton labelButton = new AppCompatButton(this);
			// The model button travels as the view tag so the trash, hardware, color and grid drop
			// handlers can identify what was dragged.
			labelButton.setTag(button);
			labelButton.setLayoutParams(layoutParams);
			ViewUtils.setTextWithIcon(this, button.buttonLabel, labelButton);
			labelButton.setAllCaps(false);
			labelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, button.labelSize);
			ViewUtils.setButtonTint(labelButton, button.backgroundColor);
			labelButton.setTextColor(button.labelColor);
			if (button.bitmap != null) {
				ViewUtils.setButtonImage(this, labelButton, button.bitmap, button.bitmapHeight);
			}
			ViewUtils.setDragEnabled(labelButton, true);
			labelButton.setOnClickListener(v -> new ButtonActionDialog(EditLayoutActivity.this, device, button));
			// Returning true for every event, including drag start, keeps this view receiving the
			// drop.
			labelButton.setOnDragListener((v, event) -> {
				switch (event.getAction()) {
					case DragEvent.ACTION_DROP: {
						View dragView = ( View ) event.getLocalState();
						Object tag = dragView.getTag();
						// The "NEW_BUTTON" marker tag means the add icon was dropped here, so a
						// placeholder is created with this button's span; any other tag is treated
						// as a grid button and moved.
						if (tag != null && tag.toString().equals("NEW_BUTTON")) {
							DButton tmpBtn = new DButton();
							tmpBtn.buttonLabel = "?";
							tmpBtn.infraredCode = "";
							tmpBtn.backgroundColor = Color.DKGRAY;
							tmpBtn.labelColor = Color.WHITE;
							tmpBtn.labelSize = 12f;
							tmpBtn.span = button.span;
							// Inserting at the target's index places the new button before the
							// target.
							device.buttons.add(device.buttons.indexOf(button), tmpBtn);
						}
						else {
							DButton movedBtn = ( DButton ) dragView.getTag();
							ButtonListUtils.moveButton(device.buttons, button, movedBtn);
						}
						rebuildButtons();
						break; }
					default:
						break;
				}
				return true;
			});
			// Subtracted after the row check, so the check applies to the next button.
			freeSpaces -= button.span;
			rowLayout.addView(labelButton);
		}
		// The last row is always added, even a partial one, and an empty one when the device has
		// no buttons.
		layout.addView(rowLayout);
		editLayoutScrollView.addView(layout);
	}

	@Override public void onBackPressed() {
		onLeave();
		super.onBackPressed();
	}

	/**
	 * Fills the form, wires the drop targets and draws the grid. deviceIndex is looked up by the
	 * device's name in deviceStore.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.edit_label));
		setContentView(R.layout.edit_layout_dialog);

		LinearLayout llayout = ( LinearLayout ) findViewById(R.id.edit_layout_dialog);
		llayout.setBackgroundColor(AppThemeHolder.getInstance().getTheme().backgroundColor);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			device = (Device) extras.get("DEVICE_TO_EDIT");
		}
		deviceIndex = deviceStore.getDevices().indexOf(deviceStore.getDevice(device.deviceName));

		EditText search = findViewById(R.id.edit_layout_xml_search);
		EditText replace = findViewById(R.id.edit_layout_xml_replace);
		// The hints are icon glyph codes that render as icons only with the fontawesome typeface
		// set on the next line.
		search.setHint("\uf002");
		search.setTypeface(viewHelper.getTypeface(R.font.fontawesome));
		replace.setHint("\uf044");
		replace.setTypeface(viewHelper.getTypeface(R.font.fontawesome));

		ImageButton xmlreplBtn = findViewById(R.id.edit_layout_xml_search_replace_confirm);
		ViewUtils.setIconFromCode(xmlreplBtn, Icons.REPLACE);
		xmlreplBtn.setOnClickListener(v -> applyXmlReplace());
		EditText nameEdit = findViewById(R.id.edit_layout_dev_name);
		ViewUtils.setTextWithIcon(this, device.deviceName, nameEdit);
		EditText scalingEdit = findViewById(R.id.edit_layout_scaling_edit);
		scalingEdit.setText(Float.toString(device.scaleRatio));
		EditText columnsEdit = findViewById(R.id.edit_layout_columns_edit);
		columnsEdit.setText(Integer.toString(device.columns));
		CheckBox spanLock = findViewById(R.id.edit_layout_span_lock);
		// The listener flips the span field's enabled state instead of reading isChecked, so it
		// stays in sync only because it starts checked with the field disabled.
		spanLock.setChecked(true);
		spanLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
			EditText spanEdit = findViewById(R.id.edit_layout_span_edit);
			spanEdit.setEnabled(!spanEdit.isEnabled());
		});
		EditText spanEdit = findViewById(R.id.edit_layout_span_edit);
		spanEdit.setText("4");
		spanEdit.setEnabled(false);
		EditText rowSplitMarker = findViewById(R.id.edit_layout_rowsplitmarker_input);
		// -1 is shown as "?"; when saving, "?" fails to parse and the default of -1 restores it.
		if (device.rowSplit == -1) {
			rowSplitMarker.setText("?");
		}
		else {
			rowSplitMarker.setText(Integer.toString(device.rowSplit));
		}
		EditText frequency = findViewById(R.id.edit_layout_frequency);
		frequency.setText(Integer.toString(device.frequency));
		// For Pronto hex, the field shows the frequency IrEncoder derives from the device and is
		// locked; OK still parses that shown value into device.frequency.
		if (device.format == IRCodeFormat.PRONTO_HEX) {
			frequency.setText(Integer.toString(IrEncoder.getFrequency(device)));
			findViewById(R.id.edit_layout_frequency).setEnabled(false);
		}
		EditText repeat = findViewById(R.id.edit_layout_repeats);
		repeat.setText(Integer.toString(device.repeat));
		CheckBox repeatheader = findViewById(R.id.edit_layout_repeatheader_chkbox);
		repeatheader.setChecked(device.repeatheader);

		ImageButton hardwareBtn = findViewById(R.id.edit_layout_hardware_btn);
		ViewUtils.setIconFromCode(hardwareBtn, Icons.HARDWARE);
		hardwareBtn.setOnClickListener(v -> new InfoDialog(EditLayoutActivity.this,
				getResources().getString(R.string.hw_buttons_drag_info), false));
		// Only drops carrying a button open the drop dialog; the add icon's marker tag is ignored.
		hardwareBtn.setOnDragListener((v, event) -> {
			switch (event.getAction()) {
				case DragEvent.ACTION_DROP:
					View dragView = ( View ) event.getLocalState();
					Object tag = dragView.getTag();
					if (tag != null && tag instanceof DButton) {
						new ButtonDropDialog(this, EditLayoutActivity.this.device, ( DButton ) tag);
					}
					break;
				default:
					break;
			}
			return true;
		});

		ImageButton colorRplBtn = findViewById(R.id.edit_layout_colreplace_drag);
		// Dropping a grid button remembers it on this view's tag and opens the picker preset to
		// its colors; on dismiss, buttons matching the source are recolored and the grid is
		// redrawn.
		colorRplBtn.setOnDragListener((v, event) -> {
			switch (event.getAction()) {
				case DragEvent.ACTION_DROP:
					View dragView = ( View ) event.getLocalState();
					Object tag = dragView.getTag();
					if (tag != null && tag instanceof DButton) {
						DButton sourceButton = ( DButton ) tag;
						v.setTag(sourceButton);
						colorPicker = new ColorChooserDialog(this, sourceButton.backgroundColor, sourceButton.labelColor);
						colorPicker.dialog.setOnCancelListener(dialog -> colorPicker = null);
						colorPicker.dialog.setOnDismissListener(dialog -> {
							applyColorToButtons();
							rebuildButtons();
						});
					}
					break;
				default:
					break;
			}
			return true;
		});
		// Clicking opens the picker preset to dark gray and white; the tag from an earlier drop is
		// not cleared here.
		colorRplBtn.setOnClickListener(v -> {
			colorPicker = new ColorChooserDialog(this, Color.DKGRAY, Color.WHITE);
			colorPicker.dialog.setOnCancelListener(dialog -> colorPicker = null);
			colorPicker.dialog.setOnDismissListener(dialog -> {
				applyColorToButtons();
				rebuildButtons();
			});
		});

		ImageButton newBtn = findViewById(R.id.edit_layout_new_btn);
		ViewUtils.setIconFromCode(newBtn, Icons.ADD);
		ViewUtils.setDragEnabled(newBtn, false);
		ImageButton refreshBtn = findViewById(R.id.edit_layout_refresh_btn);
		ViewUtils.setIconFromCode(refreshBtn, Icons.REFRESH);
		refreshBtn.setOnClickListener(v -> rebuildButtons());
		ImageButton trashBtn = findViewById(R.id.edit_layout_trash_btn);
		ViewUtils.setIconFromCode(trashBtn, Icons.TRASH);
		trashBtn.setOnDragListener((v, event) -> {
			switch (event.getAction()) {
				case DragEvent.ACTION_DROP: {
					View dragView = ( View ) event.getLocalState();
					// The add-new-button icon carries a marker string, not a button.
					Object tag = dragView.getTag();
					if (tag instanceof DButton) {
						device.buttons.remove(tag);
						rebuildButtons();
					}
					break; }
				default:
					break;
			}
			return true;
		});
		// onResume also rebuilds, so the grid is built twice on first start.
		rebuildButtons();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.actionbar_ok_help_dev, menu);
		ViewUtils.setMenuIcons(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * OK in grid mode commits every field and saves; in XML mode it asks the page for its text,
	 * and the callback saves. The dev action enters XML mode, or asks the page to call back with
	 * isRebuild true.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"}) @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		WebView xmlWebView = this.findViewById(R.id.edit_layout_xml_webview);

		switch (item.getItemId()) {
			case R.id.action_bar_help:
				ViewUtils.openUrl(this, AppNames.EDIT_LAYOUT_HELP);
				break;
			case R.id.action_bar_ok:
				if (isAssistedEditVisible()) {
					EditText columnsEdit = findViewById(R.id.edit_layout_columns_edit);
					device.columns = NumberParser.parseInt(columnsEdit.getText().toString(), 1);
					EditText nameEdit = findViewById(R.id.edit_layout_dev_name);
					String devName = nameEdit.getText().toString();
					// Must run before device.deviceName is overwritten, since macros are matched
					// by the old name.
					replaceMacroName(device.deviceName, devName);
					device.deviceName = devName;
					EditText scalingEdit = findViewById(R.id.edit_layout_scaling_edit);
					device.scaleRatio = NumberParser.parseFloat(scalingEdit.getText().toString(), device.scaleRatio);
					EditText frequency = findViewById(R.id.edit_layout_frequency);
					// Unparsable text falls back to defaults: 38000 for frequency, 1 for repeats,
					// -1 for the row split.
					device.frequency = NumberParser.parseInt(frequency.getText().toString(), 38000);
					EditText repeat = findViewById(R.id.edit_layout_repeats);
					device.repeat = NumberParser.parseInt(repeat.getText().toString(), 1);
					CheckBox repeatheader = findViewById(R.id.edit_layout_repeatheader_chkbox);
					device.repeatheader = repeatheader.isChecked();
					EditText rowSplitMarker = findViewById(R.id.edit_layout_rowsplitmarker_input);
					String rowSplitString = rowSplitMarker.getText().toString();
					device.rowSplit = NumberParser.parseInt(rowSplitString, -1);
					saveDevice();
				}
				else {
					xmlWebView.loadUrl("javascript:android.afterDataFromWebView(getCodeMirrorValue(),false)");
				}
				break;
			case R.id.action_bar_dev:
				if (isAssistedEditVisible()) {
					final String ircode = InfraredCodeFormatter.toXml(device, false);
					// Script must be on and the interface registered under "android" before the
					// page loads, since the page calls android.afterDataFromWebView.
					xmlWebView.getSettings().setJavaScriptEnabled(true);
					xmlWebView.addJavascriptInterface(this, "android");
					xmlWebView.setWebViewClient(new WebViewClient() {

						@Override public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// Only the editor page's load injects the XML, which was captured when
							// the mode was entered.
							if (url.equals("file:///android_asset/html/xmleditor.html")) {
								if (ircode != null) {
									view.loadUrl("javascript:loadCodeMirror('" + Base64.encodeToString(ircode.getBytes(), Base64.NO_WRAP) + "');");
								}
							}
						}
					});
					xmlWebView.loadUrl("file:///android_asset/html/xmleditor.html");
					ViewUtils.toggleVisibility(findViewById(R.id.edit_layout_xml_edit));
					ViewUtils.toggleVisibility(findViewById(R.id.edit_layout_assisted_edit));
				}
				else {
					xmlWebView.loadUrl("javascript:android.afterDataFromWebView(getCodeMirrorValue(),true)");
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Redraws from the current device and form fields whenever the activity returns to the
	 * foreground.
	 */
	@Override protected void onResume() {
		rebuildButtons();
		super.onResume();
	}
}
