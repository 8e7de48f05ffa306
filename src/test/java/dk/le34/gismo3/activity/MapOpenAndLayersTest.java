/*
 * Robolectric tests for opening the map, the layer chooser and the layers offered for the current
 * view's bounding box. Tests either open a ready map through MapDriver or build MapActivity
 * themselves when they need to act before the page finishes loading. The results are read from the
 * page calls recorded by RecordingWebView, from dialogs and snackbar texts, and from the layers
 * LayerHelper stores. chooser and tapLayer find and tap rows of the layer dialog on screen.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dk.evbefen.openlayers3.network.model.Layer;
import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.MapPage;
import dk.le34.gismo3.R;
import dk.le34.gismo3.RecordingWebView;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.utilities.LayerHelper;

/** J6 opening the map, J18 the layer chooser, J19 BBOX layers. */
@RunWith(RobolectricTestRunner.class)
public class MapOpenAndLayersTest {

    /** The list of the layer chooser on screen. */
    private static RecyclerView chooser() {
        // Runs the pending main-thread work so that a dialog that is still queued is shown. It
        // returns null when no dialog exists, which lets waitFor poll on it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : (RecyclerView) dialog.findViewById(R.id.layer_list);
    }

    /** Taps the row of the layer chooser that shows this layer name. */
    private static void tapLayer(String name) {
        // Finds the text view that shows the name, then the row of the list that contains it, and
        // clicks that row.
        AppDriver.click(chooser().findContainingItemView(MapPage.text(chooser(), name)));
    }

    @Test
    public void openingTheMapAddsTheLayersAndDrawsTheStoredRegistrations() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
        Feature broend = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(101);
        // Stores a point directly in the database before the map opens, with the CREATE action
        // only when the feature type has a WFST feature. The map must then draw it from storage.
        new DataAccess(AppDriver.app()).addGeoPoint(55.6761, 12.5681, 4, 101, "g-1", 0, "", 4201,
                broend.WFSTFeature > 0 ? "CREATE" : "", "", prefs.getString("TOKEN", ""), false, null, null,
                broend.Type, 0, 0, 0, 0);
        // The last fix, at 55.70, 12.50, decides the starting centre written into the
        // configuration below.
        MapPage.fix(55.70, 12.50, 5);

