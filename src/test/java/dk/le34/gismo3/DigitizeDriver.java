package dk.le34.gismo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import dk.evbefen.openlayers3.OLMapView;

import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.utilities.PreferencesHelper;

/** Digitizing on the map screen: plays the map page's answers and the GPS, and reads what was stored. */
public final class DigitizeDriver {
    private DigitizeDriver() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    /** Calls a method of the page's "Android" interface, as the map page's JavaScript would. */
    public static void page(MapActivity map, String method, Object... args) throws Exception {
        Object android = shadowOf(MapDriver.webView(MapDriver.mapView(map))).getJavascriptInterface("Android");
        for (Method m : android.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(android, args);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + method);
    }

    /** Presses the add button; the app asks the page for its centre (getCenter), which answers with lat/lon. */
    public static void addAtCentre(MapActivity map, double lat, double lon) throws Exception {
        int asked = MapDriver.calls("getCenter").size();
        AppDriver.click(map.findViewById(R.id.button_add));
        assertEquals("getCenter sent", asked + 1, MapDriver.calls("getCenter").size());
        page(map, "onNewCenterLocation", "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"alt\":2.5}");
    }

    /** A GPS fix, as the location provider would deliver it. */
    public static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        // A second passes between fixes, or the provider drops the fix as too soon.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored geo_point rows of the current GROUP_ID. */
    public static List<RuteGeoPoint> points() {
        return group(prefs().getString("GROUP_ID", ""));
    }

    public static List<RuteGeoPoint> group(String groupId) {
        return new DataAccess(AppDriver.app()).getGeoPointByGroupID(prefs().getInt("DATA_DICTIONARY_ID", 0), groupId);
    }

    /** The class name of the next activity the screen started, permission requests aside; null when none. */
    public static String started(android.app.Activity screen) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    /** Clears what a digitizing in an earlier test left in the app's statics (a new process starts clean). */
    public static void reset() throws Exception {
        java.lang.reflect.Field helperPrefs = PreferencesHelper.class.getDeclaredField("sharedPreferences");
        helperPrefs.setAccessible(true);
        helperPrefs.set(null, prefs());
        GlobalState.mapHelper.isCreatingPoint = false;
        GlobalState.isAppTracking = false;
        RUNNING.clear();
    }

    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    /**
     * Runs the started services as the system does: one instance per service, which gets every
     * later start until it stops itself (AppDriver.runStartedServices makes an instance per start).
     */
    public static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> running = RUNNING.get(name);
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                RUNNING.put(name, running);
            }
            running.withIntent(intent).startCommand(0, 1);
        }
    }

    /** AppDriver.waitFor with the services run by runServices. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** MapDriver.openMap with the services run by runServices: anne's configuration 4201, page loaded, map initialized. */
    public static MapActivity openMap() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        RecordingWebView.CALLS.clear();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        OLMapView view = MapDriver.mapView(map);
        MapDriver.finishPageLoad(view);
        assertTrue("map initialized", waitFor(view::isInitialized, 10000));
        return map;
    }
}
