/*
 * Checks the splash screen's background-location dialog. Each test launches the app through
 * AppDriver and answers the latest dialog. Accepting with permissions granted stores the
 * BACKGROUND_LOCATION_DIALOG flag and moves on to log-on. Declining closes the app without storing
 * the flag. Accepting without permissions leads to a permission request, and a denied answer ends
 * in a toast and a closed app.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Casts whatever dialog was shown last, so it must be called while the location dialog is
     * still the newest one.
     */
    private static AlertDialog locationDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptingTheLocationDialogWithPermissionsOpensLogOn() throws Exception {
        // Permissions are granted before launch, so accepting the dialog goes straight on without
        // a permission request.
        AppDriver.grantPermissions();
        final Activity splash = AppDriver.launch().get();
        assertTrue(splash instanceof SplashActivity);

        AppDriver.press(locationDialog(), DialogInterface.BUTTON_POSITIVE);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("BACKGROUND_LOCATION_DIALOG", false));
        // The splash finishes asynchronously after the answer, so the test polls for up to 5000 ms
        // instead of asserting at once.
        assertTrue(AppDriver.waitFor(() -> splash.isFinishing(), 5000));
        assertEquals(LogOnActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTheLocationDialogClosesTheApp() throws Exception {
        Activity splash = AppDriver.launch().get();

        AppDriver.press(locationDialog(), DialogInterface.BUTTON_NEGATIVE);

        assertTrue(splash.isFinishing());
        // The default of false means a flag that was never written also passes, so declining must
        // not store true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("BACKGROUND_LOCATION_DIALOG", false));
    }

    @Test
    public void aDeniedPermissionShowsTheToastAndClosesTheApp() throws Exception {
        Activity splash = AppDriver.launch().get();
        AppDriver.press(locationDialog(), DialogInterface.BUTTON_POSITIVE);

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only the first
        // requested permission is denied.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        // Runs the main-looper work posted by the permission callback, so the toast exists before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(splash.getString(R.string.permission_not_accepted), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
