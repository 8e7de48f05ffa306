/*
 * Tests the map edit screen for polygons and lines. MapEditDriver opens the screen from a stored
 * registration and its form; every JavaScript call the activity sends is recorded in
 * RecordingWebView.CALLS, and the page's answers are played back with MapPage.call under the same
 * callback names the page would use. Most checks read the newest recorded calls and the snackbars
 * shown. One group of tests repoints the gismo.server system property to a broken or unreachable
 * server and restores it before reloading. Adding, undo and saving each follow the same steps: ask
 * the page for coordinates or the centre, then answer.
 */
package dk.le34.gismo3.ui.mapedit;

import static dk.le34.gismo3.MapDriver.calls;
import static dk.le34.gismo3.MapPage.call;
import static dk.le34.gismo3.MapEditDriver.snackbars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import mapserver.MapServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.MapEditDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.RecordingWebView;
import dk.le34.gismo3.activity.FeatureActivity;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.dialog.layer.LayerChooserDialog;
import dk.le34.gismo3.ui.mapedit.activities.MapEditActivity;

@RunWith(RobolectricTestRunner.class)
public class MapEditActivityTest {
    /**
     * The stored square as WKT with longitude first; its ring closes by repeating the first
     * corner, so the four corners give five positions.
     */
    private static final String SQUARE = "MULTIPOLYGON (((12.5 55.7, 12.52 55.7, 12.52 55.72, 12.5 55.72, 12.5 55.7)))";

    @Test
    public void theEditMapDrawsTheStoredPolygonAndStartsEditing() throws Exception {
        MapEditActivity edit = MapEditDriver.openPolygon().get();

        // After opening, the last visibility sent for skaermkort must be true and for hydranter
        // false.
        assertEquals(Arrays.asList("true", "false"), Arrays.asList(shown("skaermkort"), shown("hydranter")));
        List<String> sent = RecordingWebView.CALLS;
        // The last four calls in this order: draw the stored polygon, start point editing, turn
        // delete mode off, zoom to the drawing.
        assertEquals(Arrays.asList("javascript:drawPolygon(\"" + SQUARE + "\");", "javascript:startPointEditingInteraction();",
                "javascript:setDeleteModeEnabled(false);", "javascript:zoomToExtent();"), sent.subList(sent.size() - 4, sent.size()));
        assertTrue(edit.findViewById(R.id.map_edit_button_save).isShown());
        assertFalse(((FloatingActionMenu) edit.findViewById(R.id.map_edit_floating_menu)).isMenuButtonHidden());
    }