        MapDriver.openMapOfChosenConfiguration();
        assertTrue(AppDriver.waitFor(() -> !MapDriver.calls("drawSyncingFeature").isEmpty(), 5000));
        // The stored point is drawn as WKT with longitude first, 12.5681 then 55.6761, in the
        // synced style.
        assertEquals("javascript:drawSyncingFeature(\"POINT (12.5681 55.6761)\",syncedPointStyle);",
                MapDriver.calls("drawSyncingFeature").get(0));
        // The centre appears as 55.7 and 12.5, the double forms of the fix's 55.70 and 12.50.
        assertTrue(MapDriver.calls("initWithConfiguration").get(0).contains("\"center\":{\"longitude\":12.5,\"latitude\":55.7}"));
        // Each layer is added exactly once, with the index given as the last argument.
        assertEquals(1, MapDriver.calls("javascript:addLayer(layers.skaermkort,\"layers.skaermkort\",0);").size());
        assertEquals(1, MapDriver.calls("javascript:addLayer(layers.matrikel,\"layers.matrikel\",2);").size());
        assertEquals(1, MapDriver.calls("javascript:addLayer(layers.ledninger,\"layers.ledninger\",5);").size());
        // The ortofoto layer is never made visible, and the ledninger layer is made visible twice
        // while the map opens.
        assertTrue(MapDriver.calls("setVisibleLayer(\"layers.ortofoto\",true)").isEmpty());
        assertEquals(2, MapDriver.calls("setVisibleLayer(\"layers.ledninger\",true)").size());
        assertEquals(1, MapDriver.calls("setZoomLevel(10)").size());
    }

    @Test
    public void aCertificateErrorOfTheMapPageCancelsItsLoad() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        // Builds the activity directly so the map page's WebView client can be reached before any
        // further loading.
        WebView webView = MapDriver.webView(MapDriver.mapView(Robolectric.buildActivity(MapActivity.class).setup().get()));
        final List<String> answers = new ArrayList<>();
        // Records which answer the map gives to the certificate error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("maps.example", "unknown", new Date(), new Date()), shadowOf(webView).getLastLoadedUrl()));
        // Pressing the positive button of the warning dialog must still cancel the load and never
        // proceed.
        AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("cancel"), answers);
    }

    @Test
    public void aMapTheServerRefusesShowsTheSnackbarWhoseReloadLoadsIt() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        // Builds the map without the driver so that the configuration id can be changed before the
        // page load is finished.
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(map);
        // Id 4299 is not a configuration the server accepts, so loading the map fails and the
        // snackbar is shown.
        prefs.edit().putInt("DATA_DICTIONARY_ID", 4299).commit();
        MapDriver.finishPageLoad(MapDriver.mapView(map));
        final View decor = map.getWindow().getDecorView();
        assertTrue(AppDriver.waitFor(() -> MapPage.text(decor, map.getString(R.string.reload_map)) != null, 10000));
        assertNotNull(MapPage.text(decor, map.getString(R.string.map_configuration_error)));

        // With the valid id restored, the snackbar's reload button loads the map until the map
        // view reports it is initialised.
        prefs.edit().putInt("DATA_DICTIONARY_ID", 4201).commit();
        MapPage.text(decor, map.getString(R.string.reload_map)).performClick();
        assertTrue(AppDriver.waitFor(() -> MapDriver.mapView(map).isInitialized(), 10000));
    }

    @Test
    public void theLayerChooserSetsAndStoresTheLayersShown() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        shadowOf(map).clickMenuItem(R.id.layers_menu_item);
        // The chooser lists Skærmkort but not the Copenhagen cadastral layer, which only the
        // bounding-box chooser offers.
        assertNotNull(MapPage.text(chooser(), "Skærmkort"));
        assertEquals(null, MapPage.text(chooser(), "Matrikelkort København"));
        tapLayer("Ortofoto");
        tapLayer("Hydranter");
        // Clears the recorded calls so that only the calls made by the save are checked.
        RecordingWebView.CALLS.clear();
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.chooser_dialog_save));

        // Tapping a row toggles it, so Ortofoto is shown while Hydranter, which was visible, is
        // now hidden along with Skærmkort.
        assertFalse(MapDriver.calls("javascript:setVisibleLayer(\"layers.ortofoto\",true);").isEmpty());
        assertFalse(MapDriver.calls("javascript:setVisibleLayer(\"layers.skaermkort\",false);").isEmpty());
        assertFalse(MapDriver.calls("javascript:setVisibleLayer(\"layers.hydranter\",false);").isEmpty());
        // The stored defaults now show exactly ortofoto, trykzoner and ledninger out of the five
        // main layers, so the choice survives past this screen.
        for (Layer layer : LayerHelper.getDefaultMainLayers()) {
            assertEquals(layer.getName(), layer.getName().matches("layers.(ortofoto|trykzoner|ledninger)"), layer.isVisible());
        }
        assertEquals(5, LayerHelper.getDefaultMainLayers().size());
    }

    @Test
    public void theLayerChooserWaitsForTheMap() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        // The page load is never finished here, so the map is not ready when the layer menu is
        // picked.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.layers_menu_item);
        assertEquals(map.getString(R.string.waiting_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBboxButtonOffersTheLayersOfTheView() throws Exception {
        MapActivity map = MapDriver.openMap().get();
        // The bounding-box button asks the page for its current box exactly once, and the answer
        // comes back through onCurrentBBOX.
        AppDriver.click(map.findViewById(R.id.bbox_fab));
        assertEquals(1, MapDriver.calls("javascript:getCurrentBBOX();").size());
        // Plays the page's answer: a box in EPSG:25832 given as minimum x, minimum y, maximum x
        // and maximum y.
        MapPage.call(map, "onCurrentBBOX", "EPSG:25832", 720000.0, 6175000.0, 725000.0, 6180000.0);
        assertTrue(AppDriver.waitFor(() -> chooser() != null, 10000));
        // Ledningstegninger Amager is not offered as a row for this box, yet the save below still
        // sends a hide call for its layer.
        assertEquals(null, MapPage.text(chooser(), "Ledningstegninger Amager"));
        tapLayer("Matrikelkort København");
        RecordingWebView.CALLS.clear();
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.chooser_dialog_save));

        // Saving sends one call per layer: the tapped cadastral layer is shown and the Amager
        // layer is hidden.
        assertEquals(1, MapDriver.calls("javascript:setVisibleLayer(\"layers.matrikel\",true);").size());
        assertEquals(1, MapDriver.calls("javascript:setVisibleLayer(\"layers.tegninger_amager\",false);").size());
    }

    @Test
    public void aViewWithoutBboxLayersShowsTheServersMessage() throws Exception {
        final MapActivity map = MapDriver.openMap().get();
        // A box with no layers in it makes the map show the server's message as text on the
        // screen.
        MapPage.call(map, "onCurrentBBOX", "EPSG:25832", 100000.0, 6000000.0, 101000.0, 6001000.0);
        assertTrue(AppDriver.waitFor(() -> MapPage.text(map.getWindow().getDecorView(), "Der er ingen lag i dette område") != null, 10000));
    }

    @Test
    public void aMapWhoseConfigurationIsNotStoredGoesBackToTheChoice() throws Exception {
        AppDriver.logOn("anne@vandvaerk.dk", "Vand2024");
        // With the stored configurations removed, the chosen id 4201 has no configuration behind
        // it.
        new DataAccess(AppDriver.app()).clearAppConfigurations("anne@vandvaerk.dk");
        // adding a point when the day's log on ran out, so the map stays open
        AppDriver.prefs().edit().putInt("DATA_DICTIONARY_ID", 4201).putInt("MODE", 1).putString("LOG_ON_DATE", "2024-01-01").commit();
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapDriver.finishPageLoad(MapDriver.mapView(map));
        // The map finishes by itself and starts the configuration list, so another configuration
        // can be chosen.
        assertTrue(AppDriver.waitFor(map::isFinishing, 10000));
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAndroid9DeviceIsNotAskedForBackgroundLocation() throws Exception {
        // Sets the reported SDK level to Android 9 through reflection before the map opens.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        AppDriver.grantPermissions();
        MapActivity map = MapDriver.openMap().get();
        // None of the dialogs shown while the map opened carries the background location title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(MapPage.text(dialog.getWindow().getDecorView(), map.getString(R.string.background_alert_title)));
        }
    }
}
