/*
 * Robolectric tests for the upload status icon in the map toolbar and the counter of the day's
 * registrations. The icon helper reads which drawable resource the sync item's icon was created
 * from, so the tests can compare it with R.drawable ids.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.MapScreen;
import dk.le34.gismo3.R;

/** The map screen's upload status icon and registration counter. */
@RunWith(RobolectricTestRunner.class)
public class MapStatusTest {

    @Test
    public void theUploadIconFollowsTheUnsentRows() throws Exception {
        ActivityController<MapActivity> map = MapScreen.openMap();
        // With nothing unsent, the icon settles on cloud_check.
        assertTrue(AppDriver.waitFor(() -> icon(map.get()) == R.drawable.cloud_check, 10000));
        MapScreen.register();
        // Back on the map, the upload service answers and the unsent rows are counted.
        map.pause().resume();
        MapScreen.runServices();
        assertTrue(AppDriver.waitFor(() -> icon(map.get()) == R.drawable.cloud_upload, 10000));
    }

    @Test
    public void theRegistrationCounterCountsTodaysRegistrationsUntilReset() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        // The counter button is shown only when this preference is set, and it is committed before
        // the map opens.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putBoolean("REGISTRATION_COUNTER_VISIBILITY", true).commit();
        MapScreen.register();
        MapScreen.register();
        MapActivity activity = MapScreen.open().get();
        Button counter = activity.findViewById(R.id.registration_counter_button);
        // The two registrations made before opening are counted, using the counter's format string
        // with the value 2.
        assertTrue(AppDriver.waitFor(() -> activity.getString(R.string.registration_counter, 2).equals(counter.getText().toString()), 10000));
        assertEquals(View.VISIBLE, counter.getVisibility());

        AppDriver.click(counter);
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.reset_registration_counter_title), shadowOf(reset).getTitle().toString());
        // Confirming the reset dialog formats the counter again with 0.
        AppDriver.press(reset, AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(() -> activity.getString(R.string.registration_counter, 0).equals(counter.getText().toString()), 10000));
    }

    private static int icon(MapActivity activity) {
        // Reads the resource id the sync item's icon was created from.
        return shadowOf(((Toolbar) activity.findViewById(R.id.header_toolbar)).getMenu().findItem(R.id.cloud_sync_menu_item).getIcon()).getCreatedFromResId();
    }
}
