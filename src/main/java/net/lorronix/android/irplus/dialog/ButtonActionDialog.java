/*
 * Builds an edit dialog filled from the DButton and writes the fields back into that same object
 * only when OK is pressed, so cancelling leaves the button unchanged. Colours are picked in a
 * separate ColorChooserDialog and kept in a local array until OK. After the write, an
 * EditLayoutActivity host is asked to rebuild its buttons.
 */
package net.lorronix.android.irplus.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import net.lorronix.android.irplus.EditLayoutActivity;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.util.NumberParser;
import net.lorronix.android.oceco.R;

/**
 * Edits a button's label, code, colours, label size and span; OK rebuilds the layout editor.
 */
public class ButtonActionDialog {
    /**
     * Set while the colour chooser is open; a cancel sets it to null so that the dismiss handler
     * keeps the old colours.
     */
    private ColorChooserDialog colorChooser;

    public ButtonActionDialog(final Activity activity, Device device, final DButton button) {
        final View view = View.inflate(activity, R.layout.button_action_dialog, null);
        final EditText label = view.findViewById(R.id.button_action_label);
        final EditText code = view.findViewById(R.id.button_action_code);
        final EditText size = view.findViewById(R.id.button_action_size);
        final EditText span = view.findViewById(R.id.button_action_span);
        label.setText(button.buttonLabel);
        code.setText(button.infraredCode);
        size.setText(Float.toString(button.labelSize));
        span.setText(Integer.toString(button.span));
        // An array, so the lambdas can update both colours while the variable itself stays
        // effectively final.
        final int[] colors = {button.backgroundColor, button.labelColor};
        view.findViewById(R.id.button_action_colors).setOnClickListener(v -> {
            colorChooser = new ColorChooserDialog(activity, colors[0], colors[1]);
            // Cancelling also dismisses the dialog, so clearing the field here is what stops
            // cancelled colours from being copied.
            colorChooser.dialog.setOnCancelListener(d -> colorChooser = null);
            colorChooser.dialog.setOnDismissListener(d -> {
                if (colorChooser != null) {
                    colors[0] = colorChooser.backgroundColor;
                    colors[1] = colorChooser.textColor;
                }
            });
        });
        new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes)
                .setTitle(device.deviceName)
                .setView(view)
                .setPositiveButton(R.string.button_label_ok, (dialog, which) -> {
                    button.buttonLabel = label.getText().toString();
                    // The code is trimmed, but the label is stored exactly as typed.
                    button.infraredCode = code.getText().toString().trim();
                    button.labelSize = NumberParser.parseFloat(size.getText().toString(), button.labelSize);
                    button.span = NumberParser.parseInt(span.getText().toString(), button.span);
                    button.backgroundColor = colors[0];
                    button.labelColor = colors[1];
                    // Only an EditLayoutActivity host is redrawn from here; in any other host the
                    // button object changes without a rebuild.
                    if (activity instanceof EditLayoutActivity) {
                        ((EditLayoutActivity) activity).rebuildButtons();
                    }
                })
                .setNegativeButton(R.string.button_label_cancel, null)
                .show();
    }
}
