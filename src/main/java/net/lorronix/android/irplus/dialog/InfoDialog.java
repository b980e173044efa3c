package net.lorronix.android.irplus.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.oceco.R;

/**
 * Info dialog.
 */
public class InfoDialog {
    /**
     * Constructor.
     *  @param activity Activity that shall be used
     * @param message Info message
     * @param finishActivity true if the activity shall be finished when the user clicks on ok
     */
    public InfoDialog(final Activity activity, String message, final boolean finishActivity) {
        // The dialog shows at once. With cancel disabled, OK is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes);
        builder.setTitle(activity.getResources().getString(R.string.infotext_header))
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(activity.getResources()
                        .getString(R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity finishes first and the dialog is cancelled afterwards, so a
                        // finishing activity still closes its dialog.
                        if (finishActivity) {
                            activity.finish();
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
