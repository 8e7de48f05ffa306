/*
 * Contract for receiving a picked time as a Calendar plus hour and minute.
 */
package dk.le34.gismo3.ui.dialogs;

import java.util.Calendar;

public interface TimePickerCallback {
    void onTimeSet(Calendar selectedDatetime, int hour, int minute);
}
