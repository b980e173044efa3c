/*
 * Shows a non-cancelable disclaimer whose Agree button records acceptance through DeviceLoader.
 * When mandatory is true, Agree is the only button. Otherwise Disagree records refusal and
 * finishes the calling activity. The constructor shows the dialog immediately.
 */
package net.lorronix.android.irplus.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.theme.AppThemeHolder;
import net.lorronix.android.oceco.R;

/**
 * Disclaimer dialog.
 */
public class DisclaimerDialog {
    public DisclaimerDialog(final Activity activity, final boolean mandatory) {
        // Created up front so both button handlers persist the choice through the same loader.
        final DeviceLoader loader = new DeviceLoader(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.disclaimer_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppThemeHolder.getInstance().getTheme().dialogStyleRes);
        // Without cancel, the user has to press a button to close the dialog.
        builder.setCancelable(false);
        builder.setView(view).setTitle(view.getResources().getString(R.string.about_entry_disclaimer));
        builder.setPositiveButton(view.getResources().getString(R.string.button_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loader.setDisclaimerAccepted(true);
            }
        });

        // In the mandatory case the dialog can only be closed by agreeing.
        if (!mandatory) {
            builder.setNegativeButton(view.getResources().getString(R.string.button_disagree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loader.setDisclaimerAccepted(false);
                    // Refusing also closes the activity that opened the dialog.
                    activity.finish();
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
