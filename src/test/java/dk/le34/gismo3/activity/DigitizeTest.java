/*
 * Exercises digitizing new features on the map screen. Each test opens the map through MapDriver,
 * presses add, picks a feature from the chooser, and places vertices at the map centre or from GPS
 * fixes. It then checks the stored points, the MODE, FEATURE_ID and GROUP_ID preferences, and
 * which activity the map started. In the assertions MODE is 2 while the chooser is open, 1 while
 * placing at the centre, 3 while a line is traced and 0 once digitizing ends. The choose and save
 * helpers wrap the add and save buttons.
 */
package dk.le34.gismo3.activity;

import static dk.le34.gismo3.DigitizeDriver.addAtCentre;
import static dk.le34.gismo3.MapPage.call;
import static dk.le34.gismo3.DigitizeDriver.points;
import static dk.le34.gismo3.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DigitizeDriver;
import dk.le34.gismo3.MapPage;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.RuteGeoPoint;

@RunWith(RobolectricTestRunner.class)
public class DigitizeTest {

    /** Opens the map of the configuration, presses add and picks a feature from the chooser, in free (map centre) mode. */
    private static MapActivity choose(MapActivity map, int position) throws Exception {
        AppDriver.click(map.findViewById(R.id.button_add));
        // Pressing add alone sets MODE 2, the chooser state, before any feature is picked.
        assertEquals(2, prefs().getInt("MODE", 0));
        shadowOf((ListView) map.findViewById(R.id.list_feature)).performItemClick(position);
        // Calling onMapMoveStarted through MapPage.call makes later vertices come from the map
        // centre. Without it the map follows GPS and add waits for a fix, as
        // followingGpsAPointTakesTheLastFixAndWaitsForOne shows.
        call(map, "onMapMoveStarted");
        return map;
    }

    private static void save(MapActivity map) {
        AppDriver.click(map.findViewById(R.id.save_feature_fab));
    }

    @Test
    public void aPointIsPlacedAtTheMapCentreAndTheFormOpens() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        // EDIT_1002 holds a remembered value for attribute 1002. With REMEMBER_STYLE false,
        // picking a feature is expected to remove it.
        prefs().edit().putBoolean("REMEMBER_STYLE", false).putString("EDIT_1002", "Revnet").commit();
        choose(map, 0);
        assertFalse(prefs().contains("EDIT_1002"));
        assertEquals(1, prefs().getInt("MODE", 0));
        // Chooser row 0 is feature 101 in this configuration.
        assertEquals(101, prefs().getInt("FEATURE_ID", 0));

        // A point needs no save: this one add stores a single POINT row at the given centre and
        // opens FeatureActivity.
        addAtCentre(map, 55.7, 12.5);

