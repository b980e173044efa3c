package net.lorronix.android.irplus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.dialog.ResultListener;
import net.lorronix.android.irplus.dialog.SliderValueDialog;
import net.lorronix.android.irplus.dialog.TextInputDialog;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.userinterface.ButtonLayoutResult;
import net.lorronix.android.irplus.userinterface.DeviceLayoutBuilder;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

public class MacroActivity extends BaseActivity implements ResultListener {

    /**
     * The macro device being edited. Once set, every reload reuses it, so unsaved edits survive
     * panel rebuilds.
     */
    private Device device;
    /**
     * The macro that taps, pauses, deletes and renames apply to.
     */
    private DButton selectedButton;
    private Animation blinkAnimation;
    /**
     * Views that were given the blink animation, kept so a new selection can stop them all.
     */
    private List<View> animatedViews = new ArrayList<>();

    /**
     * Builds an empty macro button whose label is the macro string plus i + 1, so i = 2 gives the
     * suffix 3.
     */
    private DButton createMacroButton(int i) {
        DButton macroButton = new DButton();
        macroButton.buttonLabel = this.getResources().getString(R.string.edit_button_macro) + (i + 1);
        macroButton.isMacro = true;
        macroButton.infraredCode = "";
        macroButton.labelSize = 12;
        macroButton.backgroundColor = Color.DKGRAY;
        macroButton.labelColor = Color.WHITE;
        macroButton.span = 1;
        return macroButton;
    }

    private void populateDeviceSpinner() {
        List<String> deviceNames = deviceStore.getDeviceNames();
        // Removes the macro device's own name, so it is not offered as a source of steps.
        if (deviceStore.getDevice("\uf0d0") != null) {
            deviceNames.remove(deviceStore.getDevice("\uf0d0").deviceName);
        }
        Spinner deviceSpinner = (Spinner) findViewById(R.id.macro_device_selector_spinner);
        ViewUtils.setSpinnerAdapter(MacroActivity.this, deviceSpinner, deviceNames);
    }

    private void showMacroSteps(String macroString) {
        LinearLayout container = (LinearLayout) findViewById(R.id.macro_devices_current_macro_container);
        container.removeAllViews();
        // Steps are separated by semicolons, and split drops trailing empty strings. So
        // [TV];Power;{500}; yields [TV], Power and {500}, shown as [TV], Power and +500ms. An
        // empty code yields one empty step, shown with the no-command text.
        for (String step : macroString.split(";")) {
            Button button = (Button) getLayoutInflater().inflate(R.layout.themed_button_nopadding, null);
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setAllCaps(false);

            if (step.isEmpty()) {
                ViewUtils.setTextWithIcon(MacroActivity.this, this.getResources().getString(R.string.macros_no_command), button);
            }
            // A braced step is a pause: the braces are removed and ms is appended.
            if (step.startsWith("{")) {
                ViewUtils.setTextWithIcon(MacroActivity.this, "+" + step.substring(1, step.length() - 1) + "ms", button);
            }
            // Every other non-empty step, including a bracketed device name, is shown as written.
            if (!step.isEmpty() && (step.startsWith("[") ||
                !step.startsWith("{"))) {
                ViewUtils.setTextWithIcon(MacroActivity.this, step, button);
            }
            container.addView(button);
        }
    }

    /**
     * Stops earlier blinks, blinks the chosen view, records it, and shows the steps of the chosen
     * macro.
     */
    private void selectMacroButton(DButton button, View v) {
        clearAnimations();
        v.startAnimation(blinkAnimation);
        this.animatedViews.add(v);
        this.selectedButton = button;
        button.isMacro = true;
        showMacroSteps(button.infraredCode);
    }

