package dk.le34.gismo3;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dk.evbefen.openlayers3.OLMapView;
import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.location.GismoLocationService;

import rx.subjects.PublishSubject;

/** The map screen's menu, location fixes and the tracking service, as the system would run them. */
public final class MapScreen {
    private MapScreen() {
    }

    /** Opens the map of configuration 4201 for anne@vandvaerk.dk, as MapDriver.openMap. */
    public static ActivityController<MapActivity> openMap() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        return open();
    }

    /** Opens the map of the chosen configuration as MapDriver does, with background location granted. */
    public static ActivityController<MapActivity> open() throws Exception {
        RecordingWebView.CALLS.clear();
        AppDriver.grantPermissions();
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        runServices();
        final OLMapView map = MapDriver.mapView(controller.get());
        MapDriver.finishPageLoad(map);
        if (!AppDriver.waitFor(map::isInitialized, 10000)) {
            throw new AssertionError("map not initialized");
        }
        return controller;
    }

    /** Runs the started services and what they post. */
    public static void runServices() {
        AppDriver.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the tracking button after a first fix and waits until the service, which subscribes
     * on a background thread, takes fixes.
     */
    public static void startTracking(MapActivity activity) throws Exception {
        MapPage.fix(55.0, 10.0, 5);
        AppDriver.click(activity.findViewById(R.id.tracking_fab));
        runServices();
        if (!AppDriver.waitFor(() -> ((PublishSubject<?>) ReflectionHelpers.getField(AppDriver.service(GismoLocationService.class.getName()).get(), "locationPublisher")).hasObservers(), 10000)) {
            throw new AssertionError("tracking not started");
        }
    }

    /** The map page reports a click at the position, as its JavaScript does. */
    public static void clickMap(MapActivity activity, double latitude, double longitude) throws Exception {
        MapPage.call(activity, "onMapClicked", "EPSG:4326", latitude, longitude, 200.0, 300.0);
    }

    /** The text of the snackbar shown on the screen, or null. */
    public static String snackbar(MapActivity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Chooses a menu item of the map screen. */
    public static void menu(MapActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final Map<String, Integer> POINTS = new HashMap<>();

    /**
     * Stores a point registration of feature 101 with a photo attribute (1008) and its file, as
     * the map and the attribute form save one. Returns the group id.
     */
    public static String register() throws Exception {
        SharedPreferences prefs = AppDriver.prefs();
        String token = prefs.getString("TOKEN", "");
        int dictionary = prefs.getInt("DATA_DICTIONARY_ID", 0);
        DataAccess data = new DataAccess(AppDriver.app());
        String group = Utils.getUID();
        POINTS.put(group, data.addGeoPoint(55.0, 10.0, 5, 101, group, 0, "", dictionary, "", "", token, false, null, null, "0", 0, 0, 0, 0));
        data.addOrUpdateAttributeValue(1008, group, "1008", "image", dictionary, token, "", "");
        UploadDriver.photo(group, 1008).createNewFile();
        return group;
    }

    /** Marks the rows of a registration as sent, as the upload does. */
    public static void uploaded(String group) {
        DataAccess data = new DataAccess(AppDriver.app());
        ArrayList<Integer> points = new ArrayList<>(Collections.singletonList(POINTS.get(group)));
        ArrayList<Integer> attributes = new ArrayList<>();
        for (AttributeValue value : data.getAttributeValues(group)) {
            attributes.add(value.Id);
        }
        data.updateWithUpload("geo_point", "p_id", points);
        data.updateWithUpload("attribute_value", "av_id", attributes);
    }

    /** Whether the latest toast shows the string. */
    public static boolean toast(int string) {
        return AppDriver.app().getString(string).equals(ShadowToast.getTextOfLatestToast());
    }
}
