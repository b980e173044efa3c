package net.lorronix.android.irplus.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.oceco.R;

/**
 * Dialog used for inputting text.
 */
public class TextInputDialog {
    /**
     * Constructor.
     * <p>
     *
     * @param activity      Activity that shall be used
     * @param windowTitle   Title for this dialog window
     * @param requestorText Description text for the edit text field
     * @param tag           object that can be used to identify what kind of
     *                      {@link TextInputDialog} this was
     */
    public TextInputDialog(final Activity activity, final Object tag, final String windowTitle,
            final String requestorText) {
        // Delegates with an empty default text, so only the hint shows.
        this(activity, tag, windowTitle, requestorText, "");
    }

    /**
     * Constructor.
     * <p>
     *
     * @param activity      Activity that shall be used
     * @param windowTitle   Title for this dialog window
     * @param requestorText Description text for the edit text field
     * @param tag           object that can be used to identify what kind of
     *                      {@link TextInputDialog} this was
     */
    public TextInputDialog(final Activity activity, final Object tag, final String windowTitle,
            final String requestorText, final String defaultText) {
        // The activity must implement ResultListener, or this cast fails at construction.
        final ResultListener listener = (ResultListener) activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.textinput_dialog, null);
        final EditText editText = view.findViewById(R.id.textinput_dialog_edittext);
        editText.setText(defaultText);
        // The hint is visible only while the field is empty, so a non-empty default text hides it.
        editText.setHint(requestorText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes);
        builder.setView(view);
        builder.setTitle(windowTitle)
                .setPositiveButton(activity.getResources()
                        .getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EditText edit = view.findViewById(R.id.textinput_dialog_edittext);
                        // The entered text is passed with the tag so the receiver can tell which
                        // input dialog answered. The builder closes the dialog after this handler.
                        listener.onDialogResult(edit.getText().toString(), tag);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is forced open below, so both buttons hide it explicitly.
                        // Otherwise it would stay up after the dialog closes.
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        // set focus
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
