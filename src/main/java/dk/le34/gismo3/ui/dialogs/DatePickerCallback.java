/*
 * Contract for receiving a picked date as a Calendar plus its separate year, month and day fields.
 */
package dk.le34.gismo3.ui.dialogs;

import java.util.Calendar;

interface DatePickerCallback {
    void onDateSet(Calendar selectedDatetime, int year, int month, int day);
}
