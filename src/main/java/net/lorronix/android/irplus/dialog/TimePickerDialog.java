/*
 * Hosts the platform time picker inside a support DialogFragment, starting at the current hour and
 * minute and in 24-hour mode when the system uses it. The fragment is its own OnTimeSetListener,
 * so onTimeSet packs the chosen time into a Bundle and forwards it to the ResultListener. That
 * listener must be supplied through setListener beforehand.
 */
package net.lorronix.android.irplus.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a time; the listener gets a Bundle with "timerpickerHour" and "timepickerMinute", tagged
 * "timePickerResult".
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {
    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new android.app.TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Bundle time = new Bundle();
        time.putInt("timerpickerHour", hourOfDay);
        time.putInt("timepickerMinute", minute);
        // If setListener was never called, listener is null here and the call throws
        // NullPointerException.
        listener.onDialogResult(time, "timePickerResult");
    }
}
