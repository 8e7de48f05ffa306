/*
 * Robolectric tests of the preference screen. The first checks that the default shared preferences
 * of the application returned by AppDriver.app() hold exactly the expected keys and values. The
 * second clicks every row of the preference list, picking the last entry of each list dialog, and
 * then checks each changed value through PreferencesHelper.
 */
package dk.le34.gismo3.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.utilities.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    @Test
    public void theDefaultsAreAppliedAtStart() {
        // The TreeMap sorts the keys, so toString gives a fixed order to compare against;
        // upper-case keys sort before lower-case ones, which is why click_tolerance_key comes
        // last.
        Map<String, Object> settings = new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getAll());
        // The version key's value is not part of the expected string, so it is dropped before the
        // comparison.
        settings.remove(PreferencesHelper.KEY_PREFERENCES_VERSION);
        assertEquals("{CLEAR_STYLE=false, DISPLAY_DEBUG_INFORMATION=false, DISTANCE_STYLE=10, MAP_SSL=true, "
                + "ORIENTATION_STYLE=0, QUICKLIST_STYLE=true, REGISTRATION_COUNTER_VISIBILITY=false, REMEMBER_STYLE=true, "
                + "click_tolerance_key=10}", settings.toString());
    }

    @Test
    public void everySettingChangesWhatTheCodeReads() {
        // setup() runs the activity through create, start and resume, so the fragment's view and
        // its list exist by the next line.
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ListView list = activity.getFragmentManager().findFragmentById(R.id.fragment_holder).getView().findViewById(android.R.id.list);
        // Nine rows, matched by the nine checks after the loop; adding or removing a setting means
        // changing this count and those checks together.
        assertEquals(9, list.getAdapter().getCount());
        // ticks every box and picks the last entry of every list
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shadowOf(list).performItemClick(i);
            // the list dialog is shown, and later closed, through the main looper
            shadowOf(Looper.getMainLooper()).idle();
            // getItem gives the Preference at that row; a check box row is already toggled by the
            // click, while a list row has opened a dialog that needs a choice.
            if (list.getAdapter().getItem(i) instanceof ListPreference) {
                ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                shadowOf(entries).performItemClick(entries.getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // Each fallback passed here is the opposite of the expected value, so a key that was never
        // written fails the check; the boxes go from their defaults in the first test (true to
        // false, false to true).
        assertFalse(PreferencesHelper.getBoolean("REMEMBER_STYLE", true));
        assertFalse(PreferencesHelper.getBoolean("QUICKLIST_STYLE", true));
        assertTrue(PreferencesHelper.getBoolean("CLEAR_STYLE", false));
        assertEquals(PreferenceActivity.ORIENTATION_LANDSCAPE, PreferencesHelper.getOrientation());
        // "50" and the 40 below are the last list entries, against the defaults of 10 seen in the
        // first test.
        assertEquals("50", PreferencesHelper.getString("DISTANCE_STYLE", "0"));
        assertEquals(40, PreferencesHelper.getTolerance());
        assertFalse(PreferencesHelper.getBoolean(PreferencesHelper.KEY_USE_SSL, true));
        assertTrue(PreferencesHelper.isRegistrationCounterVisible());
        assertTrue(PreferencesHelper.isDebugVisible());
    }
}
