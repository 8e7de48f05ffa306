package dk.le34.gismo3.activity;

import static dk.le34.gismo3.DigitizeDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.DigitizeDriver;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeValue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeatureActivityTest {

    @Before
    public void reset() throws Exception {
        DigitizeDriver.reset();
    }

    /** The form for a new registration of the feature, as the map leaves it: FEATURE_ID, GROUP_ID and its point stored. */
    private static FeatureActivity form(int featureId) throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        prefs().edit().putInt("FEATURE_ID", featureId).putString("GROUP_ID", "reg-" + featureId).commit();
        new DataAccess(AppDriver.app()).addGeoPoint(55.7, 12.5, 5, featureId, "reg-" + featureId, 0, "", 4201, "", "",
                prefs().getString("TOKEN", ""), false, null, null, "POINT", 0, 0, 0, 0);
        return Robolectric.buildActivity(FeatureActivity.class).setup().get();
    }

    private static <T extends View> T row(Activity form, int position, int id) {
        RecyclerView list = form.findViewById(R.id.attribute_list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the menu row's chooser. */
    private static androidx.appcompat.app.AlertDialog menu(Activity form) {
        AppDriver.click(row(form, 2, R.id.spinner_attr_button));
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int which) {
        AppDriver.press((android.app.AlertDialog) dialog, which);
    }

    private static Map<Integer, String> values(String group) {
        Map<Integer, String> values = new HashMap<>();
        for (AttributeValue value : new DataAccess(AppDriver.app()).getAttributeValues(group)) {
            values.put(value.AttributeId, value.AttributeValue);
        }
        return values;
    }

    @Test
    public void everyEditorWritesItsValueAndSaveStoresThemWithTheTheme() throws Exception {
        FeatureActivity form = form(101);
        assertEquals("Husk at lukke dækslet efter inspektion", ((TextView) row(form, 0, R.id.attribute_header_text)).getText().toString());
        ((EditText) row(form, 1, R.id.edit_attr)).setText("Revnet");

        menu(form).getListView().performItemClick(null, 1, 1);
        AppDriver.click(menu(form).getButton(DialogInterface.BUTTON_NEGATIVE));
        androidx.appcompat.app.AlertDialog menu = menu(form);
        assertEquals(0, menu.getListView().getCheckedItemPosition());
        menu.getListView().performItemClick(null, 1, 1);
        assertEquals("Defekt", ((TextView) row(form, 2, R.id.spinner_attr_button)).getText().toString());

        EditText number = row(form, 3, R.id.numeric_attribute);
        AppDriver.click(number);
        number.getText().append("3.456");
        number.getText().insert(0, "2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("3.456", number.getText().toString());
        assertTrue(AppDriver.describe(form.getWindow().getDecorView()).contains(form.getString(R.string.warning_the_value_must_be_between, 0.0, 20.0)));

        AppDriver.click(row(form, 4, R.id.date_attribute_text));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 4, 17);
        press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("17-05-2024", ((TextView) row(form, 4, R.id.date_attribute_text)).getText().toString());

        AppDriver.click(row(form, 5, R.id.time_attribute_text));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 5);
        press(time, DialogInterface.BUTTON_POSITIVE);

        AppDriver.click(row(form, 6, R.id.attribute_checkbox));
        assertEquals("ImageAngleAttribute", ((TextView) row(form, 9, R.id.error_text)).getText().toString());

        AppDriver.click(form.findViewById(R.id.button_gem_attributter));
        assertTrue(AppDriver.waitFor(form::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<Integer, String> stored = values("reg-101");
        assertEquals("Revnet", stored.get(1002));
        assertEquals("Defekt", stored.get(1003));
        assertEquals("3.46", stored.get(1004));
        assertEquals("2024-05-17", stored.get(1005));
        assertEquals("14:05:00", stored.get(1006));
        assertEquals("true", stored.get(1007));
        assertEquals("#ff0000", DigitizeDriver.group("reg-101").get(0).Tema);
    }
}
