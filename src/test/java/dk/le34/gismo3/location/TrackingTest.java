/*
 * Tests the map screen's tracked line and the foreground service behind it. Tracking is started
 * through MapScreen, GPS fixes are fed with MapPage.fix, and the results are read back from the
 * recorded map calls, the stored geo points, the notification manager and the IS_RUNNING
 * preference. The tracked points are stored under the group id kept in LOGNING_GROUP_ID. Stopping
 * needs MapScreen.runServices so the service really ends and removes its notification.
 */
package dk.le34.gismo3.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.MapPage;
import dk.le34.gismo3.MapScreen;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.data.RuteGeoPoint;

/** The tracked (logging) line of the map screen and its foreground service. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void aTrackedLineIsStoredDrawnAndStopped() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        MapScreen.startTracking(activity);
        Notification notification = shadowOf(notifications()).getNotification(GismoLocationService.FOREGROUND_NOTIFICATION_ID);
        assertEquals(activity.getString(R.string.notification_title), shadowOf(notification).getContentTitle());
        // The group the service stores tracked points under; it is read after start because
        // starting creates it.
        String group = prefs().getString("LOGNING_GROUP_ID", "");

        MapPage.fix(55.001, 10.0, 5);
        MapPage.fix(55.00105, 10.0, 5); // 5.5 m on, nearer than DISTANCE_STYLE (10 m)
        MapPage.fix(55.002, 10.0, 5);
        // The drawn line holds only the first and the last fix: the middle fix, about 5.5 m away,
        // is skipped, while 55.001 to 55.002 is about 111 m. WKT gives longitude before latitude.
        assertTrue(AppDriver.waitFor(() -> !MapDriver.calls("drawTracking(\"LINESTRING (10.0 55.001, 10.0 55.002)\"").isEmpty(), 10000));
        List<RuteGeoPoint> points = new DataAccess(activity).getGeoPointByGroupID(4201, group);
        assertEquals(2, points.size());
        assertEquals(55.002, points.get(1).Latitude, 1e-9);
        assertEquals(104, points.get(1).FeatureId);
        assertTrue(points.get(1).isFromTracking());

        // With two points the tracking button stops at once, with no question asked.
        AppDriver.click(activity.findViewById(R.id.tracking_fab));
        // Lets the pending service work run so the stop is carried out before the checks.
        MapScreen.runServices();
        // Default true, so a missing key also fails: stopping must write false.
        assertFalse(prefs().getBoolean("IS_RUNNING", true));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void trackingNeedsAFixAndALineOfTwoPoints() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        AppDriver.click(activity.findViewById(R.id.tracking_fab));
        // Without a fix the button only shows gps_not_ready; the default false then shows no
        // tracking was started.
        assertTrue(MapScreen.toast(R.string.gps_not_ready));
        assertFalse(prefs().getBoolean("IS_RUNNING", false));

        MapScreen.startTracking(activity);
        String group = prefs().getString("LOGNING_GROUP_ID", "");
        DataAccess data = new DataAccess(activity);
        MapPage.fix(55.001, 10.0, 5);
        // The service stores fixes asynchronously, hence the poll until the single point is in the
        // database.
        assertTrue(AppDriver.waitFor(() -> data.getGeoPointsCountForGroupID(group) == 1, 10000));

        AppDriver.click(activity.findViewById(R.id.tracking_fab));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Stopping with one point shows a dialog instead of stopping, since a line needs two
        // points.
        assertEquals(activity.getString(R.string.tracking_min_size_not_reached), shadowOf(dialog).getMessage());
        AppDriver.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive answer keeps tracking, so IS_RUNNING stays true.
        assertTrue(prefs().getBoolean("IS_RUNNING", false));

        AppDriver.click(activity.findViewById(R.id.tracking_fab));
        // The negative answer stops anyway and drops the group's single point, which the count of
        // 0 below confirms.
        AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        MapScreen.runServices();
        assertEquals(0, data.getGeoPointsCountForGroupID(group));
        assertFalse(prefs().getBoolean("IS_RUNNING", true));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }
}