        List<RuteGeoPoint> rows = points();
        assertEquals(1, rows.size());
        assertEquals(55.7, rows.get(0).Latitude, 1e-9);
        assertEquals("POINT", rows.get(0).Type);
        assertEquals(FeatureActivity.class.getName(), DigitizeDriver.started(map));
    }

    @Test
    public void followingGpsAPointTakesTheLastFixAndWaitsForOne() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        AppDriver.click(map.findViewById(R.id.button_add));
        shadowOf((ListView) map.findViewById(R.id.list_feature)).performItemClick(0);

        // The second add is pressed without onMapMoveStarted, so the map follows GPS. With no fix
        // yet, nothing is stored and no activity starts.
        AppDriver.click(map.findViewById(R.id.button_add));
        assertTrue(points().isEmpty());
        assertNull(DigitizeDriver.started(map));

        // Once a fix has arrived, the next add uses that fix's position, 55.61, instead of the map
        // centre.
        MapPage.fix(55.61, 12.41, 5);
        AppDriver.click(map.findViewById(R.id.button_add));
        assertEquals(55.61, points().get(0).Latitude, 1e-9);
        assertEquals(FeatureActivity.class.getName(), DigitizeDriver.started(map));
    }

    @Test
    public void withPrecisionOneThePointIsStoredAtOnceAtTheMapCentre() throws Exception {
        // Per the test name, the first feature of configuration 4202 has precision one. A single
        // centre report through onNewCenterLocation stores the point for feature 201 and opens the
        // form, with no further press of add.
        MapDriver.chooseConfiguration("bo@vandvaerk.dk", "Kloak2024", 4202);
        MapActivity map = MapDriver.openMapOfChosenConfiguration().get();
        AppDriver.click(map.findViewById(R.id.button_add));
        shadowOf((ListView) map.findViewById(R.id.list_feature)).performItemClick(0);

        call(map, "onNewCenterLocation", "{\"lat\":55.1,\"lon\":10.2,\"alt\":0}");
        assertEquals(1, points().size());
        assertEquals(201, points().get(0).FeatureId);
        assertEquals(FeatureActivity.class.getName(), DigitizeDriver.started(map));
    }

    @Test
    public void withoutACreatableFeatureAddShowsTheConfigurationError() throws Exception {
        // Configuration 4203 has no feature that can be created. Add then shows the configuration
        // error in the window, stores no GROUP_ID and adds no point, even with a GPS fix present.
        MapDriver.chooseConfiguration("dora@vandvaerk.dk", "Tom2024", 4203);
        MapActivity map = MapDriver.openMapOfChosenConfiguration().get();
        MapPage.fix(55.61, 12.41, 5);
        AppDriver.click(map.findViewById(R.id.button_add));
        assertTrue(AppDriver.describe(map.getWindow().getDecorView()).contains(map.getString(R.string.map_configuration_error)));
        assertFalse(prefs().contains("GROUP_ID"));
        assertTrue(points().isEmpty());
    }

    @Test
    public void aLineNeedsTwoValidVertices() throws Exception {
        // Chooser row 1 is a line. One vertex is too few, so save only shows the line_too_small
        // toast.
        MapActivity map = choose(MapDriver.openMap().get(), 1);
        addAtCentre(map, 55.70, 12.50);
        save(map);
        assertEquals(map.getString(R.string.line_too_small), ShadowToast.getTextOfLatestToast());

        // A second vertex at the same position gives two identical vertices. Save rejects them as
        // an invalid geometry and stores no row.
        addAtCentre(map, 55.70, 12.50);
        save(map);
        assertTrue(AppDriver.describe(map.getWindow().getDecorView()).contains(map.getString(R.string.invalid_geometry)));
        assertTrue(points().isEmpty());

        // Undo drops the duplicate vertex. The next vertex, 55.71, 12.51, then makes two distinct
        // ones, and save stores two LINE rows with the second at 55.71.
        AppDriver.click(map.findViewById(R.id.revert_action_fab));
        addAtCentre(map, 55.71, 12.51);
        save(map);
        List<RuteGeoPoint> rows = points();
        assertEquals(2, rows.size());
        assertEquals("LINE", rows.get(1).Type);
        assertEquals(55.71, rows.get(1).Latitude, 1e-9);
        assertEquals(FeatureActivity.class.getName(), DigitizeDriver.started(map));
    }

    /**
     * Opens the more-actions dialog and taps one of its items. In the polygon test, item 0 starts
     * a second polygon and item 1 starts a hole.
     */
    private static void polygonAction(MapActivity map, int item) {
        AppDriver.click(map.findViewById(R.id.more_actions_fab));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void aPolygonASecondPolygonAndAHoleInTheFirst() throws Exception {
        // Chooser row 3 is a polygon. Two vertices are not enough, so save shows a toast asking
        // for one more point.
        MapActivity map = choose(MapDriver.openMap().get(), 3);
        addAtCentre(map, 55.0, 12.0);
        addAtCentre(map, 55.0, 12.1);
        save(map);
        assertEquals(map.getString(R.string.add_exra_point_to_poligon), ShadowToast.getTextOfLatestToast());
        addAtCentre(map, 55.1, 12.05);
        polygonAction(map, 0);
        addAtCentre(map, 56.0, 12.0);
        addAtCentre(map, 56.0, 12.1);
        addAtCentre(map, 56.1, 12.05);
        // Item 1 starts a hole. The first hole vertex, at 57.0, lies outside the polygons, so a
        // warning shows and, as the loop checks below, that vertex is not kept.
        polygonAction(map, 1);
        addAtCentre(map, 57.0, 12.0);
        assertTrue(AppDriver.describe(map.getWindow().getDecorView()).contains(map.getString(R.string.warning_hole_outside_polygon)));
        addAtCentre(map, 55.02, 12.04);
        addAtCentre(map, 55.02, 12.06);
        addAtCentre(map, 55.04, 12.05);
        save(map);

        List<RuteGeoPoint> rows = points();
        // Three rings of three placed vertices give twelve rows, so each ring is stored as four
        // rows, one more than was placed.
        assertEquals(12, rows.size());
        int hole = 0;
        java.util.Set<String> members = new java.util.HashSet<>();
        for (RuteGeoPoint row : rows) {
            // No stored row lies above 56.5, which shows the rejected 57.0 vertex was dropped
            // while both polygons, up to 56.1, were kept.
            assertTrue(row.Latitude < 56.5);
            members.add(row.getPolygonMemberID());
            if (!row.getInnerBoundaryID().isEmpty()) {
                hole++;
                // Rows with an inner-boundary id belong to the hole and must share the first
                // polygon's member id.
                assertEquals(rows.get(0).getPolygonMemberID(), row.getPolygonMemberID());
            }
        }
        // Four hole rows and two distinct polygon members: the hole's ring, and the two polygons.
        assertEquals(4, hole);
        assertEquals(2, members.size());
        assertEquals(FeatureActivity.class.getName(), DigitizeDriver.started(map));
    }

    @Test
    public void aTracedLineIsRecordedFromFixesUntilSaved() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        AppDriver.click(map.findViewById(R.id.button_add));
        ListView chooser = map.findViewById(R.id.list_feature);
        // Chooser row 2 traces a line and needs a GPS fix to start. With none yet, a gps_not_ready
        // toast shows and digitizing does not begin.
        shadowOf(chooser).performItemClick(2);
        assertEquals(map.getString(R.string.gps_not_ready), ShadowToast.getTextOfLatestToast());

        MapPage.fix(55.700, 12.500, 5);
        shadowOf(chooser).performItemClick(2);
        // Once tracing starts, MODE is 3 and SUB_LOGNING_GROUP_ID names the group the recorded
        // points go to.
        assertEquals(3, prefs().getInt("MODE", 0));
        final String line = prefs().getString("SUB_LOGNING_GROUP_ID", "");
        // runStartedServices runs the service the map started. Each later fix then adds a point to
        // the group; this happens asynchronously, hence the waits of up to 5000 ms.
        AppDriver.runStartedServices();
        MapPage.fix(55.702, 12.500, 5);
        assertTrue(AppDriver.waitFor(() -> DigitizeDriver.group(line).size() == 1, 5000));
        // The first save shows a dialog. After its positive button recording continues, since the
        // next fix brings the group to two points.
        save(map);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        MapPage.fix(55.704, 12.500, 5);
        assertTrue(AppDriver.waitFor(() -> DigitizeDriver.group(line).size() == 2, 5000));
        // The second save ends digitizing. The traced group becomes GROUP_ID, MODE returns to 0,
        // and the rows carry feature id 103.
        save(map);
        assertEquals(line, prefs().getString("GROUP_ID", ""));
        assertEquals(0, prefs().getInt("MODE", -1));
        assertEquals(103, DigitizeDriver.group(line).get(1).FeatureId);
        assertEquals(FeatureActivity.class.getName(), DigitizeDriver.started(map));
    }

    @Test
    public void cancellingTheFormGoesOnDigitizingAndOkEndsIt() throws Exception {
        MapActivity map = choose(MapDriver.openMap().get(), 1);
        addAtCentre(map, 55.70, 12.50);
        addAtCentre(map, 55.71, 12.51);
        save(map);
        // The form started by save is built from the map's intent. Its cancel button finishes it
        // and deletes the two line rows that had just been stored.
        Intent intent = shadowOf(map).getNextStartedActivityForResult().intent;
        FeatureActivity form = Robolectric.buildActivity(FeatureActivity.class, intent).setup().get();
        AppDriver.click(form.findViewById(R.id.button_cancel));
        assertTrue(form.isFinishing());
        assertTrue(points().isEmpty());
        // The cancelled result is passed to the map with receiveResult, as if the form had
        // returned.
        shadowOf(map).receiveResult(intent, Activity.RESULT_CANCELED, null);

        // After a cancelled form the map stays in MODE 1 and keeps its vertices. One more vertex
        // and a save therefore store three rows.
        assertEquals(1, prefs().getInt("MODE", 0));
        addAtCentre(map, 55.72, 12.52);
        save(map);
        assertEquals(3, points().size());
        // An OK result from the form ends digitizing: MODE goes back to 0 and stored_buffer is
        // removed.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, prefs().getInt("MODE", -1));
        assertFalse(prefs().contains("stored_buffer"));
    }

    @Test
    public void savingAFeatureMissingFromTheConfigurationDropsTheRegistration() throws Exception {
        MapActivity map = choose(MapDriver.openMap().get(), 1);
        addAtCentre(map, 55.70, 12.50);
        // Replacing FEATURE_ID with an id absent from the configuration makes save show the
        // inactive_stand toast, reset MODE to 0 and start no form.
        prefs().edit().putInt("FEATURE_ID", 9999).commit();
        save(map);
        assertEquals(map.getString(R.string.inactive_stand), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("MODE", -1));
        assertNull(DigitizeDriver.started(map));
    }

    @Test
    public void undoRemovesTheLastVertexAndCancelEndsDigitizing() throws Exception {
        MapActivity map = choose(MapDriver.openMap().get(), 1);
        addAtCentre(map, 55.70, 12.50);
        addAtCentre(map, 55.71, 12.51);
        // MapDriver records map calls. Undo is checked by exactly one more clearPointLayer call
        // after a single click.
        int cleared = MapDriver.calls("clearPointLayer").size();
        AppDriver.click(map.findViewById(R.id.revert_action_fab));
        assertEquals(cleared + 1, MapDriver.calls("clearPointLayer").size());
        addAtCentre(map, 55.72, 12.52);
        save(map);
        // The second stored vertex is the one added after undo, so the removed vertex was 55.71.
        assertEquals(55.72, points().get(1).Latitude, 1e-9);

        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // cancel_feature_fab after a cancelled form ends digitizing, removes stored_buffer and
        // clears the map layers at least once more.
        int shapes = MapDriver.calls("clearLayers").size();
        AppDriver.click(map.findViewById(R.id.cancel_feature_fab));
        assertEquals(0, prefs().getInt("MODE", -1));
        assertFalse(prefs().contains("stored_buffer"));
        assertTrue(MapDriver.calls("clearLayers").size() > shapes);

        // From the chooser state, MODE 2, button_cancel_feature also returns to MODE 0.
        AppDriver.click(map.findViewById(R.id.button_add));
        assertEquals(2, prefs().getInt("MODE", 0));
        AppDriver.click(map.findViewById(R.id.button_cancel_feature));
        assertEquals(0, prefs().getInt("MODE", -1));
    }

    @Test
    public void cancellingATracedLineDeletesItsPoints() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        // The fix comes before add here, so tracing starts on the first pick, and the two later
        // fixes record two points.
        MapPage.fix(55.700, 12.500, 5);
        AppDriver.click(map.findViewById(R.id.button_add));
        shadowOf((ListView) map.findViewById(R.id.list_feature)).performItemClick(2);
        final String line = prefs().getString("SUB_LOGNING_GROUP_ID", "");
        AppDriver.runStartedServices();
        MapPage.fix(55.702, 12.500, 5);
        MapPage.fix(55.704, 12.500, 5);
        assertTrue(AppDriver.waitFor(() -> DigitizeDriver.group(line).size() == 2, 5000));

        // Cancelling a traced line deletes every point of its group, resets MODE to 0 and leaves
        // IS_RUNNING false.
        AppDriver.click(map.findViewById(R.id.cancel_feature_fab));
        assertTrue(DigitizeDriver.group(line).isEmpty());
        assertEquals(0, prefs().getInt("MODE", -1));
        assertFalse(prefs().getBoolean("IS_RUNNING", false));
    }
}
