/*
 * Robolectric tests for the toolbar menu of the map screen. Each opens a map through MapScreen,
 * picks a menu item and checks the visible result: a toast, a started service or activity, stored
 * preferences, or rows and photos in the local database. Two tests check that tracking or
 * digitizing makes the relevant items refuse with their own toasts. The helpers at the end share
 * the log-off checks, toolbar item lookup and access to the default preferences.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.MapScreen;
import dk.le34.gismo3.R;
import dk.le34.gismo3.UploadDriver;
import dk.le34.gismo3.ui.preference.PreferenceActivity;

/** The map screen's menu: synchronise, lists, history, configuration, log off, secondary screens. */
@RunWith(RobolectricTestRunner.class)
public class MapMenuTest {

    @Test
    public void synchroniseNowHandsTheRegistrationsToTheUpload() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        // register stores one registration, so the synchronisation has something to hand over.
        MapScreen.register();
        MapScreen.menu(activity, R.id.cloud_sync_menu_item);
        assertTrue(MapScreen.toast(R.string.upload_message));
        // The started service's intent carries the MARK_FOR_SYNC category, which is how the
        // registrations reach the upload.
        assertTrue(shadowOf(activity).getNextStartedService().hasCategory("dk.le34.gismo.MARK_FOR_SYNC"));
    }

    @Test
    public void synchroniseNowReportsAPoorConnectionAndNothingLeftToSend() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        String group = MapScreen.register();
        MapScreen.menu(activity, R.id.cloud_sync_menu_item);
        // With no network set up, the first attempt ends in the poor-connection toast; waitFor
        // allows up to 10 s for it.
        assertTrue(AppDriver.waitFor(() -> MapScreen.toast(R.string.poor_internet_connection), 10000));

        // After wifi is switched on, the second attempt reaches the upload check. The rows were
        // already marked as sent, so it reports that there is nothing to synchronise.
        AppDriver.wifi();
        MapScreen.menu(activity, R.id.cloud_sync_menu_item);
        // An earlier upload sends the rows before this one runs.
        MapScreen.uploaded(group);
        assertTrue(AppDriver.waitFor(() -> MapScreen.toast(R.string.no_data_to_synchronize), 10000));
    }

    @Test
    public void registrationsOpensTheLocalList() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        MapScreen.menu(activity, R.id.registration_list_menu_item);
        assertEquals(FeatureListLocalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteHistoryRemovesTheSentRegistrationsAndTheirPhotos() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        String sent = MapScreen.register();
        MapScreen.uploaded(sent);
        String unsent = MapScreen.register();

        MapScreen.menu(activity, R.id.delete_log_menu_item);
        // The deletion runs only after the positive button of the confirmation dialog is pressed.
        AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        DataAccess data = new DataAccess(activity);
        // The sent group loses its points, its buffered attributes for configuration 4201 and its
        // photo. The unsent group keeps its one point, its one attribute value and its photo.
        assertEquals(0, data.getGeoPointsCountForGroupID(sent));
        assertEquals(0, data.getNumberOfAttributesInBuffer(true, 4201));
        assertFalse(UploadDriver.photo(sent, 1008).exists());
        assertEquals(1, data.getGeoPointsCountForGroupID(unsent));
        assertEquals(1, data.getAttributeValues(unsent).size());
        assertTrue(UploadDriver.photo(unsent, 1008).exists());
    }

    @Test
    public void changeConfigurationGoesBackToTheConfigurationList() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        MapScreen.menu(activity, R.id.change_config_menu_item);
        // The default of -1 separates a missing key from the stored 0, which the change of
        // configuration writes to clear the chosen configuration.
        assertEquals(0, prefs().getInt("DATA_DICTIONARY_ID", -1));
        assertTrue(activity.isFinishing());
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOffClearsTheTokenAndOpensLogOn() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        MapScreen.menu(activity, R.id.log_off_menu_item);
        assertLoggedOff(activity);
    }

    @Test
    public void aLogOnOfAnotherDayLogsOff() throws Exception {
        // Keeps the controller rather than the activity so that the test can run the lifecycle
        // steps itself.
        ActivityController<MapActivity> map = MapScreen.openMap();
        // Stores a log-on date from an earlier day. Restarting the activity makes it check that
        // date and log off.
        prefs().edit().putString("LOG_ON_DATE", "2000-01-01").commit();
        map.pause().stop().restart();
        assertLoggedOff(map.get());
    }

    @Test
    public void settingsVersionAndPrivacyPolicyOpenFromTheMenu() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        // With no user guide address stored, the guide item stays hidden.
        assertFalse(menuItem(activity, R.id.guide_menu_item).isVisible());
        MapScreen.menu(activity, R.id.settings_menu_item);
        // getNextStartedActivity takes the started intents in order, so each check sees the
        // activity started by the click just before it.
        assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MapScreen.menu(activity, R.id.version_menu_item);
        assertEquals(VersionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MapScreen.menu(activity, R.id.privacy_policy_menu_item);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUserGuideOfAConfigurationOpensInTheBrowser() throws Exception {
        MapDriver.chooseConfiguration("bo@vandvaerk.dk", "Kloak2024", 4202);
        // The configuration list keeps the chosen configuration's guide address so.
        prefs().edit().putString("KEY_USER_GUIDE_URL", prefs().getString("GISMO4202", "")).commit();
        MapActivity activity = MapScreen.open().get();
        assertTrue(menuItem(activity, R.id.guide_menu_item).isVisible());
        MapScreen.menu(activity, R.id.guide_menu_item);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        // The guide opens as an ACTION_VIEW intent whose data is the stored address.
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertEquals("https://vejledning.example/spildevand.html", guide.getDataString());
    }

    @Test
    public void whileTrackingTheMenuRefusesWithToasts() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        MapScreen.startTracking(activity);
        // Pairs each menu item with the toast it must show while tracking runs.
        int[][] refusals = {{R.id.cloud_sync_menu_item, R.string.upload_fail},
                {R.id.registration_list_menu_item, R.string.registrations_fail},
                {R.id.delete_log_menu_item, R.string.delete_log_fail},
                {R.id.change_config_menu_item, R.string.change_config_fail},
                {R.id.settings_menu_item, R.string.settings_fail},
                {R.id.log_off_menu_item, R.string.log_off_fail}};
        for (int[] refusal : refusals) {
            MapScreen.menu(activity, refusal[0]);
            // The item's message is passed as the assertion text, so a failure names the refusal
            // that was missing.
            assertTrue(activity.getString(refusal[1]), MapScreen.toast(refusal[1]));
        }
        // None of the refused items started an activity or closed the map.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void whileDigitizingTheMenuRefusesWithToasts() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        // Pressing the add button starts digitizing. In that state only these three items are
        // checked, and each has its own refusal message.
        AppDriver.click(activity.findViewById(R.id.button_add));
        int[][] refusals = {{R.id.registration_list_menu_item, R.string.registrations_fail_action},
                {R.id.change_config_menu_item, R.string.change_config_fail_action},
                {R.id.log_off_menu_item, R.string.log_off_fail_action}};
        for (int[] refusal : refusals) {
            MapScreen.menu(activity, refusal[0]);
            assertTrue(activity.getString(refusal[1]), MapScreen.toast(refusal[1]));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * Checks the state a log off leaves. The token is stored as an empty string rather than
     * removed, because a missing key would read as the default null. The configuration id drops to
     * 0, the map finishes and log-on is the next activity started.
     */
    private static void assertLoggedOff(MapActivity activity) {
        assertEquals("", prefs().getString("TOKEN", null));
        assertEquals(0, prefs().getInt("DATA_DICTIONARY_ID", -1));
        assertTrue(activity.isFinishing());
        assertEquals(LogOnActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static MenuItem menuItem(MapActivity activity, int id) {
        // Reads the item from the toolbar's own menu, so its visibility is the one the activity
        // set.
        return ((Toolbar) activity.findViewById(R.id.header_toolbar)).getMenu().findItem(id);
    }

    private static SharedPreferences prefs() {
        // All the tests read and write the same default preferences of the app under test.
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }
}
