/*
 * Tests the log-on screen against a local server started in setup. The privacy tests build the
 * activity directly so the policy dialog appears. The other tests use open, which marks the policy
 * as accepted first, and logOn, which fills email and password and taps OK. Outcomes are checked
 * through stored preferences, toasts, dialogs, started activities and the local database.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.LookupDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AppConfig;
import mapserver.MapServer;

@RunWith(RobolectricTestRunner.class)
public class LogOnActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        // These are the default preferences, the same ones the checks below read for the token,
        // password and privacy flag.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    private LogOnActivity open() {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        prefs.edit().putBoolean("IS_PRIVACY_ACCEPTED", true).commit();
        return Robolectric.buildActivity(LogOnActivity.class).setup().get();
    }

    private static void logOn(LogOnActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.logon_email)).setText(email);
        ((EditText) activity.findViewById(R.id.logon_password)).setText(password);
        AppDriver.click(activity.findViewById(R.id.button_ok));
    }

    @Test
    public void privacyPolicyAcceptIsStoredAndNotShownAgain() {
        // No accept flag is stored yet, so the policy dialog is shown on creation.
        Robolectric.buildActivity(LogOnActivity.class).setup();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());

        policy.findViewById(R.id.bt_accept).performClick();

        assertFalse(policy.isShowing());
        assertTrue(prefs.getBoolean("IS_PRIVACY_ACCEPTED", false));
        // Resetting forgets the earlier dialog, so the null below proves the second launch showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(LogOnActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPolicyDeclineClosesTheApp() {
        LogOnActivity activity = Robolectric.buildActivity(LogOnActivity.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.bt_decline).performClick();

        assertTrue(activity.isFinishing());
        // Declining finishes the activity without storing the accept flag, so the policy will be
        // asked again.
        assertFalse(prefs.getBoolean("IS_PRIVACY_ACCEPTED", false));
    }

    @Test
    public void logOnStoresTheConfigurationsAndOpensConfigurations() throws Exception {
        final LogOnActivity activity = open();

        // The spaces around the password are trimmed before it is stored as PASSWORD.
        logOn(activity, "anne@vandvaerk.dk", " Vand2024 ");

        assertTrue(AppDriver.waitFor(() -> activity.isFinishing(), 10000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getString("TOKEN", "").isEmpty());
        assertEquals("Vand2024", prefs.getString("PASSWORD", ""));
        // LOG_ON_DATE holds today's date as yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), prefs.getString("LOG_ON_DATE", ""));
        java.util.List<AppConfig> configs = new DataAccess(activity).getAppConfigurations("anne@vandvaerk.dk");
        assertEquals(2, configs.size());

        // Logs on again through the driver, then checks that checkbox attribute 1007 and label
        // attribute 1001 are each stored once for the email.
        AppDriver.logOn("anne@vandvaerk.dk", "Vand2024");
        assertEquals(1, LookupDriver.rows("select id from checkbox_attribute where id = 1007 and email = ?", "anne@vandvaerk.dk").size());
        assertEquals(1, LookupDriver.rows("select id from label_attribute where id = 1001 and email = ?", "anne@vandvaerk.dk").size());
    }

    @Test
    public void anEmptyPasswordShowsTheValidationToast() throws Exception {
        final LogOnActivity activity = open();

        // A password of only spaces counts as empty. It gives the validation toast, and no service
        // is started.
        logOn(activity, "anne@vandvaerk.dk", "  ");

        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(activity.getString(R.string.login_email_password_validation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).peekNextStartedService());
    }

    @Test
    public void aWrongPasswordShowsTheServersText() throws Exception {
        final LogOnActivity activity = open();

        logOn(activity, "anne@vandvaerk.dk", "forkert");

        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        // The toast differs from the generic failure text, so it carries the server's own message.
        // The token stays empty.
        assertFalse(ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.logging_in_failed)));
        assertFalse(activity.isFinishing());
        assertEquals("", prefs.getString("TOKEN", ""));
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheStore() throws Exception {
        // Copies each file of the server data directory into a temporary one. Then version.json is
        // replaced, so a second server reports version 131.
        File data = Files.createTempDirectory("mapserver").toFile();
        for (File f : new File("stubs/mapserver/data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(new File(data, "version.json").toPath(), "{\"Version\": 131}".getBytes("UTF-8"));
        MapServer newer = MapServer.start(0, data);
        String before = System.getProperty("gismo.server");
        // Points gismo.server at the second server. The finally block restores the earlier value
        // and stops the server, so later tests use the usual one.
        System.setProperty("gismo.server", newer.getUrl());
        try {
            final LogOnActivity activity = open();
            logOn(activity, "anne@vandvaerk.dk", "Vand2024");

            final String message = activity.getString(R.string.version_check_newer_version_message);
            // Polls until the latest dialog shows the newer-version text. String.valueOf turns a
            // missing message into text, so the comparison does not fail on null.
            assertTrue(AppDriver.waitFor(() -> message.equals(String.valueOf(
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())), 10000));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Accepting the dialog starts a market link to the app's store page.
            AppDriver.press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertEquals("market://details?id=dk.geonote.drikkevand",
                    shadowOf(activity).getNextStartedActivity().getData().toString());
        } finally {
            System.setProperty("gismo.server", before);
            newer.stop();
        }
    }

    @Test
    public void forgotPasswordForAKnownEmailShowsTheSentToast() throws Exception {
        final LogOnActivity activity = open();
        ((EditText) activity.findViewById(R.id.logon_email)).setText("bo@vandvaerk.dk");

        // Tapping the forgot-password text with a known email triggers a request, and success
        // shows the email_password_sent toast.
        AppDriver.click(activity.findViewById(R.id.text_forgot_password));

        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(activity.getString(R.string.email_password_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersText() throws Exception {
        final LogOnActivity activity = open();
        ((EditText) activity.findViewById(R.id.logon_email)).setText("ukendt@example.dk");

        AppDriver.click(activity.findViewById(R.id.text_forgot_password));

        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // For an unknown email, the toast is neither the sent text nor the shipping error, so its
        // text comes from the server.
        assertFalse(ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.email_password_sent)));
        assertFalse(ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.error_shipping)));
    }

    @Test
    public void forgotPasswordWithABlankEmailShowsTheToast() {
        LogOnActivity activity = open();

        AppDriver.click(activity.findViewById(R.id.text_forgot_password));

        // With no email entered, the error toast appears at once without waiting, and no service
        // is started.
        assertEquals(activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).peekNextStartedService());
    }
}
