/*
 * Shows a date picker that starts on today's date and passes the picked date on to the callback
 * set on the fragment. The platform dialog calls onDateSet with the picked date, and the fragment
 * turns that into a Calendar for the callback.
 */
package dk.le34.gismo3.ui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends TurboPickerDialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Month is the zero-based Calendar.MONTH value, so January is 0. The platform picker uses
        // the same convention.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // With no callback set, the picked date is dropped.
        if (callback != null) {
            // Only year, month and day are overwritten, so the time of day stays the current one.
            // For example, picking 2 March at 15:42 gives 2 March 15:42.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);

            callback.onDateSet(calendar, year, month, day);
        }
    }

}
