package net.lorronix.android.irplus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Dialog used for choosing a value with a slider.
 */
public class SliderValueDialog {
    /**
     * Minimum value.
     */
    private int minimum;

    /**
     * Maximum value.
     */
    private int maximum;

    /**
     * Value.
     */
    private int value;

    /**
     * Unit of value.
     */
    private String unit;

    /**
     * Associated layout.
     */
    private View view;

    /**
     * Seekbar belonging to this slider.
     */
    private SeekBar seekBar;

    /**
     * Edit text that displays the slider value.
     */
    private EditText valueText;

    public AlertDialog dialog;

    /**
     * Constructor.
     *
     * @param listener Listener that receives the chosen value, also used as context
     */
    public SliderValueDialog(final ResultListener listener, int inMin, int inMax, int inValue, String inUnit, String inMsg) {
        //Put the given parameters into local members.
        Context context = (Context) listener;
        minimum = inMin;
        maximum = inMax;
        value = inValue;
        unit = inUnit;

        //Extract the seekbar and the edit text from the associated layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.slidervalue_dialog, null);
        seekBar = ViewUtils.findViewOf(view, R.id.slidervalue_seekbar);
        valueText = ViewUtils.findViewOf(view, R.id.slidervalue_edittext);

        //Set the initial value and corresponding slider position.
        valueText.setText(Integer.toString(inValue) + " " + inUnit);
        // Maps the value to a percentage of maximum, e.g. value 30 with maximum 60 gives progress
        // 50.
        setValue(inValue);

        //Set the seek bar to track the current progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Only user drags rewrite the text, so the setProgress from setValue leaves the
                // initial text alone.
                if (fromUser) {
                    showValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });

        //Create the dialog and have the slider as view.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppThemeHolder.getInstance().getTheme().dialogStyleRes);
        // With cancel disabled, the dialog closes only through OK or Cancel.
        builder.setMessage(inMsg)
                .setCancelable(false)
                .setPositiveButton(context.getResources()
                        .getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener gets the converted value, not the raw progress. Here "this"
                        // is the anonymous click listener, not the dialog.
                        int chosenValue = progressToValue(seekBar.getProgress());
                        listener.onDialogResult(chosenValue, this);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        dialog = builder.create();
        dialog.setView(view);
        // The dialog is shown as soon as it is constructed.
        dialog.show();
    }

    /**
     * Conversion helper method.
     *
     * @param progress Progress to be converted
     * @return Value
     */
    private int progressToValue(int progress) {
        // Progress is read as a percentage of maximum and truncated, e.g. progress 50 with maximum
        // 60 gives 30. A round trip can lose a unit: value 7 with maximum 30 gives progress 23,
        // which maps back to 6.
        double step = (double) progress / 100;
        return (int) (step * maximum);
    }

    /**
     * Convenience method to display the value.
     *
     * @param progress Current progress to be visualized
     */
    private void showValue(int progress) {
        valueText.setText(Integer.toString(progressToValue(progress)) + " " + unit);
    }

    /**
     * Convenience method to set the proper value.
     *
     * @param value Value to be displayed
     */
    private void setValue(int value) {
        //Determine the equivalent slider position.
        int progress = (int) ((((double) value / maximum) * 100.0));

        //Apply.
        seekBar.setProgress(progress);
    }


}
