/*
 * Builds a non-cancelable dialog with two spinners: one for device names and one for the button
 * labels of the chosen device. Choosing a device refills the button spinner through
 * populateButtons. Pressing OK calls confirm, which looks up the device and the button by label
 * and passes both to the listener. The constructor only creates the dialog, so the caller must
 * show it and call setListener before the user can press OK.
 */
package net.lorronix.android.irplus.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.BaseActivity;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Button chooser dialog.
 */
public class ButtonChooseDialog {
    /**
     * Created by the constructor but never shown there; the caller shows it.
     */
    public AlertDialog dialog;

    /**
     * confirm calls this directly, so it must be set before OK is pressed.
     */
    public ResultListener listener;
    /**
     * Supplies the deviceStore that confirm uses to turn the selected name back into a Device.
     */
    private BaseActivity mainActivity;

    /**
     * Constructor.
     * 
     * @param activity Activity that shall be used
     */
    public ButtonChooseDialog(BaseActivity activity) {
        mainActivity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Kept final so the listeners can find both spinners in the same inflated layout.
        final View view = inflater.inflate(R.layout.button_choose_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes);
        Spinner deviceSpinner = (Spinner) view.findViewById(R.id.button_choose_device_spinner);
        // The device spinner is filled once here; the button spinner stays empty until a device
        // selection is reported to the listener below.
        ViewUtils.setIconSpinnerAdapter(activity, deviceSpinner, activity.deviceStore.getDeviceNames());
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // The adapter holds device names as strings, hence the cast before the lookup.
                Object item = parent.getItemAtPosition(position);
                populateButtons(activity, view, (String) item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });
        // Back presses and outside touches do not close the dialog, so it ends only through OK or
        // Cancel.
        builder.setCancelable(false);
        builder.setTitle("Choose Button");
        builder.setPositiveButton(view.getResources().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The spinner selections are read before the dialog closes.
                confirm(view);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(view.getResources().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setView(view);
    }

    /**
     * Confirmation method.
     *
     * @param view View that contains the spinners
     */
    public void confirm(View view) {
        Spinner deviceSpinner = (Spinner) view.findViewById(R.id.button_choose_device_spinner);
        Spinner buttonSpinner = (Spinner) view.findViewById(R.id.button_choose_btn_spinner);
        Device device = mainActivity.deviceStore.getDevice((String) deviceSpinner.getSelectedItem());
        // Index 0 holds the Device and index 1 the button, so receivers of the result depend on
        // this order.
        Object[] result = new Object[]{device, device.getButtonByLabel((String) buttonSpinner.getSelectedItem())};
        // The string tag lets a listener that handles several dialogs tell this result apart.
        listener.onDialogResult(result, "buttonChooseDialogResult");
        dialog.dismiss();
    }

    /**
     * Register a handler method.
     *
     * @param listener Handler method that shall get called
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Buttons with empty labels are left out because confirm finds buttons by label; for labels
     * "Power", "" and "Mute", the spinner shows Power and Mute.
     */
    public void populateButtons(BaseActivity activity, View view, String deviceName) {
        Spinner buttonSpinner = (Spinner) view.findViewById(R.id.button_choose_btn_spinner);
        List<DButton> buttons = activity.deviceStore.getDevice(deviceName).buttons;
        List<String> items = new ArrayList<>();
        for (DButton button : buttons) {
            if (!button.buttonLabel.isEmpty()) {
                items.add(button.buttonLabel);
            }
        }
        ViewUtils.setIconSpinnerAdapter(activity, buttonSpinner, items);
    }
}
