package dk.le34.gismo3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dk.evbefen.openlayers3.OLMapView;
import dk.le34.gismo3.activity.MapActivity;

/** Opens the map screen as the app does, playing the map page's side. */
public final class MapDriver {
    private MapDriver() {
    }

    /**
     * Logs on, loads the configuration through Gismo3Service (LOAD_DATA_DICTIONARY, as the
     * configuration screen does) and records it as chosen.
     */
    public static void chooseConfiguration(String email, String password, final int id) throws Exception {
        AppDriver.logOn(email, password);
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putInt("DATA_DICTIONARY_ID", id).commit();
        AppDriver.app().startService(new Intent(AppDriver.app(), Gismo3Service.class)
                .addCategory("dk.le34.gismo.LOAD_DATA_DICTIONARY").putExtra("ID", id).putExtra("EMAIL", email));
        if (!AppDriver.waitFor(() -> GlobalState.getAppConfiguration().CurrentAppConfiguration != null
                && GlobalState.getAppConfiguration().CurrentAppConfiguration.Id == id, 10000)) {
            throw new AssertionError("configuration " + id + " not loaded");
        }
    }

    /**
     * Opens the map of configuration 4201 for anne@vandvaerk.dk: the page "finishes loading",
     * GetMapInfo is answered by the stand-in server and the map is initialized.
     */
    public static ActivityController<MapActivity> openMap() throws Exception {
        chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        return openMapOfChosenConfiguration();
    }

    public static ActivityController<MapActivity> openMapOfChosenConfiguration() throws Exception {
        RecordingWebView.CALLS.clear();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        final OLMapView map = mapView(controller.get());
        finishPageLoad(map);
        if (!AppDriver.waitFor(map::isInitialized, 10000)) {
            throw new AssertionError("map not initialized");
        }
        return controller;
    }

    /** Tells the map view that its page has loaded, as the WebView would. */
    public static void finishPageLoad(OLMapView map) {
        WebView webView = webView(map);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    public static OLMapView mapView(MapActivity activity) {
        return find(activity.getWindow().getDecorView(), OLMapView.class);
    }

    public static WebView webView(OLMapView map) {
        return find(map, WebView.class);
    }

    /** The JavaScript calls sent to the map pages so far that contain the text. */
    public static java.util.List<String> calls(String containing) {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (String call : RecordingWebView.CALLS) {
            if (call.contains(containing)) {
                found.add(call);
            }
        }
        return found;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
