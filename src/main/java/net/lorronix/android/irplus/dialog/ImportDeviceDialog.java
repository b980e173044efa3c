/*
 * Shows a modal dialog where the user types or pastes a location, then imports devices from it
 * into the activity's device store. A location with no scheme and no leading "/" is treated as a
 * web address and handed to DeviceDownloadTask, which reports back through onDeviceFetched. An
 * absolute path is read here, either as one file or as a whole folder. A local path that does not
 * contain the app's package name may first need the storage permission; once it is granted,
 * onPermissionGranted replays the OK click.
 */
package net.lorronix.android.irplus.dialog;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.List;

import net.lorronix.android.irplus.MainTabbedActivity;
import net.lorronix.android.irplus.constants.AppNames;
import net.lorronix.android.irplus.common.PermissionCallback;
import net.lorronix.android.irplus.common.PermissionHelper;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.loader.DeviceConfigParser;
import net.lorronix.android.irplus.loader.DeviceDownloadTask;
import net.lorronix.android.irplus.loader.DeviceFetchListener;
import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.settings.AppSettings;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.Icons;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Acts as its own permission and download callback, so importFrom can pass itself to
 * PermissionHelper and DeviceDownloadTask.
 */
public class ImportDeviceDialog implements PermissionCallback, DeviceFetchListener {

