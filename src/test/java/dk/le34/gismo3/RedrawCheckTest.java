/*
 * Drives one WFS-T upload through to the map's redraw check. Two registrations of feature 107 are
 * saved and sent by MARK_FOR_SYNC. The map is opened only after TRY_UPLOAD_FINISHED has been seen.
 * The test then checks the REDRAW_LAYER broadcast, the toast, the layer refresh in the log and
 * what is left in the database. A final GET_FEATURE reads the refreshed layer back. The broadcast
 * recorder is registered once, before the first service start, and serves every later wait.
 */
package dk.le34.gismo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import dk.evbefen.openlayers3.OLMapView;
import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.WFSTRegistration;

/** J62: the map's redraw check (CHECK_REDRAW) after a WFS-T upload, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RedrawCheckTest {

    @Test
    public void aFinishedWfstUploadRedrawsItsLayerAndTurnsTheRowsIntoHistory() throws Exception {
        UploadDriver.chooseDrikkevandNord();
        AppDriver.grantPermissions();
        // This CREATE is expected to go through; afterwards getGeoPointByGroupID(4201, created)
        // returns nothing while getGeoPointsCountForGroupID still counts its one row.
        String created = UploadDriver.register(107, "CREATE", "", new double[]{55.6790, 12.5710}, 1061, "H-200");
        // An edit of a hydrant that is no longer on the server.
        String gone = UploadDriver.register(107, "UPDATE", "hydrant.999", new double[]{55.6800, 12.5720}, 1064, "3.0");
        // Registering here, before any service start, means no REDRAW_LAYER or GET_FEATURE_OK sent
        // later can be missed.
        List<Intent> received = UploadDriver.record("dk.le34.gismo.TRY_UPLOAD_FINISHED", "dk.le34.gismo.REDRAW_LAYER",
                "dk.le34.gismo.GET_FEATURE_OK");
        UploadDriver.start("dk.le34.gismo.MARK_FOR_SYNC", new Intent());
        // Polls for up to 20 seconds, so the map below opens only after the upload cycle has
        // broadcast its end.
        assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, "dk.le34.gismo.TRY_UPLOAD_FINISHED") == 1, 20000));

        // The map opens (its onResume starts CHECK_REDRAW) and its page loads before the services run.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Robolectric's WebView loads no page and calls no client by itself, so the page-finished
        // callback is fired by hand on the map's inner WebView.
        OLMapView mapView = map.findViewById(R.id.gismo_map_view);
        WebView webView = find(mapView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Idles the main looper every 20 ms for up to 10 seconds, because the map's initialization
        // advances only through work posted to the main thread.
        for (long end = System.currentTimeMillis() + 10000; !mapView.isInitialized() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        DataAccess da = new DataAccess(AppDriver.app());
        // The created registration dropping out of this query is the point at which the redraw
        // check has run; the assertions below rely on it.
        assertTrue(AppDriver.waitFor(() -> da.getGeoPointByGroupID(4201, created).isEmpty(), 10000));

        // get() throws if no REDRAW_LAYER arrived. LAYER must be 3, the same WFS-T id asked for
        // below. GROUP_IDS must hold only the edit of the hydrant that is missing from the server.
        Intent redraw = received.stream().filter(i -> i.getAction().endsWith("REDRAW_LAYER")).findFirst().get();
        assertEquals(3, redraw.getIntExtra("LAYER", 0));
        assertEquals(Arrays.asList(gone), redraw.getStringArrayListExtra("GROUP_IDS"));
        assertTrue(ShadowToast.showedToast(map.getString(R.string.data_was_not_synchronized)));
        assertTrue(ShadowLog.getLogsForTag("MAP PERFORMANCE").stream().anyMatch(log -> log.msg.contains("refreshLayer(\"layers.hydranter\")")));
        assertEquals(1, da.getGeoPointsCountForGroupID(created));
        // No layer may still be waiting for a redraw once the check has handled it.
        assertTrue(da.getLayersToRedraw().isEmpty());

        // The refreshed layer now has the new hydrant with its value.
        UploadDriver.start("dk.le34.gismo.GET_FEATURE", new Intent().putExtra("LL_LON", 12.5709).putExtra("LL_LAT", 55.6789)
                .putExtra("UR_LON", 12.5711).putExtra("UR_LAT", 55.6791).putExtra("SRS", "EPSG:4326")
                .putIntegerArrayListExtra("WFST_IDS", new ArrayList<>(Arrays.asList(3))).putStringArrayListExtra("FILTERS", new ArrayList<>(Arrays.asList(""))));
        // The box from 12.5709/55.6789 to 12.5711/55.6791 surrounds the created hydrant at
        // 55.6790, 12.5710 and leaves out the gone edit at 55.6800, 12.5720, so the first
        // registration is the new one.
        assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, "dk.le34.gismo.GET_FEATURE_OK") == 1, 10000));
        WFSTRegistration hydrant = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(0);
        assertTrue(hydrant.Attributes.stream().anyMatch(value -> value.AttributeId == 1061 && value.AttributeValue.equals("H-200")));
    }

    /**
     * Looks only at the direct children and returns the first WebView, or null; a WebView nested
     * deeper is not found.
     */
    private static WebView find(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
        }
        return null;
    }
}