    private void populateButtons(final Device d, final ScrollView parent, boolean isMacroEdit) {
        parent.removeAllViews();
        View.OnClickListener listener = null;
        // In the macro panel, tapping the selected macro again asks for a new name, and tapping
        // another macro selects it.
        if (isMacroEdit) {
            listener = (view) -> {
                // Each view carries its DButton under the DBUTTON_TRANSFER tag key.
                DButton b = (DButton) view.getTag(R.id.DBUTTON_TRANSFER);
                if (selectedButton == b) {
                    new TextInputDialog(MacroActivity.this, "RENAME_MACRO",
                        getResources().getString(R.string.edit_button_label),
                        getResources().getString(R.string.edit_label_hint));
                }
                else {
                    clearAnimations();
                    animatedViews.add(view);
                    view.startAnimation(blinkAnimation);
                    selectMacroButton(b, view);
                }
            };
        }
        else {
            // In the source panel a tap appends two steps to the end of the selected macro, the
            // bracketed device name and the button label, for example [TV];Power;.
            listener = (view) -> {
                DButton b = (DButton) view.getTag(R.id.DBUTTON_TRANSFER);

                selectedButton.infraredCode =
                        selectedButton.infraredCode
                            + "[" + d.deviceName + "];"
                            + b.buttonLabel + ";";
                refreshCurrentMacro();
            };
        }

        // In the macro panel, a macro device with no buttons gets a macro button added to its
        // button list. A source device is left as it is.
        if (isMacroEdit && d.buttons.size() == 0) {
            DButton newMacro = this.createMacroButton(0);
            d.buttons.add(newMacro);
        }

        // buildButtonLayout returns the panel together with a map from each DButton to its view,
        // which is used below to find the button to select.
        ButtonLayoutResult layoutResult = DeviceLayoutBuilder.buildButtonLayout(this, d, viewHelper, null, listener);
        LinearLayout devicePanel = layoutResult.layout;

        if (isMacroEdit) {
            // After each rebuild the last macro is selected, so a newly added macro is ready for
            // steps at once.
            DButton newButton = d.buttons.get(d.buttons.size() - 1);
            clearAnimations();

            View viewButton = layoutResult.buttonViews.get(newButton);
            viewButton.startAnimation(blinkAnimation);
            selectMacroButton(newButton, viewButton);
        }
        parent.addView(devicePanel);
    }

    private void onFinishEditing() {
    }

    private void refreshCurrentMacro() {
        // The selected button is marked as a macro again before its steps are redrawn.
        this.selectedButton.isMacro = true;
        showMacroSteps(this.selectedButton.infraredCode);
    }

    /**
     * This only stops the animations; the views remain in the list.
     */
    private void clearAnimations() {
        for (View v : this.animatedViews) {
            v.clearAnimation();
        }
    }

    private void reloadMacroButtons() {
        // There are three cases. A device already held is reused, and one in the store is adopted.
        // When neither exists, a new macro device with one empty macro is made, and it reaches the
        // store only on OK.
        Device macroDevice = deviceStore.getDevice("\uf0d0");
        if (this.device == null && macroDevice == null) {
            this.device = new Device();
            this.device.deviceName = "\uf0d0";
            this.device.columns = 4;
            this.device.rowSplit = 5;
            this.device.format = IRCodeFormat.IRP_NOTATION;
            DButton newMacro = new DButton();
            newMacro.buttonLabel = this.getResources().getString(R.string.edit_button_macro) + "1";
            newMacro.isMacro = true;
            newMacro.infraredCode = "";
            newMacro.labelSize = 12;
            newMacro.backgroundColor = Color.DKGRAY;
            newMacro.labelColor = Color.WHITE;
            newMacro.span = 1;
            this.device.buttons.add(newMacro);
        }
        if (macroDevice != null && this.device == null) {
            this.device = macroDevice;
        }

        ScrollView macrosScroller = (ScrollView) findViewById(R.id.macros_scrollview);
        // Rebuilding the macro panel also selects its last macro.
        populateButtons(this.device, macrosScroller, true);
    }