    private final DeviceLoader loader;
    /**
     * Assigned in the constructor. The click listeners that read it only run after the dialog is
     * shown, by which time it is set.
     */
    private final AlertDialog dialog;
    private MainTabbedActivity activity;
    private View dialogView;
    /**
     * Created only when a download starts, and dismissed in onDeviceFetched.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds and shows the dialog at once, so constructing the object is all a caller has to do.
     */
    public ImportDeviceDialog(MainTabbedActivity activity) {

        this.activity = activity;
        loader = new DeviceLoader(activity);
        dialogView = View.inflate(activity, R.layout.import_device_dialog, null);
        EditText editText = dialogView.findViewById(R.id.import_dev_url);
        Button siteIrplus = dialogView.findViewById(R.id.import_dev_info_irplus);
        ViewUtils.setButtonIcon(siteIrplus, Icons.IRPLUS_SITE);
        ViewUtils.setLinkOnClick(siteIrplus, AppNames.IRPLUS_SITE);
        Button siteLirc = dialogView.findViewById(R.id.import_dev_info_lirc);
        ViewUtils.setButtonIcon(siteLirc, Icons.LIRC_SITE);
        // Closes the dialog before opening the site, so the import dialog is not left behind it.
        siteLirc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ViewUtils.openUrl(v.getContext(), AppNames.LIRC_SITE);
            }
        });
        Button clipboard = dialogView.findViewById(R.id.import_dev_paste_clipboard);
        ViewUtils.setButtonIcon(clipboard, Icons.PASTE);
        Button devDir = dialogView.findViewById(R.id.import_dev_storage);
        ViewUtils.setButtonIcon(devDir, Icons.FOLDER);

        clipboard.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Takes the first item of the primary clip, coerced to text. With no clipboard service
            // or no clip, the field is cleared to an empty string.
            String text = (clipboardManager != null && clipboardManager.hasPrimaryClip()) ? clipboardManager.getPrimaryClip().getItemAt(0).coerceToText(activity).toString() : "";
            editText.setText(text);
        });

        devDir.setOnClickListener(view -> {
            // Prefers the last path saved by a successful local import, and falls back to the
            // app's devices directory.
            String importDir = (String) loader.loadObject(AppNames.LAST_IMPORT_PATH);
            if (importDir != null) {
                editText.setText(importDir);
            } else {
                editText.setText(activity.deviceFiles.getDevicesDirectory());
            }
        });

        dialog = new AlertDialog.Builder(dialogView.getContext(), (AppThemeHolder.getInstance().getTheme().dialogStyleRes))
                .setView(dialogView)
                .setTitle(dialogView.getResources().getString(R.string.import_label))
                .setCancelable(false)
                .setPositiveButton(dialogView.getResources().getString(R.string.button_label_ok), null)
                .setNegativeButton(dialogView.getResources().getString(R.string.button_label_cancel), (dialog, which) -> dialog.dismiss()).create();

        // The positive button can only be fetched once the dialog is shown, so its listener is
        // attached here.
        dialog.setOnShowListener(shownDialog -> {
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(view -> {
                int result = importFrom(editText.getText().toString());
                // Only 1 closes the dialog. A result of 0 means a download is running and
                // onDeviceFetched will close it. A result of -1 means failure or a pending
                // permission request, so the dialog stays open for a retry.
                if (result == 1) {
                    activity.updateViewState();
                    dialog.dismiss();
                    ViewUtils.showIconSnackbar(activity, "\uf019 \uf00c");
                }
            });
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Returns 1 after a local import that added devices, 0 once a download starts, and -1
     * otherwise. Errors are shown in the dialog rather than thrown.
     */
    private int importFrom(String location) {
        int result = -1;
        boolean considerDevicesFolder = true;
        try {
            if (!location.startsWith("http://") && !location.startsWith("https://") && !location.startsWith("/")) {
                location = "http://" + location;
            }
            if (!location.startsWith("http") && !location.startsWith("ftp:")) {
                // A path containing the app's package name skips the storage permission check.
                considerDevicesFolder = !location.contains(activity.getPackageName());
                if (!considerDevicesFolder || PermissionHelper.hasPermission(activity, PermissionHelper.STORAGE_PERMISSION)) {
                    File source = new File(location);
                    String url = "";
                    boolean isDirectory = source.isDirectory();
                    boolean success = false;
                    if (isDirectory) {
                        url = location;
                    }
                    if (source.isFile()) {
                        Device device;
                        // Files ending in .cf or .conf go to DeviceConfigParser; any other file is
                        // read by the loader.
                        if (location.endsWith(".cf") || location.endsWith(".conf")) {
                            device = DeviceConfigParser.parse(source);
                        } else {
                            device = loader.loadDevice(source);
                        }
                        if (device != null) {
                            success = true;
                            activity.deviceStore.addDevice(device);
                        }
                    }
                    if (isDirectory) {
                        List<Device> devices = loader.loadDevices(url);
                        // A null or empty list counts as failure, just as a null device does
                        // above.
                        if (devices != null && !devices.isEmpty()) {
                            success = true;
                            activity.deviceStore.addDevices(devices);
                        }
                    }
                    if (success) {
                        // Saving the path lets the folder button offer it next time. The whole
                        // store is then saved, not just the new devices.
                        loader.save(location, AppNames.LAST_IMPORT_PATH);
                        loader.saveDevices(activity.deviceStore.getDevices());
                        AppSettings.getInstance(activity).setDevicesChanged(true);
                        activity.updateViewState();
                        result = 1;
                    } else {
                        ViewUtils.showSnackbarOnView(dialogView, activity.getResources().getString(R.string.error_network_operation));
                    }
                } else {
                    // The result stays -1, so the dialog stays open until onPermissionGranted
                    // retries.
                    PermissionHelper.requestPermission(activity, this, PermissionHelper.STORAGE_PERMISSION);
                }
            } else {
                // The progress dialog stays up while the task runs; the task receives the
                // activity, this listener and the location.
                progressDialog = ViewUtils.createProgressDialog(activity);
                new DeviceDownloadTask().execute(activity, this, location);
                result = 0;
            }
        } catch (Exception e) {
            ViewUtils.showSnackbarOnView(dialogView, activity.getResources().getString(R.string.error_network_operation));
        }
        return result;
    }

    @Override
    public Device onDeviceFetched(Device device) {
        progressDialog.dismiss();
        if (device != null) {
            activity.deviceStore.addDevice(device);
            new DeviceLoader(activity).saveDevices(activity.deviceStore.getDevices());
            AppSettings.getInstance(activity).setDevicesChanged(true);
            activity.runOnUiThread(() -> {
                activity.updateViewState();
                dialog.dismiss();
            });
        } else {
            activity.runOnUiThread(() -> {
                ViewUtils.showSnackbarOnView(dialogView, activity.getResources().getString(R.string.error_network_operation));
            });
        }
        return device;
    }

    @Override
    public void onPermissionGranted() {
        // Runs the OK path again: it reads the field again, so edits made during the permission
        // prompt are used, and a successful import closes the dialog and confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Override
    public void onPermissionDenied() {
        ViewUtils.showSnackbarOnView(dialogView, activity.getResources().getString(R.string.error_permission_denied));
    }
}
