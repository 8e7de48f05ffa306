/*
 * Tests the local list of registrations that have not been sent. Setup opens the map and builds a
 * DataAccess on it to insert rows directly. It also reads the stored token and simulates a GPS
 * fix, so the list can order rows and label them by distance. Each test stores points through
 * save, opens the list from the map menu through openList, and checks the ordering, the row text,
 * and what picking a row starts or deletes.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.LookupDriver;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.RuteGeoPoint;

/** J46: the local list of unsent registrations, opened from the map menu (J23). */
@RunWith(RobolectricTestRunner.class)
public class FeatureListLocalActivityTest {
    private MapActivity map;
    private DataAccess data;
    private String token;

    @Before
    public void openMapAtAFix() throws Exception {
        AppDriver.grantPermissions();
        map = MapDriver.openMap().get();
        data = new DataAccess(map);
        // Each inserted point and attribute value carries this token.
        token = AppDriver.prefs().getString("TOKEN", "");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.6761);
        fix.setLongitude(12.5681);
        fix.setAccuracy(5);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until the map has taken the simulated fix, because list distances are measured
        // from it.
        assertTrue(AppDriver.waitFor(() -> MapDriver.mapView(map).getLastLocation() != null, 10000));
    }

    @Test
    public void listsUnsentRegistrationsByDistanceAndOpensOneForEditing() throws Exception {
        // Stored as MapActivity.saveAndJumpToFeature stores a geometry and the form its values
        save(106, "g-far", "", 55.7000, 12.6000);
        data.addOrUpdateAttributeValue(1051, "g-far", "Stor", "", 4201, token, "", "");
        save(101, "g-near", "", 55.6762, 12.5682);
        data.addOrUpdateAttributeValue(1002, "g-near", "Ved skolen", "", 4201, token, "", "");
        // This row carries an UPDATE action. The count of 2 below shows the local list leaves such
        // WFS-T rows out.
        save(107, "g-wfst", "UPDATE", 55.6761, 12.5681);

        FeatureListLocalActivity local = openList();
        ListView rows = local.findViewById(R.id.list_geopoint);
        assertEquals(2, rows.getAdapter().getCount());
        // g-near lies 0.0001 degrees from the fix in both directions, so it sorts ahead of g-far.
        assertEquals("g-near", ((RuteGeoPoint) rows.getAdapter().getItem(0)).GroupId);
        // Row 1 is g-far, about 3.3 km from the fix. Its label joins the feature name with its
        // stored attribute value.
        assertEquals("AppCompatTextView text_geopoint_name: Lækage (Stor)\nAppCompatTextView text_geopoint_info: Distance: 3332 m\n",
                AppDriver.describe(rows.getAdapter().getView(1, null, rows)));

        // Picking the nearest row starts the registration form in edit mode. It also stores the
        // group, the feature id and each attribute value (under EDIT_ plus the attribute id) in
        // preferences.
        shadowOf(rows).performItemClick(0);
        Intent form = shadowOf(local).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(form.getBooleanExtra("EDIT_MODE", false));
        assertEquals("g-near", ((RuteGeoPoint) Parcels.unwrap(form.getParcelableExtra("rute_geo_point"))).GroupId);
        assertEquals("g-near", AppDriver.prefs().getString("GROUP_ID", ""));
        assertEquals(101, AppDriver.prefs().getInt("FEATURE_ID", 0));
        assertEquals("Ved skolen", AppDriver.prefs().getString("EDIT_1002", ""));
    }

    @Test
    public void pickingTheLoggingFeatureOffersToDeleteItsGroup() throws Exception {
        // Two points share one group. Feature 104 is the logging feature, so picking it offers to
        // delete the whole group instead of opening a form.
        save(104, "g-log", "", 55.6800, 12.5700);
        save(104, "g-log", "", 55.6810, 12.5710);

        FeatureListLocalActivity local = openList();
        shadowOf((ListView) local.findViewById(R.id.list_geopoint)).performItemClick(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(local.getString(R.string.registration_delete_confirmation), shadowOf(confirm).getMessage().toString());
        AppDriver.press(confirm, AlertDialog.BUTTON_POSITIVE);

        // The empty result shows both points of the group were removed, not just the one that was
        // listed.
        assertEquals(Collections.emptyList(), LookupDriver.rows("select p_id from geo_point where groupid='g-log'"));
        assertTrue(local.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(local).getResultCode());
    }

    /**
     * Stores one point with accuracy 5 and type POINT, using the same 4201 as the attribute rows.
     * An empty action marks a local registration, while a WFS-T action marks an edit.
     */
    private void save(int feature, String group, String action, double latitude, double longitude) {
        data.addGeoPoint(latitude, longitude, 5, feature, group, 0, "", 4201, action, "", token, false, "", "", "POINT", 0, 0, 0, 0);
    }

    private FeatureListLocalActivity openList() {
        // Consumes the activity the map started when it opened, so the start for result that is
        // read comes from the menu item.
        shadowOf(map).getNextStartedActivity();
        shadowOf(map).clickMenuItem(R.id.registration_list_menu_item);
        return LookupDriver.open(shadowOf(map).getNextStartedActivityForResult().intent, FeatureListLocalActivity.class);
    }
}
