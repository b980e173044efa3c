/*
 * Lets the user enter a licence key and checks it through LicenceChecker. After the dialog is
 * shown, the OK button gets its own click handler, so an invalid key keeps the dialog open and
 * shows a snackbar on it. A valid key is stored with the device's ANDROID_ID and the ad setting is
 * marked as changed. The dialog then closes and a snackbar appears on the activity. The "?" button
 * opens a help URL and Cancel dismisses the dialog.
 */
package net.lorronix.android.irplus.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.lorronix.android.irplus.LicenceChecker;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Licence dialog.
 */
public class LicenceDialog {
    /**
     * Constructor.
     *
     * @param activity Activity that shall be used
     */
    public LicenceDialog(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.licence_dialog, null);

        // The loader uses the context of the inflated view and is handed to the checker for key
        // storage.
        final DeviceLoader loader = new DeviceLoader(view.getContext());

        final LicenceChecker checker = new LicenceChecker(loader);
        // The positive button is given a null listener here and replaced in onShow.
        final AlertDialog dialog = new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes)
                .setView(view)
                .setTitle(view.getResources().getString(R.string.about_entry_removeads))
                .setNeutralButton("?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewUtils.openUrl(activity, AppNames.LICENCE_HELP_URL);
                    }
                })
                .setPositiveButton(view.getResources().getString(R.string.button_label_ok), null)
                .setNegativeButton(view.getResources().getString(R.string.button_label_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        // The positive button gets its own click handler so that an invalid key keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog's buttons can only be reached after it is shown, which is why this
                // runs inside onShow.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText text = view.findViewById(R.id.licence_input_key);
                        // The device id is stored together with the key.
                        String id = Settings.Secure.getString(view.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        String key = text.getText().toString();
                        boolean validKey = checker.isValidKey(key);
                        if (validKey) {
                            checker.storeKey(key, id);
                            // Marks the ad setting as changed in AppSettings.
                            AppSettings.getInstance(view.getContext()).setAdSettingChanged(true);
                            dialog.dismiss();
                            // The dialog is already dismissed, so the success message goes to the
                            // activity.
                            ViewUtils.showSnackbar(activity, activity.getResources().getString(R.string.licence_key_valid));
                        } else {
                            // The dialog stays open, so the failure message is shown on its own
                            // view.
                            ViewUtils.showSnackbarOnView(view, activity.getResources().getString(R.string.licence_key_invalid));
                        }
                    }
                });
            }
        });
        dialog.show();

    }
}
