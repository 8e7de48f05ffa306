package dk.le34.gismo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import java.util.List;

import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.RuteGeoPoint;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Digitizing on the map screen: plays the map page's answers and the GPS, and reads what was stored. */
public final class DigitizeDriver {
    private DigitizeDriver() {
    }

    /** Presses the add button; the app asks the page for its centre (getCenter), which answers with lat/lon. */
    public static void addAtCentre(MapActivity map, double lat, double lon) throws Exception {
        int asked = MapDriver.calls("getCenter").size();
        AppDriver.click(map.findViewById(R.id.button_add));
        assertEquals("getCenter sent", asked + 1, MapDriver.calls("getCenter").size());
        MapPage.call(map, "onNewCenterLocation", "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"alt\":2.5}");
    }

    /** The stored geo_point rows of the current GROUP_ID. */
    public static List<RuteGeoPoint> points() {
        return group(AppDriver.prefs().getString("GROUP_ID", ""));
    }

    public static List<RuteGeoPoint> group(String groupId) {
        return new DataAccess(AppDriver.app()).getGeoPointByGroupID(AppDriver.prefs().getInt("DATA_DICTIONARY_ID", 0), groupId);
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

    /**
     * Adds a theme without a value for the attribute, which its write throws on, saves the form and
     * checks that the error is told in one toast, the progress dialog closes and the form stays.
     */
    public static void saveFailsOnAThemeWithoutValue(Activity form, int featureId, int attributeId) throws Exception {
        FeatureTheme blank = new FeatureTheme();
        blank.FeatureId = featureId;
        blank.AttributeId = attributeId;
        blank.ColorIcon = "#000000";
        GlobalState.getAppConfiguration().CurrentAppConfiguration.FeatureThemes.add(blank);
        int toasts = ShadowToast.shownToastCount();
        AppDriver.click(form.findViewById(R.id.button_gem_attributter));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.waitFor(() -> !progress.isShowing(), 10000));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(form.isFinishing());
    }
}
