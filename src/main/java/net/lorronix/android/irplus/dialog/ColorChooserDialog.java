package net.lorronix.android.irplus.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.irplus.userinterface.MinMaxInputFilter;
import net.lorronix.android.irplus.userinterface.ViewUtils;
import net.lorronix.android.oceco.R;

/**
 * Dialog used for choosing a color for buttons or text.
 */
public class ColorChooserDialog {
    /**
     * The created or selected background color.
     */
    public int backgroundColor;

    /**
     * The created or selected text color.
     */
    public int textColor;

    /**
     * Example button, chosen colors will be displayed here.
     */
    private AppCompatButton preview;

    /**
     * Seekbars used for defining the color.
     */
    private SeekBar redBar, greenBar, blueBar;

    /**
     * Radio buttons defining what exactly we apply the color to.
     */
    private RadioButton backgroundRadio, textRadio;

    /**
     * Edittexts specifying the actual RGB values.
     */
    private EditText redEdit, greenEdit, blueEdit;

    /**
     * The dialog.
     */
    public AlertDialog dialog;

    /**
     * inBg and inText are the starting colors. The dialog is shown at once and the background is
     * edited first.
     */
    public ColorChooserDialog(Context context, final int inBg, final int inText) {
        backgroundColor = inBg;
        textColor = inText;

        //Create layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.colorchooser_dialog, null);

        //Set up example button.
        LinearLayout llayout = view.findViewById(R.id.color_chooser_llayout);
        preview = new AppCompatButton(context);
        ViewUtils.setButtonTint(preview, inBg);
        preview.setText(context.getResources().getString(R.string.generic_example));
        preview.setTextColor(inText);
        LinearLayout.LayoutParams bpar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bpar.gravity = Gravity.CENTER;
        preview.setLayoutParams(bpar);
        // Index 0 places the preview before the layout's other children.
        llayout.addView(preview, 0);

        //Get seeekbars, radio buttons and text views.
        redBar = view.findViewById(R.id.color_chooser_red);
        greenBar = view.findViewById(R.id.color_chooser_green);
        blueBar = view.findViewById(R.id.color_chooser_blue);

        backgroundRadio = view.findViewById(R.id.color_chooser_radio_button);
        textRadio = view.findViewById(R.id.color_chooser_radio_text);

        // Checked before the listeners are attached, so this does not run the radio handlers.
        backgroundRadio.setChecked(true);

        // Each radio unchecks the other when it becomes checked, then loads its own color into the
        // bars and all three fields.
        backgroundRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    textRadio.setChecked(false);
                    // The fields are derived from the rounded bar positions, e.g. red 200 gives
                    // progress 78 and then shows 198.
                    updateSeekBars(backgroundColor);
                    refreshEditTexts(ColorChannel.ALL);
                }
            }
        });

        textRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    backgroundRadio.setChecked(false);
                    updateSeekBars(textColor);
                    refreshEditTexts(ColorChannel.ALL);
                }
            }
        });

        redEdit = view.findViewById(R.id.color_chooser_edit_r);
        greenEdit = view.findViewById(R.id.color_chooser_edit_g);
        blueEdit = view.findViewById(R.id.color_chooser_edit_b);

        //Set initial values.
        updateSeekBars(inBg);
        // The first field values come from the exact color, not the bars, so they show e.g. 200
        // rather than 198.
        setEditTextsFromColor(inBg);

        //Define methods for the edit texts.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a field holding 0 to 255 triggers an update. Empty leaves the bars and color
                // unchanged. Other empty fields count as 0.
                if (!s.toString().isEmpty()
                        && Integer.parseInt(s.toString()) >= 0
                        && Integer.parseInt(s.toString()) <= 255) {
                    String r = redEdit.getText().toString();
                    String g = greenEdit.getText().toString();
                    String b = blueEdit.getText().toString();
                    r = r.isEmpty() ? "0" : r;
                    g = g.isEmpty() ? "0" : g;
                    b = b.isEmpty() ? "0" : b;
                    int color = Color.argb(255, Integer.parseInt(r), Integer.parseInt(g),
                            Integer.parseInt(b));
                    // updateSeekBars sets progress in code, so the seek bar listener sees fromUser
                    // false and does not rewrite the fields. This avoids a loop between the fields
                    // and the bars.
                    updateSeekBars(color);
                    // The color is taken from the bars, so a typed value is stored only to percent
                    // steps, e.g. 200 becomes 198.
                    applyColor();
                }
            }
        };

        //Set restrictions.
        redEdit.addTextChangedListener(tw);
        greenEdit.addTextChangedListener(tw);
        blueEdit.addTextChangedListener(tw);
        final MinMaxInputFilter mmf = new MinMaxInputFilter("0", "255");
        redEdit.setFilters(new InputFilter[]{mmf});
        greenEdit.setFilters(new InputFilter[]{mmf});
        blueEdit.setFilters(new InputFilter[]{mmf});

        //Set seek bar behaviour. New methods for change event.
        SeekBar.OnSeekBarChangeListener sbl = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the color. Progress set in code is ignored here.
                if (fromUser) {
                    applyColor();
                    // Only the moved channel's field is rewritten, so the other fields keep what
                    // the user typed.
                    if (seekBar == redBar) {
                        refreshEditTexts(ColorChannel.RED);
                    }
                    if (seekBar == greenBar) {
                        refreshEditTexts(ColorChannel.GREEN);
                    }
                    if (seekBar == blueBar) {
                        refreshEditTexts(ColorChannel.BLUE);
                    }
                }
            }
        };
        redBar.setOnSeekBarChangeListener(sbl);
        greenBar.setOnSeekBarChangeListener(sbl);
        blueBar.setOnSeekBarChangeListener(sbl);

        //Tint the seek bars.
        tintSeekBar(redBar, Color.RED);
        tintSeekBar(greenBar, Color.GREEN);
        tintSeekBar(blueBar, Color.BLUE);

        //Create the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppThemeHolder.getInstance().getTheme().dialogStyleRes);
        builder.setMessage(context.getResources().getString(R.string.edit_colorchooser_choose_colors))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Kept in the public field so callers can reach the shown dialog.
        dialog = builder.create();
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Helper method that applies the value of the seek bars to the
     * relevant member and updating the preview.
     */
    private void applyColor() {
        // The step is 100 / progress, so the channel is 255 * progress / 100, e.g. progress 50
        // gives 127. Progress 0 makes the step infinite, which gives channel 0.
        double seekBarScaleStepR = 100.0 / redBar.getProgress();
        double seekBarScaleStepG = 100.0 / greenBar.getProgress();
        double seekBarScaleStepB = 100.0 / blueBar.getProgress();

        int r = (int) (255.0 / seekBarScaleStepR);
        int g = (int) (255.0 / seekBarScaleStepG);
        int b = (int) (255.0 / seekBarScaleStepB);

        int color = Color.argb(255, r, g, b);

        // Whichever radio is checked decides which of the two colors this drag or edit changes.
        if (backgroundRadio.isChecked()) {
            backgroundColor = color;
            ViewUtils.setButtonTint(preview, backgroundColor);
        } else {
            textColor = color;
            preview.setTextColor(color);
        }
    }

    /**
     * Helper method that updates the seek bar values according to
     * a given color.
     *
     * @param c The given color
     */
    private void updateSeekBars(int c) {

        //Set the color values of the seekbars to the corresponding initial
        //color values.
        int r = (int) (Color.red(c) / 255.0 * 100.0);
        int g = (int) (Color.green(c) / 255.0 * 100.0);
        int b = (int) (Color.blue(c) / 255.0 * 100.0);

        redBar.setProgress(r);
        greenBar.setProgress(g);
        blueBar.setProgress(b);
    }

    /**
     * Helper method for setting tints on seekbars.
     *
     * @param seekBar Seekbar where the tint shall be changed
     * @param color   The new color
     */
    private static void tintSeekBar(SeekBar seekBar, int color) {
        try {
            // Tinting runs only on API 16 and above. Any failure is swallowed, so the bar keeps
            // its default look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                seekBar.getProgressDrawable().setColorFilter(filter);
                seekBar.getThumb().setColorFilter(filter);
            }
        } catch (Exception ex) {
        } catch (NoSuchMethodError ex) {
        }
    }

    /**
     * Convenience method to update the RGB values in the edittexts
     *
     * @param channel The channel to be affected
     */
    @SuppressLint("SetTextI18n")
    private void refreshEditTexts(ColorChannel channel) {
        // Same conversion as applyColor, so each field shows exactly the channel value that was
        // stored.
        double seekBarScaleStepR = 100.0 / redBar.getProgress();
        double seekBarScaleStepG = 100.0 / greenBar.getProgress();
        double seekBarScaleStepB = 100.0 / blueBar.getProgress();
        int r = (int) (255.0 / seekBarScaleStepR);
        int g = (int) (255.0 / seekBarScaleStepG);
        int b = (int) (255.0 / seekBarScaleStepB);
        if (channel == ColorChannel.RED || channel == ColorChannel.ALL)
            redEdit.setText(Integer.toString(r));
        if (channel == ColorChannel.GREEN || channel == ColorChannel.ALL)
            greenEdit.setText(Integer.toString(g));
        if (channel == ColorChannel.BLUE || channel == ColorChannel.ALL)
            blueEdit.setText(Integer.toString(b));
    }

    /**
     * Helper method that initially sets the color values in
     * the edit texts.
     *
     * @param c The given color
     */
    @SuppressLint("SetTextI18n")
    private void setEditTextsFromColor(int c) {
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        redEdit.setText(Integer.toString(r));
        greenEdit.setText(Integer.toString(g));
        blueEdit.setText(Integer.toString(b));
    }
}
