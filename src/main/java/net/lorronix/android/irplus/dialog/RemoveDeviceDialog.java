/*
 * Asks whether to remove the selected device or clear every device. On OK, and only while a device
 * is selected, the store is changed, saved through deviceFiles and flagged as changed, and then
 * the activity view is updated. The constructor shows the dialog immediately.
 */
package net.lorronix.android.irplus.dialog;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Dialog used for removing a device.
 */
public class RemoveDeviceDialog {
    /**
     * Constructor.
     *
     * @param activity Activity that shall be used
     */
    public RemoveDeviceDialog(final MainTabbedActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.remove_device_dialog, null);
        // The remove radio starts checked, so by default only the selected device is removed.
        final RadioButton button = (RadioButton) view.findViewById(R.id.remove_radio);
        button.setChecked(true);

        // This reads the name of the selected device, so a device must be selected when the dialog
        // opens.
        ViewUtils.setTextWithIcon(activity, activity.getSelectedDevice().deviceName, button);

        final AlertDialog dialog = new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes)
                .setView(view)
                .setTitle(view.getResources().getString(R.string.rem_device))
                .setPositiveButton(view.getResources().getString(R.string.button_label_ok), (okDialog, id) -> {
                    // If no device is selected when OK is pressed, the store is left unchanged and
                    // the dialog simply closes.
                    if (activity.getSelectedDevice() != null) {
                        // When the remove radio is unchecked, the whole store is cleared instead
                        // of one device.
                        if (!button.isChecked()) {
                            activity.deviceStore.clear();
                        } else {
                            activity.deviceStore.removeDevice(activity.getSelectedDevice());
                        }
                        // The store is saved and flagged, so updateViewState rebuilds the pager.
                        activity.deviceFiles.saveDevices(activity.deviceStore.getDevices());
                        activity.settings.setDevicesChanged(true);
                        activity.updateViewState();
                    }
                    okDialog.dismiss();
                }).setNegativeButton(view.getResources().getString(R.string.button_label_cancel), (cancelDialog, id) -> cancelDialog.dismiss()).create();
        dialog.setView(view);
        dialog.show();
    }
}
