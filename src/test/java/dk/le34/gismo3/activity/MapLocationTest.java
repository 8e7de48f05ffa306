/*
 * Robolectric tests drive MapActivity through the MapDriver and MapPage helpers: they feed
 * position fixes, press the floating buttons or play page callbacks, and then check the recorded
 * calls into the map page, the visibility of views and the tint of the GPS status button. Each
 * test opens its own map. Fixes are handled asynchronously, so the checks poll with
 * AppDriver.waitFor. Where a test must show that something did not happen, it first lets a fixed
 * 300 ms pass.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.MapPage;
import dk.le34.gismo3.R;

/** J7 following the GPS position, J8 compass, J17 point info toggle, J29 debug dialog. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

    /**
     * Builds the filter the activity is expected to set (the resource colour in SRC_ATOP mode) and
     * compares it by equals with the colour filter on the button's background. It is true only
     * when the button carries exactly that tint, so the tests can tell which accuracy band the
     * last accepted fix fell into.
     */
    private static boolean gpsColour(MapActivity map, int colour) {
        return new PorterDuffColorFilter(ContextCompat.getColor(map, colour), PorterDuff.Mode.SRC_ATOP)
                .equals(map.findViewById(R.id.gps_status_button).getBackground().getColorFilter());
    }

    @Test
    public void fixesReachTheMapAndTheTrackingTypeCyclesUntilADrag() throws Exception {
        final MapActivity map = MapDriver.openMap().get();
        MapPage.fix(55.6761, 12.5681, 10);
        // An accuracy of 10 gives the ok colour; waitFor polls for up to 5000 ms until the fix has
        // been handled.
        assertTrue(AppDriver.waitFor(() -> gpsColour(map, R.color.gps_status_ok), 5000));
        // The map starts following (2).
        assertTrue(!MapDriver.calls("setAndDrawCenter(55.6761,12.5681)").isEmpty());
        // Following alone only centres the map and never rotates it, so no bearing call has been
        // recorded yet.
        assertTrue(MapDriver.calls("setBearing").isEmpty());

        View trackingType = map.findViewById(R.id.tracking_type_fab);
        AppDriver.click(trackingType);
        // The first click moves to a mode that also rotates the map, and the page receives a
        // setBearing call with this exact value.
        assertTrue(AppDriver.waitFor(() -> !MapDriver.calls("setBearing(1.5707963267948966)").isEmpty(), 5000));
        AppDriver.click(trackingType);
        // After the second click the map no longer follows, so this fix must not recentre it. The
        // prefix "55.677," matches any centring at the new latitude, because 55.6770 prints as
        // 55.677.
        MapPage.fix(55.6770, 12.5690, 10);
        // The condition is never true, so this only lets 300 ms pass for the fix to be handled
        // before checking that nothing was drawn.
        AppDriver.waitFor(() -> false, 300);
        assertTrue(MapDriver.calls("setAndDrawCenter(55.677,").isEmpty());

        AppDriver.click(trackingType);
        // The third click cycles back to following, and the map centres on the last fix it
        // received without needing a new one.
        assertTrue(AppDriver.waitFor(() -> !MapDriver.calls("setAndDrawCenter(55.677,12.569)").isEmpty(), 5000));
        // Playing onMapMoveStarted acts as a drag by the user, which ends following, so the next
        // fix must not move the centre.
        MapPage.call(map, "onMapMoveStarted");
        MapPage.fix(55.6780, 12.5700, 10);
        AppDriver.waitFor(() -> false, 300);
        assertTrue(MapDriver.calls("setAndDrawCenter(55.678,").isEmpty());
    }

    @Test
    public void theGpsStatusShowsTheAccuracyAndTooInaccurateFixesAreDropped() throws Exception {
        final MapActivity map = MapDriver.openMap().get();
        TextView low = map.findViewById(R.id.text_accuracy_low);
        MapPage.fix(55.6761, 12.5681, 49);
        // 49 is just inside the accepted range: the button turns the medium colour and the notice
        // stays hidden.
        assertTrue(AppDriver.waitFor(() -> gpsColour(map, R.color.gps_status_medium), 5000));
        assertEquals(View.GONE, low.getVisibility());
        // An accuracy of 0 gives the no-GPS colour and makes the low-accuracy notice visible.
        MapPage.fix(55.6770, 12.5690, 0);
        assertTrue(AppDriver.waitFor(() -> gpsColour(map, R.color.gps_status_no_gps), 5000));
        assertEquals(View.VISIBLE, low.getVisibility());

        // minimum_accuracy_required_android is 50: this fix never reaches the map.
        MapPage.fix(55.6780, 12.5700, 50);
        // After waiting, the colour and the notice still show the state from the fix of accuracy
        // 0. This proves that 50 itself is rejected, while 49 was accepted above.
        AppDriver.waitFor(() -> false, 300);
        assertTrue(gpsColour(map, R.color.gps_status_no_gps));
        assertEquals(View.VISIBLE, low.getVisibility());
    }

    @Test
    public void aRotatedMapShowsTheCompassWhichResetsNorth() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        View compass = map.findViewById(R.id.compass_fab);
        // A bearing of 0.5 played from the page shows the compass button.
        MapPage.call(map, "mapRotated", 0.5);
        assertEquals(View.VISIBLE, compass.getVisibility());

        AppDriver.click(compass);
        // Clicking the compass sends exactly one bearing reset of 0.0. After the page reports 0.0,
        // the button is made INVISIBLE rather than GONE.
        assertEquals(1, MapDriver.calls("javascript:setBearing(0.0);").size());
        MapPage.call(map, "mapRotated", 0.0);
        assertEquals(View.INVISIBLE, compass.getVisibility());
    }

    @Test
    public void pointInfoTogglesAndHidesTheAddButton() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        final View pointInfo = map.findViewById(R.id.point_info_fab);
        View add = map.findViewById(R.id.button_add);
        // updateUI shows it after the first upload check.
        assertTrue(AppDriver.waitFor(() -> pointInfo.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, add.getVisibility());

        // Each click flips PointInfoActive in the global configuration and hides or shows the add
        // button to match. Two clicks return both to where they started.
        AppDriver.click(pointInfo);
        assertTrue(GlobalState.getAppConfiguration().PointInfoActive);
        assertEquals(View.INVISIBLE, add.getVisibility());
        AppDriver.click(pointInfo);
        assertFalse(GlobalState.getAppConfiguration().PointInfoActive);
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void theDebugDialogListsTheLastFix() throws Exception {
        // The debug flag is committed synchronously before the map opens, so the activity finds it
        // when it sets up the debug button.
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putBoolean("DISPLAY_DEBUG_INFORMATION", true).commit();
        MapActivity map = MapDriver.openMapOfChosenConfiguration().get();
        MapPage.fix(55.6761, 12.5681, 12);

        AppDriver.click(map.findViewById(R.id.debug_button));
        // Takes the first fragment as the dialog, which holds only while the debug dialog is the
        // sole fragment shown.
        DialogFragment dialog = (DialogFragment) map.getSupportFragmentManager().getFragments().get(0);
        final TextView info = dialog.getDialog().findViewById(R.id.debug_information);
        // The fix's accuracy of 12 appears as the float 12.0 after a tab, and the provider of the
        // played fix is listed as gps.
        assertTrue(AppDriver.waitFor(() -> info.getText().toString().contains("Accuracy:\t 12.0"), 5000));
        assertTrue(info.getText().toString().contains("Current Provider:\t gps"));
    }
}
