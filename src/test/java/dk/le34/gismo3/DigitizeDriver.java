package dk.le34.gismo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.Robolectric;


import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.data.RuteGeoPoint;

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

    /** MapDriver.openMap: anne's configuration 4201, page loaded, map initialized. */
    public static MapActivity openMap() throws Exception {
        return MapDriver.openMap().get();
    }
}
