/*
 * Tests map clicks at UTM 32 positions of known features, passed to LookupDriver.clickMap. That
 * call gives the started intent, or null when only a toast is shown. Several features open a
 * FeatureListActivity of WFSTRegistration rows, and picking one makes it the registration at
 * GlobalState.CurrentFeaturePos before the editor starts. A single feature opens the editor at
 * once. With point info on, the pick opens PointInfoActivity instead. FeatureEditActivityTest
 * reuses position to pick rows.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.LookupDriver;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.PointInfoAttribute;
import dk.le34.gismo3.data.WFSTRegistration;

/** J16 map click lookup, J45 the WFS-T list and J49 point info, against the stand-in's features. */
@RunWith(RobolectricTestRunner.class)
public class MapClickTest {
    /** UTM 32 positions: hydrant.1 (in the pressure zone), the zone alone, brandhydrant.1 (in the zone), nothing, the pipe's start. */
    static final double[] HYDRANT = {724339.4, 6175803.4}, ZONE = {723928, 6176328.6},
            FIRE_HYDRANT = {724862.2, 6175317.4}, NOTHING = {723293.6, 6173954.4}, PIPE = {724213.7, 6175674.2};

    private MapActivity map;

    @Before
    public void openMap() throws Exception {
        AppDriver.grantPermissions();
        // With point info off, clicks lead to the editor rather than the info view.
        GlobalState.getAppConfiguration().PointInfoActive = false;
        map = MapDriver.openMap().get();
        // Consumes the activity started on opening, so later reads see only what the clicks start.
        shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void clickOnFeaturesListsThemAndPickingOneOpensTheEditor() throws Exception {
        Intent started = LookupDriver.clickMap(map, HYDRANT[0], HYDRANT[1]);
        FeatureListActivity list = LookupDriver.open(started, FeatureListActivity.class);

        ListView rows = list.findViewById(R.id.list_geopoint);
        // The hydrant lies inside the pressure zone, so both features are listed.
        assertEquals(2, rows.getAdapter().getCount());
        int hydrant = position(rows, "hydrant.1");
        shadowOf(rows).performItemClick(hydrant);

        Intent editor = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FeatureEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("hydrant.1", current().WFSTFeatureId);
        assertEquals(107, current().FeatureId);
    }

    @Test
    public void oneFeatureOpensDirectlyAndAnUnknownFeatureIsAConfigurationError() throws Exception {
        // With only the zone under the click, the list starts the editor itself. That start is
        // read through the application, not the list.
        LookupDriver.open(LookupDriver.clickMap(map, ZONE[0], ZONE[1]), FeatureListActivity.class);
        Intent editor = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(FeatureEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("trykzone.1", current().WFSTFeatureId);

        FeatureListActivity list = LookupDriver.open(LookupDriver.clickMap(map, FIRE_HYDRANT[0], FIRE_HYDRANT[1]), FeatureListActivity.class);
        ListView rows = list.findViewById(R.id.list_geopoint);
        // brandhydrant.1 has no configured feature type, so picking it shows the configuration
        // error dialog and starts nothing.
        shadowOf(rows).performItemClick(position(rows, "brandhydrant.1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.feature_config_error_dialog_title), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void noFeatureAnUnsentChangeOrAFailedLookupGiveTheirToasts() throws Exception {
        assertNull(LookupDriver.clickMap(map, NOTHING[0], NOTHING[1]));
        assertEquals(map.getString(R.string.no_data_has_been_found), ShadowToast.getTextOfLatestToast());

        String token = AppDriver.prefs().getString("TOKEN", "");
        // An unsent UPDATE stored for hydrant.1 blocks a new lookup at its position with the
        // uploading toast.
        new DataAccess(map).addOrUpdateAttributeValue(1062, "g-unsent", "Defekt", "", 4201, token, "UPDATE", "hydrant.1");
        assertNull(LookupDriver.clickMap(map, HYDRANT[0], HYDRANT[1]));
        assertEquals(map.getString(R.string.data_is_being_uploaded), ShadowToast.getTextOfLatestToast());

        // An invalid token makes the server lookup fail, which is reported as server not
        // responding.
        AppDriver.prefs().edit().putString("TOKEN", "expired").commit();
        assertNull(LookupDriver.clickMap(map, ZONE[0], ZONE[1]));
        assertEquals(map.getString(R.string.server_not_responding), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointInfoModeShowsTheAttributesAsThePointInfoLayerSays() throws Exception {
        // The floating button turns point info mode on for the clicks that follow.
        AppDriver.click(map.findViewById(R.id.point_info_fab));
        // The stand-in's layer has text and link attributes; its dimension is shown as an image here.
        for (PointInfoAttribute attribute : GlobalState.getAppConfiguration().CurrentAppConfiguration.PointInfoLayers.get(0).Attributes) {
            // Only app:dimension is switched to an image, so the text, link and image row kinds
            // are all checked.
            if (attribute.Name.equals("app:dimension")) {
                attribute.Type = "Image";
            }
        }
        // The pipe is the only feature here, yet it still opens as a one-row list.
        FeatureListActivity list = LookupDriver.open(LookupDriver.clickMap(map, PIPE[0], PIPE[1]), FeatureListActivity.class);
        ListView rows = list.findViewById(R.id.list_geopoint);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);

        PointInfoActivity info = LookupDriver.open(shadowOf(list).getNextStartedActivity(), PointInfoActivity.class);
        RecyclerView attributes = info.findViewById(R.id.list_pointInfo_attributes);
        RecyclerView.Adapter adapter = attributes.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row is created and bound directly through the adapter, so every attribute is
            // described whether or not it would be on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(attributes, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // A row that holds the image view adds "(image)" after its description.
            shown.append(AppDriver.describe(row.itemView)).append(row.itemView.findViewById(R.id.point_info_image_view) != null ? "(image)\n" : "");
        }
        assertEquals("AppCompatTextView pointinfo_header_text: navn\nAppCompatTextView point_info_text_value: Hovedledning Vesterbro\n"
                + "AppCompatTextView pointinfo_header_text: dimension\n(image)\n"
                + "AppCompatTextView pointinfo_header_text: dokument\nAppCompatTextView point_info_link_text: https://dokumenter.example/ledning-1.pdf\n",
                shown.toString());
        AppDriver.click(info.findViewById(R.id.button_close));
        assertTrue(info.isFinishing());

        // The zone alone opens at once; no point info layer is for its type, and its attribute is still shown.
        LookupDriver.open(LookupDriver.clickMap(map, ZONE[0], ZONE[1]), FeatureListActivity.class);
        // The zone's start is again read through the application. Its single attribute is shown
        // even without a matching point info layer.
        info = LookupDriver.open(shadowOf(AppDriver.app()).getNextStartedActivity(), PointInfoActivity.class);
        assertEquals(1, ((RecyclerView) info.findViewById(R.id.list_pointInfo_attributes)).getAdapter().getItemCount());
    }

    private static WFSTRegistration current() {
        return GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(GlobalState.CurrentFeaturePos);
    }

    /**
     * Linear search by WFS-T feature id. A missing id throws an AssertionError naming it, so the
     * test fails with a clear cause.
     */
    static int position(ListView rows, String fid) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((WFSTRegistration) rows.getAdapter().getItem(i)).WFSTFeatureId.equals(fid)) {
                return i;
            }
        }
        throw new AssertionError(fid + " not listed");
    }
}
