/*
 * Shows an export dialog whose radio choice picks either the selected device or the whole list. On
 * OK, each device is turned into device-file XML by InfraredCodeFormatter and written into the
 * devices directory that the activity's deviceFiles supplies. A snackbar then reports the
 * directory, or the message of the I/O error. The native-codes flag is read from the
 * EXPORT_NATIVE_CODES setting and is false when unset.
 */
package net.lorronix.android.irplus.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.InfraredCodeFormatter;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Writes the selected device, or all devices, as device files into the devices directory
 * (as native codes when EXPORT_NATIVE_CODES is on).
 */
public class ExportDialog {

    public ExportDialog(final MainTabbedActivity activity, final Device selected, final List<Device> all) {
        final View view = View.inflate(activity, R.layout.export_dialog, null);
        RadioButton selectedRadio = view.findViewById(R.id.export_radio_selected);
        // Dereferences selected, so the dialog needs a non-null selected device even when the user
        // goes on to export all.
        ViewUtils.setTextWithIcon(activity, selected.deviceName, selectedRadio);
        new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes)
                .setTitle(R.string.export_label)
                .setView(view)
                .setPositiveButton(R.string.button_label_ok, (dialog, which) -> {
                    boolean nativeCodes = (Boolean) activity.settings.get("EXPORT_NATIVE_CODES", false);
                    String dir = activity.deviceFiles.getDevicesDirectory();
                    try {
                        // The radio is read only when OK is pressed, so its state at that moment
                        // decides; the all list is written in its own order.
                        for (Device d : selectedRadio.isChecked() ? Collections.singletonList(selected) : all) {
                            // Characters other than letters, digits, dot, underscore, space and
                            // hyphen become underscores, e.g. "TV/Living" gives "TV_Living.xml".
                            // Two devices whose names map to the same file write the same path,
                            // and the later one wins.
                            String name = d.deviceName.replaceAll("[^A-Za-z0-9._ -]", "_") + ".xml";
                            // try-with-resources closes each file even when its write throws.
                            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                                out.write(InfraredCodeFormatter.toXml(d, nativeCodes).getBytes(StandardCharsets.UTF_8));
                            }
                        }
                        ViewUtils.showSnackbar(activity, activity.getString(R.string.export_done, dir));
                    } catch (IOException e) {
                        ViewUtils.showSnackbar(activity, e.getMessage());
                    }
                })
                .setNegativeButton(R.string.button_label_cancel, null)
                .show();
    }
}
