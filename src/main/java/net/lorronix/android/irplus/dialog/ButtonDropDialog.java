/*
 * Shows a list dialog titled with the button's label that offers the two hardware volume keys.
 * Picking one writes that label into the matching hw_button field of the device object passed in.
 * Cancel leaves the device unchanged, and nothing here saves it.
 */
package net.lorronix.android.irplus.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.oceco.R;

/**
 * Maps a button to the volume up or volume down hardware key of the device.
 */
public class ButtonDropDialog {

    public ButtonDropDialog(Activity activity, final Device device, final DButton button) {
        String[] keys = {activity.getString(R.string.hw_button_volume_up), activity.getString(R.string.hw_button_volume_down)};
        new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes)
                .setTitle(button.buttonLabel)
                .setItems(keys, (dialog, which) -> {
                    // Index 0 is volume up, following the order of keys; any other pick is volume
                    // down. Mapping a key again overwrites the label stored before.
                    if (which == 0) {
                        device.hw_button_volup_label = button.buttonLabel;
                    } else {
                        device.hw_button_voldown_label = button.buttonLabel;
                    }
                })
                .setNegativeButton(R.string.button_label_cancel, null)
                .show();
    }
}
