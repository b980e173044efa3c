/*
 * Settings screen that copies values from AppSettings into its widgets in onCreate and writes them
 * back in saveSettings, which runs on back press or the home button. saveSettings puts each value
 * into the shared settings object, then passes settings.getValues() to deviceFiles.saveSettings.
 * Theme, language, wake-on-move, split layout and forced pulse mode raise a flag on settings only
 * when they differ from the stored value. The server address is edited through a TextInputDialog;
 * results tagged SERVERINPUT are handled in onDialogResult, which only changes the text view.
 * Matching switch statements map between spinner positions and stored orientation constants in
 * both directions.
 */
package net.lorronix.android.irplus.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.dialog.ResultListener;
import net.lorronix.android.irplus.dialog.TextInputDialog;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.irplus.util.LanguageRegistry;
import net.lorronix.android.oceco.R;

public class SettingActivity extends BaseActivity implements ResultListener {

    /**
     * The server group is shown only for the network flavour, and the pulse checkbox only when the
     * app is neither flavour. This matches InfraredManager, which reads the pulse setting only after
     * its flavour checks.
     */
    private void applyFlavorVisibility() {
        CheckBox pulseCheckbox = ViewUtils.findActivityView(this, R.id.setting_checkbox_pulseir);
        View pulseIrDiv = ViewUtils.findActivityView(this, R.id.setting_checkbox_pulseir_div);
        LinearLayout serverHttpGroup = ViewUtils.findActivityView(this, R.id.settings_server_group);
        View serverHttpDiv = ViewUtils.findActivityView(this, R.id.settings_server_group_divider);

        if (getApplicationContext().getResources().getString(R.string.app_name).equals(AppNames.NETWORK_APP_NAME)) {
            pulseCheckbox.setVisibility(View.GONE);
            pulseIrDiv.setVisibility(View.GONE);
        } else {
            serverHttpGroup.setVisibility(View.GONE);
            serverHttpDiv.setVisibility(View.GONE);
        }

        // The audio flavour also took the else branch above, so both the server group and the
        // pulse controls end up hidden there.
        if (getApplicationContext().getResources().getString(R.string.app_name).equals(AppNames.AUDIO_APP_NAME)) {
            pulseCheckbox.setVisibility(View.GONE);
            pulseIrDiv.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every widget and writes the matching setting, raises flags only for changed values,
     * and persists everything in one call at the end. The findViewById calls here rely on the
     * layout set in onCreate.
     */
    public void saveSettings() {
        Spinner themesSpinner = (Spinner) findViewById(R.id.settings_theme_spinner);
        String selectedItem = themesSpinner.getSelectedItem().toString();
        // The stored theme defaults to the active theme's name, so if nothing is stored and the
        // selection equals that name, nothing is written and no change is flagged.
        String storedTheme = (String) settings.get("THEME_SELECTION", AppThemeHolder.getInstance().getTheme().name);
        if (!selectedItem.equals(storedTheme)) {
            settings.put("THEME_SELECTION", selectedItem);
            settings.setThemeChanged(true);
        }

        Spinner spinner = (Spinner) findViewById(R.id.settings_language_spinner);
        String language = LanguageRegistry.toCode(spinner.getSelectedItem().toString());
        // The three tests below cover clearing, setting and changing the language. A null code
        // clears the entry, and equal values write nothing and leave the restart flag alone.
        String currentLanguage = (String) settings.get("LANGUAGE_SETTING", null);
        if (language == null && currentLanguage != null) {
            settings.put("LANGUAGE_SETTING", null);
            settings.setRestartRequired(true);
        }

        if (language != null && currentLanguage == null) {
            settings.put("LANGUAGE_SETTING", language);
            settings.setRestartRequired(true);
        }

        if ((language != null) && (currentLanguage != null) && (!language.equals(currentLanguage))) {
            settings.put("LANGUAGE_SETTING", language);
            settings.setRestartRequired(true);
        }

        // screen orientation
        Spinner spinnerScreenOrientation = (Spinner) findViewById(R.id.settings_orientation_spinner);
        // Positions follow the order of the orientations list built in onCreate. Position 2, for
        // example, becomes SCREEN_ORIENTATION_LANDSCAPE, and the reverse switch in onCreate maps
        // it back to 2.
        int newScreenOrientation = spinnerScreenOrientation.getSelectedItemPosition();
        switch (newScreenOrientation) {
            case 0:
                newScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
            case 1:
                newScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 2:
                newScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 3:
                newScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 4:
                newScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;

            default:
                // auto
                newScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        // Stored as the ActivityInfo constant, not the spinner position.
        settings.put("SCREEN_ORIENTATION_SETTING", newScreenOrientation);


        TextView textServer = (TextView) findViewById(R.id.settings_server_text);
        // Saved on every call, even where applyFlavorVisibility hides the server group. The view
        // is only set from the stored value or from onDialogResult, which accepts only http and
        // https addresses.
        AppSettings.getInstance(this).put("HTTP_IR_ENCODER_SERVER", textServer.getText().toString());

        SeekBar vibrationLengthSlider = (SeekBar) findViewById(R.id.settings_seekbar_vibration);
        // Stored as the raw SeekBar progress, which onCreate reads back with a default of 50.
        settings.put("VIBRATION_LENGTH", vibrationLengthSlider.getProgress());


        settings.put("AUDIO_FEEDBACK_ONSEND", ViewUtils.findCheckBox(this, R.id.setting_checkbox_audio_feedback).isChecked());
        EditText buttonsRepeat = (EditText) findViewById(R.id.settings_button_repeat);
        // An empty field leaves the stored repeat frequency unchanged.
        if (!buttonsRepeat.getText().toString().isEmpty()) {
            settings.put("BUTTON_REPEAT_FREQUENCY", Long.parseLong(buttonsRepeat.getText().toString()));
        }
        settings.put("FULLSCREEN_MODE", ViewUtils.findCheckBox(this, R.id.setting_checkbox_fullscreen).isChecked());
        boolean wakeOnMove = ViewUtils.findCheckBox(this, R.id.setting_checkbox_wakeonmove).isChecked();
        // The default false matches the checkbox default in onCreate. The value is always written,
        // but the change flag is raised only when it differs.
        boolean oldWakeOnMove = (boolean) settings.get("ENABLE_WAKEONMOVE", false);
        settings.put("ENABLE_WAKEONMOVE", wakeOnMove);
        if (oldWakeOnMove != wakeOnMove)
            settings.setWakeOnMoveChanged(true);

        boolean splitLandscape = ViewUtils.findCheckBox(this, R.id.setting_checkbox_splitlandscape).isChecked();
        // The default true matches onCreate; unlike wake-on-move, the value is written only when
        // it changed.
        boolean oldSplitLandscape = (boolean) settings.get("SPLIT_LANDSCAPE_LAYOUT", true);
        if (oldSplitLandscape != splitLandscape) {
            settings.put("SPLIT_LANDSCAPE_LAYOUT", splitLandscape);
            settings.setButtonsChanged(true);
        }

        settings.put("USE_HARDWARE_BUTTONS", ViewUtils.findCheckBox(this, R.id.setting_checkbox_usehwvolbtns).isChecked());
        settings.put("DEBUG_DISPLAY_IR_CODE", ViewUtils.findCheckBox(this, R.id.setting_checkbox_diagram_ir).isChecked());

        boolean oldPulse = (boolean) settings.get("FORCE_PULSE_IR_MODE", false);
        boolean newPulse = ViewUtils.findCheckBox(this, R.id.setting_checkbox_pulseir).isChecked();
        // InfraredManager reads FORCE_PULSE_IR_MODE only when it builds its cached emitter; the
        // flag makes the main screen drop the cached emitter, so the new value takes effect.
        if (oldPulse != newPulse) {
            settings.put("FORCE_PULSE_IR_MODE", newPulse);
            settings.setButtonsChanged(true);
        }
        settings.put("EXPORT_NATIVE_CODES", ViewUtils.findCheckBox(this, R.id.setting_checkbox_export_as_natve).isChecked());

        // Runs after every put above, so the persisted map includes all of them.
        deviceFiles.saveSettings(settings.getValues());
    }

    @Override
    public void onDialogResult(Object result, Object identifier) {
        // Only results tagged SERVERINPUT, the identifier used by the server dialog in onCreate,
        // are handled; other identifiers are ignored.
        if (identifier.equals("SERVERINPUT")) {
            TextView textServer = (TextView) findViewById(R.id.settings_server_text);
            String url = (String) result;
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }

                // Only the view changes here; saveSettings stores the value later.
                textServer.setText(url);
            } else {
                // Any other text leaves the current address unchanged and shows an icon snackbar.
                ViewUtils.showIconSnackbar(this, "\uf127 \uf057");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Saving comes before super, so the values are stored before the screen is left.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(getResources().getString(R.string.action_settings));

        // Must be assigned before the reads below; saveSettings uses the same field.
        settings = AppSettings.getInstance(getApplicationContext());

        SeekBar vibrationLengthSlider = ViewUtils.findSeekBar(this, R.id.settings_seekbar_vibration);
        vibrationLengthSlider.setProgress((int) settings.get("VIBRATION_LENGTH", 50));

        // The defaults passed to get here must match those saveSettings uses when it compares old
        // and new values, such as false for wake-on-move and true for split layout.
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_wakeonmove).setChecked((boolean) this.settings.get("ENABLE_WAKEONMOVE", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_fullscreen).setChecked((boolean) settings.get("FULLSCREEN_MODE", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_audio_feedback).setChecked((boolean) settings.get("AUDIO_FEEDBACK_ONSEND", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_usehwvolbtns).setChecked((boolean) settings.get("USE_HARDWARE_BUTTONS", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_diagram_ir).setChecked((boolean) settings.get("DEBUG_DISPLAY_IR_CODE", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_pulseir).setChecked((boolean) settings.get("FORCE_PULSE_IR_MODE", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_export_as_natve).setChecked((boolean) settings.get("EXPORT_NATIVE_CODES", false));
        ViewUtils.findCheckBox(this, R.id.setting_checkbox_splitlandscape).setChecked((boolean) settings.get("SPLIT_LANDSCAPE_LAYOUT", true));

        EditText buttonsRepeat = ViewUtils.findEditText(this, R.id.settings_button_repeat);
        // The stored value is cast to long, so it must have been written as a Long, as
        // saveSettings does; the default is 500.
        buttonsRepeat.setText(Long.toString((long) settings.get("BUTTON_REPEAT_FREQUENCY", 500L)));

        Spinner languageSpinner = (Spinner) findViewById(R.id.settings_language_spinner);
        List<String> languages = new ArrayList<String>();
        // Position 0 stands for the system language; the registry's names follow in its map's
        // iteration order.
        languages.add("System");
        languages.addAll(LanguageRegistry.getLanguages().values());
        ViewUtils.setSpinnerAdapter(this, languageSpinner, languages);

        String currentLanguage = (String) settings.get("LANGUAGE_SETTING", null);
        if (currentLanguage == null) {
            languageSpinner.setSelection(0);
        } else {
            // If the stored code's name is not in the list, indexOf returns -1.
            languageSpinner.setSelection(languages.indexOf(LanguageRegistry.toName(currentLanguage)));
        }
        ViewUtils.setIconFromCode(findViewById(R.id.settings_language_icon), Icons.ICON_LANGUAGE);

        ViewUtils.setIconFromCode(findViewById(R.id.settings_theme_icon), Icons.ICON_THEME);
        ViewUtils.setIconFromCode(findViewById(R.id.settings_vibration_icon), Icons.ICON_VIBRATION);
        ViewUtils.setIconFromCode(findViewById(R.id.settings_orientation_icon), Icons.ICON_ORIENTATION);

        ViewUtils.setIconFromCode(findViewById(R.id.settings_server_icon), Icons.ICON_SERVER);

        Spinner themesSpinner = (Spinner) findViewById(R.id.settings_theme_spinner);
        ViewUtils.setSpinnerAdapter(this, themesSpinner, AppThemeHolder.getThemeNames());
        // Defaults to Dark here, whereas saveSettings compares against the active theme's name.
        String themeName = (String) settings.get("THEME_SELECTION", "Dark");
        themesSpinner.setSelection(AppThemeHolder.getThemeNames().indexOf(themeName));

        // screen orientation
        Spinner spinnerScreenOrientation = (Spinner) findViewById(R.id.settings_orientation_spinner);
        // Both orientation switches rely on the order of these five entries.
        List<String> orientations = new ArrayList<String>();
        orientations.add(getResources().getString(R.string.settings_screen_orientation_automatic));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_portrait));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_landscape));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_portrait_reverse));
        orientations.add(getResources().getString(R.string.settings_screen_orientation_landscape_reverse));
        ViewUtils.setSpinnerAdapter(this, spinnerScreenOrientation, orientations);
        // The default, SCREEN_ORIENTATION_UNSPECIFIED, maps to position 0.
        int savedScreenOrientation = (int) settings.get("SCREEN_ORIENTATION_SETTING", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        int mappedScreenOrientation;
        switch (savedScreenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                // auto
                mappedScreenOrientation = 0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                mappedScreenOrientation = 1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                mappedScreenOrientation = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                mappedScreenOrientation = 3;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                mappedScreenOrientation = 4;
                break;
            default:
                // A stored constant outside the five handled ones yields -1.
                mappedScreenOrientation = -1;
                break;
        }
        spinnerScreenOrientation.setSelection(mappedScreenOrientation);


        LinearLayout linearLayoutHttpInfraredServer = (LinearLayout) findViewById(R.id.settings_server_group);

        // This local AppSettings, fetched with the activity context, shadows the field for the
        // rest of onCreate.
        AppSettings settings = AppSettings.getInstance(this);
        final String serverText = (String) settings.get("HTTP_IR_ENCODER_SERVER", "http://127.0.0.1:8080");

        final TextView serverTextElement = (TextView) findViewById(R.id.settings_server_text);
        serverTextElement.setText(serverText);

        linearLayoutHttpInfraredServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor prefilled with the current text; its SERVERINPUT tag is the one
                // onDialogResult checks.
                new TextInputDialog(SettingActivity.this, "SERVERINPUT", "Server URL", "", serverTextElement.getText().toString());
            }
        });

        // Runs after every widget is filled, so hidden controls still hold their stored values and
        // saveSettings keeps them unchanged.
        applyFlavorVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Saves before handling the home button, as onBackPressed does.
                saveSettings();
                super.onOptionsItemSelected(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
