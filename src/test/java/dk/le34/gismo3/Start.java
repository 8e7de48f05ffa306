package dk.le34.gismo3;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): starts the stand-in map server and points the app at it, runs the app
 * under Robolectric from its launcher activity, grants the
 * permissions, accepts the location dialog and prints what the log on screen shows.
 * Not one of the tests: its name matches none of Surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("== stand-in map server at " + AppDriver.server().getUrl());
        AppDriver.grantPermissions();
        final Activity splash = AppDriver.launch().get();
        System.out.println("== " + splash.getClass().getSimpleName());
        System.out.print(AppDriver.describe(splash.getWindow().getDecorView()));
        AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> splash.isFinishing(), 5000);

        Activity logOn = AppDriver.follow(splash).get();
        assertNotNull(logOn);
        System.out.println("== " + logOn.getClass().getSimpleName());
        System.out.print(AppDriver.describe(logOn.getWindow().getDecorView()));
        Dialog onTop = ShadowDialog.getLatestDialog();
        if (onTop != null && onTop.isShowing()) {
            System.out.println("== dialog on top");
            System.out.print(AppDriver.describe(onTop.getWindow().getDecorView()));
        }
    }
}
