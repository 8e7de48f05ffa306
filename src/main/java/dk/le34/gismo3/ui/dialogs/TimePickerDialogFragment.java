/*
 * Shows a 24-hour time picker that starts at the current time. It hands the picked time to the
 * fragment's callback as a Calendar dated today.
 */
package dk.le34.gismo3.ui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDialogFragment extends TurboPickerDialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // With no callback set, the picked time is dropped.
        if (callback != null) {
            // The date stays today, and seconds are zeroed. Milliseconds keep their current value.
            // For example, picking 14 and 30 gives today at 14:30:00.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            callback.onTimeSet(calendar, hour, minute);
        }
    }

}
