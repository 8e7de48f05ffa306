/*
 * Tests how the map screen handles a token the server does not know. Each test stores a bad TOKEN
 * in the default preferences and clicks the map, which starts a server request on a background
 * thread. With the stored log-on still valid, the app gets a new token and reports it in a
 * snackbar, holding the message while the map is stopped until it is resumed. With a wrong stored
 * password the renewal fails, and the screen shows the server's text, clears the token and returns
 * to log-on.
 */
package dk.le34.gismo3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.MapScreen;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.LogOnActivity;
import dk.le34.gismo3.activity.MapActivity;

/** Server errors on the map screen: a token the server does not know (status 101). */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTest {
    private static final String UNKNOWN_TOKEN = "token-the-server-never-issued";

    @Test
    public void anUnknownTokenIsRenewedWithTheStoredLogOn() throws Exception {
        ActivityController<MapActivity> map = MapScreen.openMap();
        MapActivity activity = map.get();
        prefs().edit().putString("TOKEN", UNKNOWN_TOKEN).commit();
        MapScreen.clickMap(activity, 55.0, 10.0);
        // The user leaves the map before the answer: it is shown when the map is back.
        map.pause().stop();
        GlobalState app = (GlobalState) AppDriver.app();
        // Waits until every thread the app has recorded has ended, so the server answer arrives
        // while the map is stopped.
        assertTrue(AppDriver.waitFor(() -> app.allRunningThread.stream().noneMatch(Thread::isAlive), 10000));
        // Runs the results those threads posted to the main thread; the snackbar must still be
        // absent because the map is not visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MapScreen.snackbar(activity));
        map.restart().resume();
        assertTrue(AppDriver.waitFor(() -> activity.getString(R.string.token_renewed).equals(MapScreen.snackbar(activity)), 10000));
        // The bad token is also the default, so a missing key fails here too: a new token must be
        // stored.
        assertNotEquals(UNKNOWN_TOKEN, prefs().getString("TOKEN", UNKNOWN_TOKEN));
        assertNotEquals("", prefs().getString("TOKEN", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedRenewalShowsTheServerTextAndLogsOff() throws Exception {
        MapActivity activity = MapScreen.openMap().get();
        // Replacing the stored password makes the automatic renewal fail.
        prefs().edit().putString("TOKEN", UNKNOWN_TOKEN).putString("PASSWORD", "Forkert").commit();
        MapScreen.clickMap(activity, 55.0, 10.0);
        assertTrue(AppDriver.waitFor(activity::isFinishing, 10000));
        // The message is the server's own text, not an app string resource.
        assertEquals("Ugyldig token, log venligst ind igen", MapScreen.snackbar(activity));
        // A default of null means the key must still exist and hold "", so the token is cleared,
        // not removed.
        assertEquals("", prefs().getString("TOKEN", null));
        assertEquals(LogOnActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }
}