    private void showSelectedDevice() {
        Spinner deviceSpinner = (Spinner) findViewById(R.id.macro_device_selector_spinner);
        // The spinner holds device names, so the device is looked up by the selected name.
        String selectedDevice = (String) deviceSpinner.getSelectedItem();
        Device d = deviceStore.getDevice(selectedDevice);
        populateButtons(d, (ScrollView) findViewById(R.id.macro_devices_scrollview), false);
    }

    @Override
    public void onDialogResult(Object value, Object tag) {
        // The rename dialog is tagged RENAME_MACRO. Any other result is cast to Integer and used
        // as the pause length.
        if (tag.equals("RENAME_MACRO")) {
            this.selectedButton.buttonLabel = (String) value;
            reloadMacroButtons();
        }
        else {
            int millis = (Integer) value;
            if (selectedButton != null) {
                // A pause is stored as the number in braces followed by a semicolon, so 500
                // appends {500};.
                this.selectedButton.infraredCode = this.selectedButton.infraredCode +
                    "{" + millis + "}"
                    + ";";
                refreshCurrentMacro();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // OK also leaves through this method, after saving.
        onFinishEditing();
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(this.getResources().getString(R.string.macros));
        // The animation is loaded before any panel is built, since selecting a macro starts it.
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_alpha);
        setContentView(R.layout.macros_assistant_layout);

        // Order matters: the spinner is filled before showSelectedDevice reads its selection, and
        // reloadMacroButtons sets selectedButton before any source tap can append to it.
        populateDeviceSpinner();
        reloadMacroButtons();
        showSelectedDevice();

        Spinner deviceSpinner = (Spinner) findViewById(R.id.macro_device_selector_spinner);
        // Each spinner selection rebuilds the source panel for that device.
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                showSelectedDevice();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final ImageButton deleteMacroBtn = (ImageButton) findViewById(R.id.macro_delete_macro);
        ViewUtils.setIconFromCode(deleteMacroBtn, Icons.DELETE);
        deleteMacroBtn.setOnClickListener((v) -> {
            // The first tap clears the selected macro's steps. A tap on an already empty macro
            // removes it, unless it is the only one left.
            if (!this.selectedButton.infraredCode.isEmpty()) {
                this.selectedButton.infraredCode = "";
                refreshCurrentMacro();
            }
            else {
                // With two macros, deleting an empty one leaves one, and the rebuild selects it.
                if (device.buttons.size() > 1) {
                    device.buttons.remove(this.selectedButton);
                    refreshCurrentMacro();
                    reloadMacroButtons();
                }
            }
        });

        final ImageButton addMacroBtn = (ImageButton) findViewById(R.id.macro_add_new_macro);
        ViewUtils.setIconFromCode(addMacroBtn, Icons.ADD);
        addMacroBtn.setOnClickListener((v) -> {
            // The new macro's number is the count before adding plus one, so with two macros it
            // gets the suffix 3.
            DButton newButton = createMacroButton(this.device.buttons.size());
            device.buttons.add(newButton);
            reloadMacroButtons();
        });

        final ImageButton addPauseBtn = (ImageButton) findViewById(R.id.macro_add_pause);
        ViewUtils.setIconFromCode(addPauseBtn, Icons.CLOCK);
        // Opens the pause dialog; its value is handled by the non-rename branch of onDialogResult.
        addPauseBtn.setOnClickListener((v) ->
            new SliderValueDialog(MacroActivity.this,
                1, 5000, 500, "ms", this.getResources().getString(R.string.macro_edit_pause)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_ok_only, menu);
        ViewUtils.setMenuIcons(MacroActivity.this, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_bar_ok:
                //save macro
                deviceStore.putDevice(this.device);
                deviceFiles.saveDevices(deviceStore.getDevices());
                AppSettings.getInstance(this).setDevicesChanged(true);
                onBackPressed();
                break;
            default:
                // Items other than OK fall back to the default handling.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


}
