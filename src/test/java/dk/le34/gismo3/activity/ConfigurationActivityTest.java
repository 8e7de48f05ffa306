/*
 * Drives the configuration chooser under Robolectric. Each test logs on through AppDriver, builds
 * the activity, then checks the list, the dialogs, the default shared preferences and GlobalState.
 * The three cases are picking a configuration from a two-row list, an account with no
 * configurations, and a stored configuration id whose load fails, where a failure broadcast brings
 * the list back.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.data.CheckboxAttribute;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    @Test
    public void choosingAConfigurationLoadsItAndOpensTheMap() throws Exception {
        AppDriver.logOn("anne@vandvaerk.dk", "Vand2024");
        final ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_configuration);
        // The account used here offers two configurations. The first row's name is checked so that
        // position 0 is known to be the configuration whose id 4201 is expected below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Drikkevand Nord", ((AppConfig) list.getAdapter().getItem(0)).Name);

        shadowOf(list).performItemClick(0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The chosen id is already in preferences right after the click, before the load has
        // finished.
        assertEquals(4201, prefs.getInt("DATA_DICTIONARY_ID", 0));
        // Loading runs asynchronously after the click. waitFor polls for up to 10000 ms until the
        // activity finishes, and only then is the started MapActivity and the loaded configuration
        // checked.
        assertTrue(AppDriver.waitFor(() -> activity.isFinishing(), 10000));
        assertEquals(MapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4201, GlobalState.getAppConfiguration().CurrentAppConfiguration.Id);
        // The server sends the checkbox 1007 as checked.
        assertTrue(((CheckboxAttribute) GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(101).Attributes
                .stream().filter(a -> a.ID == 1007).findFirst().get()).checked);
    }

    @Test
    public void withoutConfigurationsTheAlertClearsTheTokenAndCloses() throws Exception {
        AppDriver.logOn("carl@vandvaerk.dk", "Ingen2024");
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.na_available_configs), shadowOf(alert).getTitle().toString());
        // The token must already be empty while the alert shows, before any button is pressed. The
        // default "x" makes a missing key fail this check instead of passing as empty.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("TOKEN", "x"));
        AppDriver.press(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoredConfigurationThatFailsToLoadShowsTheListAfterAPause() throws Exception {
        AppDriver.logOn("anne@vandvaerk.dk", "Vand2024");
        // With an id already stored, setup tries to load that configuration at once instead of
        // waiting for a choice, and a dialog opens.
        AppDriver.prefs().edit().putInt("DATA_DICTIONARY_ID", 4201).commit();
        ActivityController<ConfigurationActivity> controller = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        // Pausing and resuming the activity must dismiss the dialog opened during setup.
        controller.pause().resume();
        assertFalse(first.isShowing());

        // The failure is announced by broadcast. Idling the main looper delivers it, after which
        // no dialog shows and the list is filled with both configurations.
        AppDriver.app().sendBroadcast(new Intent("dk.le34.gismo.LOAD_DATA_DICTIONARY_FAILED").putExtra("ERROR", "database locked"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.list_configuration)).getAdapter().getCount());
    }
}