    @Test
    public void aFailingMapInfoOffersAReload() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        String group = MapEditDriver.storeRegistration(105, "POLYGON", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52);
        File data = Files.createTempDirectory("mapserver").toFile();
        // The stub server keeps a working users file but gets a maps.json of just "{", which
        // cannot be parsed, so loading the map setup fails.
        Files.copy(new File("stubs/mapserver/data/users.json").toPath(), new File(data, "users.json").toPath());
        Files.write(new File(data, "maps.json").toPath(), "{".getBytes("UTF-8"));
        MapServer broken = MapServer.start(0, data);
        String before = System.getProperty("gismo.server");
        // Sends the edit map to the broken server; the finally block restores the old value even
        // if an assertion fails.
        System.setProperty("gismo.server", broken.getUrl());
        try {
            final MapEditActivity edit = MapEditDriver.openEditMap(MapEditDriver.openForm(105, group).get()).get();
            String error = edit.getString(R.string.map_configuration_error);
            assertTrue(AppDriver.waitFor(() -> snackbars(edit).contains(error), 10000));
            assertFalse(MapEditDriver.map(edit).isInitialized());
            // The server is restored before reload, so the reload reaches the working server and
            // the map loads.
            System.setProperty("gismo.server", before);

            View action = edit.findViewById(com.google.android.material.R.id.snackbar_action);
            assertEquals(edit.getString(R.string.reload_map), ((TextView) action).getText().toString());
            AppDriver.click(action);
            MapEditDriver.waitForMap(edit);
            // Exactly one drawPolygon: the failed first attempt drew nothing.
            assertEquals(1, calls("drawPolygon").size());
        } finally {
            System.setProperty("gismo.server", before);
            broken.stop();
        }
    }

    @Test
    public void anUnreachableServerAlsoOffersAReload() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        FeatureActivity form = MapEditDriver.openForm(105, MapEditDriver.storeRegistration(105, "POLYGON", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52)).get();
        String before = System.getProperty("gismo.server");
        // An address the test expects no server to answer on, so the request fails instead of
        // returning bad data.
        System.setProperty("gismo.server", "http://127.0.0.1:1");
        try {
            final MapEditActivity edit = MapEditDriver.openEditMap(form).get();
            assertTrue(AppDriver.waitFor(() -> snackbars(edit).contains(edit.getString(R.string.map_configuration_error)), 10000));
            System.setProperty("gismo.server", before);
            AppDriver.click(edit.findViewById(com.google.android.material.R.id.snackbar_action));
            MapEditDriver.waitForMap(edit);
        } finally {
            System.setProperty("gismo.server", before);
        }
    }

    @Test
    public void editAndRemoveModesAndPolygonDeletionWithUndoFollowingTheHistory() throws Exception {
        MapEditActivity edit = MapEditDriver.openPolygon().get();

        AppDriver.click(edit.findViewById(R.id.map_remove_mode_button));
        assertEquals("javascript:setDeleteModeEnabled(true);", last());
        assertEquals(edit.getString(R.string.remove_mode_title), edit.getTitle().toString());
        AppDriver.click(edit.findViewById(R.id.map_edit_mode_button));
        assertEquals("javascript:setDeleteModeEnabled(false);", last());
        assertEquals(edit.getString(R.string.edit_mode_title), edit.getTitle().toString());
        AppDriver.click(edit.findViewById(R.id.map_polygon_remove_mode));
        assertEquals("javascript:startDeletePolygonMode();", last());

        View undo = edit.findViewById(R.id.map_edit_revert_button);
        // The page reports how many geometry steps it holds; undo is shown for any non-zero size.
        call(edit, "geometryHistoryChanged", "{\"currentHistorySize\":2}");
        assertEquals(View.VISIBLE, undo.getVisibility());
        call(edit, "geometryHistoryChanged", "{\"currentHistorySize\":0}");
        // At size 0 undo becomes INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, undo.getVisibility());
    }

    @Test
    public void addingPointsANewPolygonAndAHoleInsideOnly() throws Exception {
        MapEditActivity edit = startAdding();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.map_edit_crosshair).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.map_edit_adding_mode_view).getVisibility());

        // Picks the second entry of the add-more choice, and the point added next is checked as a
        // hole.
        more(edit, 1);
        addAt(edit, 55.71, 12.51);
        List<String> sent = RecordingWebView.CALLS;
        // The point inside the square becomes a second ring: replacing ")))" gives "...12.5
        // 55.7),(12.51 55.71)))", drawn after the layers are cleared and followed by a return to
        // adding mode.
        assertEquals(Arrays.asList("javascript:clearLayers();", "javascript:drawPolygon(\"" + SQUARE.replace(")))", "),(12.51 55.71)))")
                + "\");", "javascript:startPointAddingMode();"), sent.subList(sent.size() - 3, sent.size()));

        // Latitude 56.0 and longitude 13.0 lie outside the square's 55.70–55.72 by 12.50–12.52, so
        // the hole point is refused with a warning and nothing is redrawn.
        addAt(edit, 56.0, 13.0);
        assertEquals(Arrays.asList(edit.getString(R.string.warning_hole_outside_polygon)), snackbars(edit));
        // The count stays at 2 because the refused point draws nothing.
        assertEquals(2, calls("drawPolygon").size());

        // Picks the first entry, and the same outside point is then accepted as the start of a new
        // polygon.
        more(edit, 0);
        addAt(edit, 56.0, 13.0);
        // One getCenter() per addAt, three in this test.
        assertEquals(3, calls("getCenter()").size());
        // The newest call is the return to adding mode, so the drawing is the one before it; the
        // new polygon holds just the point ((13.0 56.0)).
        assertTrue(last(2).contains("((13.0 56.0))"));
    }

    @Test
    public void undoDropsTheLastAddedPointOrRevertsTheMapsChange() throws Exception {
        MapEditActivity edit = MapEditDriver.openPolygon().get();
        View undo = edit.findViewById(R.id.map_edit_revert_button);
        call(edit, "geometryHistoryChanged", "{\"currentHistorySize\":1}");
        AppDriver.click(undo);
        // With no point added on this screen, undo hands the revert to the page's own history.
        assertEquals("javascript:revertGeometry();", last());

        AppDriver.click(edit.findViewById(R.id.map_polygon_add_mode));
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("\"requestID\":1,", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52));
        addAt(edit, 55.71, 12.51);
        // The page answered with a polygon of three points, and the added centre point shows up as
        // ((12.51 55.71)).
        assertTrue(last(2).contains("((12.51 55.71))"));
        AppDriver.click(undo);
        // Here undo drops the locally added point and redraws the three answered points, the ring
        // closed by repeating 12.5 55.7.
        assertEquals("javascript:drawPolygon(\"MULTIPOLYGON (((12.5 55.7, 12.52 55.7, 12.52 55.72, 12.5 55.7)))\");", last(2));
    }

    @Test
    public void savingHandsTheEditedPointsToTheFormWhichStoresThem() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        // Four corners are stored so the later answer of three points shows that the saved result
        // replaces the old points.
        String group = MapEditDriver.storeRegistration(105, "POLYGON", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52, 55.72, 12.50);
        AttributeValue text = new AttributeValue();
        text.AttributeId = 1041;
        text.AttributeValue = "Udgravning";
        FeatureActivity form = MapEditDriver.openForm(105, group, text).get();
        MapEditActivity edit = MapEditDriver.openEditMap(form).get();
        MapEditDriver.waitForMap(edit);

        AppDriver.click(edit.findViewById(R.id.map_edit_button_save));
        // Saving asks the page for the visible feature without a request id, unlike the adding
        // flow's call with 1.
        assertEquals("javascript:getCoordinatesOfTheVisibleFeature2();", last());
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("", 55.70, 12.50, 55.70, 12.52, 55.73, 12.53));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edited points come back through the result intent, wrapped with Parceler under
        // KEY_RESULTS.
        List<RuteGeoPoint> points = Parcels.unwrap(shadowOf(edit).getResultIntent().getParcelableExtra(MapEditActivity.KEY_RESULTS));
        assertEquals(3, points.size());
        assertEquals(group, points.get(2).GroupId);
        assertEquals(55.73, points.get(2).Latitude, 0);

        // Feeds the edit result to the form as its activity result under request code 323, as the
        // real screen change would.
        shadowOf(form).callOnActivityResult(323, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppDriver.click(form.findViewById(R.id.button_gem_attributter));
        assertTrue(AppDriver.waitFor(form::isFinishing, 10000));
        List<RuteGeoPoint> stored = new DataAccess(form).getGeoPointByGroupID(4201, group);
        assertEquals(3, stored.size());
        assertEquals(55.73, stored.get(2).Latitude, 0);
        // The first point keeps an altitude of 12.0 while the changed third point is stored with
        // 0.0.
        assertEquals(12.0, stored.get(0).altitude, 0);
        assertEquals(0.0, stored.get(2).altitude, 0);
    }

    @Test
    public void savingRefusesAnInvalidGeometryAndAPolygonOfTwoPoints() throws Exception {
        MapEditActivity edit = MapEditDriver.openPolygon().get();
        AppDriver.click(edit.findViewById(R.id.map_edit_button_save));
        // Turning every true in the page answer into false makes the page report the geometry as
        // not valid.
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52)
                .replace("true", "false"));
        assertEquals(Arrays.asList(edit.getString(R.string.map_edit_error_invalid_geometry)), snackbars(edit));
        AppDriver.click(edit.findViewById(R.id.map_edit_button_save));
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("", 55.70, 12.50, 55.70, 12.52));
        assertEquals(Arrays.asList(edit.getString(R.string.map_edit_error_polygon)), snackbars(edit));
        // One request per save click so far: both refusals came after the page answered.
        assertEquals(2, calls("getCoordinatesOfTheVisibleFeature2()").size());
        AppDriver.click(edit.findViewById(R.id.map_polygon_add_mode));
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("\"requestID\":1,", 55.70, 12.50, 55.70, 12.52));
        // An answer of only two points does not start adding mode, so the adding view stays
        // hidden.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.map_edit_adding_mode_view).getVisibility());

        AppDriver.click(edit.findViewById(R.id.map_polygon_add_mode));
        // The corners come in crossing order, (12.50 55.70) to (12.52 55.72) and then (12.52
        // 55.70) to (12.50 55.72), so the ring crosses itself.
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("\"requestID\":1,", 55.70, 12.50, 55.72, 12.52, 55.70, 12.52, 55.72, 12.50));
        AppDriver.click(edit.findViewById(R.id.map_edit_button_save));
        // Still two requests: the crossing ring is refused on save without asking the page again.
        assertEquals(2, calls("getCoordinatesOfTheVisibleFeature2()").size());
        assertEquals(Arrays.asList(edit.getString(R.string.invalid_geometry)), snackbars(edit));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void savingALineWithoutPointsIsRefused() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        String group = MapEditDriver.storeRegistration(102, "LINE", 55.70, 12.50, 55.71, 12.51);
        MapEditActivity edit = MapEditDriver.openEditMap(MapEditDriver.openForm(102, group).get()).get();
        MapEditDriver.waitForMap(edit);
        AppDriver.click(edit.findViewById(R.id.map_edit_button_save));
        // An answer with no points at all, which a line may not have.
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points(""));
        assertEquals(Arrays.asList(edit.getString(R.string.map_edit_error_must_have_point)), snackbars(edit));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void zoomEveryTapChooseEditLayersWhichTheReloadedMapApplies() throws Exception {
        ActivityController<MapEditActivity> controller = MapEditDriver.openPolygon();
        MapEditActivity edit = controller.get();
        AppDriver.click(edit.findViewById(R.id.map_edit_zoom_in));
        AppDriver.click(edit.findViewById(R.id.map_edit_zoom_in));
        AppDriver.click(edit.findViewById(R.id.map_edit_zoom_out));
        // Exact counts: each tap sends its own zoom call, none are merged.
        assertEquals(2, calls("javascript:zoomIn();").size());
        assertEquals(1, calls("javascript:zoomOut();").size());

        assertTrue(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.layers_menu_item, 0));
        MapEditDriver.idle();
        // The layer chooser is a dialog fragment, found among the fragments rather than as the
        // latest dialog.
        Dialog chooser = ((LayerChooserDialog) edit.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LayerChooserDialog).findFirst().get()).getDialog();
        tap(chooser.findViewById(R.id.layer_list), "Ortofoto");
        tap(chooser.findViewById(R.id.layer_list), "Hydranter");
        AppDriver.click(chooser.findViewById(R.id.chooser_dialog_save));
        assertEquals("javascript:setVisibleLayer(\"layers.tegninger_amager\",false);", last());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(edit).getString("EDIT_MAP_LAYERS", "").contains("layers.ortofoto"));

        // Cleared so shown() reads only the calls from the reloaded map.
        RecordingWebView.CALLS.clear();
        AppDriver.click(edit.findViewById(R.id.map_reload_button));
        MapEditActivity reloaded = controller.get();
        // Reload recreates the activity, so the controller now holds a new instance.
        assertTrue(reloaded != edit);
        MapDriver.finishPageLoad(MapEditDriver.map(reloaded));
        MapEditDriver.waitForMap(reloaded);
        // The reloaded map applies the stored EDIT_MAP_LAYERS choice: ortofoto and hydranter
        // shown, skaermkort and trykzoner hidden.
        assertEquals(Arrays.asList("false", "true", "true", "false"), Arrays.asList(shown("skaermkort"), shown("ortofoto"),
                shown("hydranter"), shown("trykzoner")));
    }

    /** The visibility last sent for the layer. */
    private static String shown(String layer) {
        // Throws if the layer was never sent, since the last entry is read without a check.
        List<String> sent = calls("setVisibleLayer(\"layers." + layer + "\",");
        // Keeps only the word after the last comma, so setVisibleLayer("layers.hydranter",false);
        // gives "false".
        return sent.get(sent.size() - 1).replaceAll(".*,(\\w+)\\);", "$1");
    }

    private static void tap(RecyclerView list, String layer) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The colon and the newline around the name match only a row whose full name is the
            // layer, not a longer name that contains it.
            if (AppDriver.describe(list.getChildAt(i)).contains(": " + layer + "\n")) {
                AppDriver.click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(layer + " not in " + AppDriver.describe(list));
    }

    /** The polygon's edit map in adding mode, the page having sent the square. */
    private static MapEditActivity startAdding() throws Exception {
        MapEditActivity edit = MapEditDriver.openPolygon().get();
        AppDriver.click(edit.findViewById(R.id.map_polygon_add_mode));
        assertEquals("javascript:getCoordinatesOfTheVisibleFeature2(1);", last());
        // The answer carries requestID 1, matching the call above, and only then does the activity
        // start point adding mode.
        call(edit, "sendEditedFeaturePoints", MapEditDriver.points("\"requestID\":1,", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52, 55.72, 12.50));
        assertEquals("javascript:startPointAddingMode();", last());
        return edit;
    }

    /** Taps add and plays the page answering the map centre. */
    private static void addAt(MapEditActivity edit, double lat, double lon) throws Exception {
        AppDriver.click(edit.findViewById(R.id.map_edit_mode_add_button));
        assertEquals("javascript:getCenter();", last());
        // The page answers the centre request with the given position and an altitude of 0.
        call(edit, "onNewCenterLocation", "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"alt\":0}");
    }

    /**
     * Opens the add-more choice, clicks the item at the given index and idles so the choice is
     * handled before the next step.
     */
    private static void more(MapEditActivity edit, int item) {
        AppDriver.click(edit.findViewById(R.id.map_edit_mode_add_more_button));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        MapEditDriver.idle();
    }

    private static String last() {
        return last(1);
    }

    /**
     * back is 1 for the newest call and 2 for the one before it; it throws if fewer calls were
     * recorded.
     */
    private static String last(int back) {
        return RecordingWebView.CALLS.get(RecordingWebView.CALLS.size() - back);
    }
}
