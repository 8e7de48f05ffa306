package dk.le34.gismo3.ui.dialogs;

import java.util.Calendar;

/**
 * No-op implementation of both picker callbacks. Subclasses override only the method they need,
 * and the other one does nothing.
 */
public class DateChangeCallback implements DatePickerCallback, TimePickerCallback {

    /**
     * @param selectedDatetime Is an instance of @{Calendar} that reflects date and time
     * @param year             How the call back is calling android API style and have the year, month and day as ints.
     */
    @Override
    public void onDateSet(Calendar selectedDatetime, int year, int month, int day) {

    }

    /**
     * @param selectedDatetime Is an instance of @{Calendar} that reflects date and time
     * @param hour             How the call back is calling android API style and have the hour and minute as ints.
     */
    @Override
    public void onTimeSet(Calendar selectedDatetime, int hour, int minute) {

    }
}
