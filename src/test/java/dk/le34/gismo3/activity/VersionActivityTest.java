/*
 * Tests the version screen against one stored, unsent registration that the @Before method builds.
 * The registration is a group of two geo points and two attribute values, one of them a photo file
 * in the images folder. The tests check the status list and its automatic refresh, the reset that
 * runs only after confirmation and wipes data, token and configuration, and the dump, which zips
 * database, preferences, JSON exports and photos and offers the zip for sending. All of them share
 * the default preferences and the DataAccess created in setup.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.Gismo3Service;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.utilities.ExternalStorageHelper;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {
    private static final String ANNE = "anne@vandvaerk.dk";
    /**
     * Set up again by registration() before each test; groupId links the points, the attributes
     * and the photo file so the tests can find them afterwards.
     */
    private SharedPreferences prefs;
    private DataAccess dataAccess;
    private String groupId;
    private File photo;

    /** Anne on configuration 4201 with one unsent registration: two points, a remark and a photo. */
    @Before
    public void registration() throws Exception {
        // Logging on first stores the TOKEN that token() reads and that every stored point and
        // attribute carries.
        AppDriver.logOn(ANNE, "Vand2024");
        prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
        prefs.edit().putInt("DATA_DICTIONARY_ID", 4201).commit();
        // The service loads the data dictionary on its own thread, so the next line polls up to 10
        // s until the app configuration is set.
        AppDriver.app().startService(new Intent(AppDriver.app(), Gismo3Service.class)
                .addCategory("dk.le34.gismo.LOAD_DATA_DICTIONARY").putExtra("ID", 4201).putExtra("EMAIL", ANNE));
        assertTrue(AppDriver.waitFor(() -> GlobalState.getAppConfiguration().CurrentAppConfiguration != null, 10000));
        dataAccess = new DataAccess(AppDriver.app());
        groupId = Utils.getUID();
        addPoint(0);
        addPoint(1);
        // A second attribute value for the same group; with the photo below it makes the
        // "Attributes ready for upload: 2" line.
        dataAccess.addOrUpdateAttributeValue(1002, groupId, "Dæksel revnet", "", 4201, token(), "", "");
        ExternalStorageHelper storage = new ExternalStorageHelper();
        // The file name joins the group id to 1008, the same id as the attribute added below, and
        // the dump test looks for exactly this name in the zip.
        photo = new File(storage.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), groupId + "_1008");
        // The file is written before its attribute value is registered, so the photo exists on
        // disk whenever the registration refers to it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        dataAccess.addOrUpdateAttributeValue(1008, groupId, "1008", "image", 4201, token(), "", "");
    }

    private String token() {
        // Returns "" when no token is stored; the reset test relies on this to see the token
        // cleared.
        return prefs.getString("TOKEN", "");
    }

    /**
     * Each order gets its own latitude from a floating division: order 0 gives 55.70, order 1
     * gives 55.701 and order 2 gives 55.702.
     */
    private void addPoint(int order) {
        dataAccess.addGeoPoint(55.70 + order / 1000.0, 12.50, 4, 101, groupId, order, "", 4201, "", "", token(), false,
                null, null, "0", 10, -1, -1, -1);
    }

    /**
     * Reads every adapter row as a String, so the cast fails if the version list ever holds other
     * item types.
     */
    private static List<String> items(VersionActivity activity) {
        ListView list = activity.findViewById(R.id.list_version);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void listsTheStatusAndRefreshes() throws Exception {
        final VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        List<String> items = items(activity);
        assertEquals("Version: 4.13.18 (130)", items.get(0));
        assertEquals("User: " + ANNE, items.get(1));
        // Only the format of the install time is checked, since its value depends on when the test
        // app was installed.
        assertTrue(items.get(2), items.get(2).matches("Installed: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The seven rows at positions 3 to 9: two points and two attributes from setup, nothing in
        // history yet.
        assertEquals(Arrays.asList("Uploading now: No", "Points ready for upload: 2", "Attributes ready for upload: 2",
                "Points in history: 0", "Configuration: Drikkevand Nord", "Configuration ID: 4201",
                "Manual position allowed: No"), items.subList(3, 10));
        assertTrue(items.get(10).startsWith("Features: "));

        // A third point is added after the screen is open, and the list must show 3 within 15 s
        // without any user action, which proves it refreshes by itself.
        addPoint(2);
        assertTrue(AppDriver.waitFor(() -> items(activity).contains("Points ready for upload: 3"), 15000));
        AppDriver.click(activity.findViewById(R.id.button_luk));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetDeletesEverythingAfterConfirmationAndOpensLogOn() throws Exception {
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        AppDriver.click(activity.findViewById(R.id.button_reset));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_point_validation), shadowOf(confirm).getMessage().toString());
        // Declining must start no service, so nothing is deleted without a confirmation.
        AppDriver.press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(AppDriver.app()).peekNextStartedService());

        AppDriver.click(activity.findViewById(R.id.button_reset));
        AppDriver.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The reset runs in the background and ends in the data_reset toast, so the test polls for
        // it before it checks what was removed.
        assertTrue(AppDriver.waitFor(() -> activity.getString(R.string.data_reset).equals(ShadowToast.getTextOfLatestToast()), 10000));

        assertEquals(0, dataAccess.getNumberOfGeoPointsInBuffer(false, 4201));
        assertEquals(0, dataAccess.getNumberOfAttributesInBuffer(false, 4201));
        assertFalse(photo.exists());
        assertTrue(dataAccess.getAppConfigurations(ANNE).isEmpty());
        assertEquals("", token());
        // A default of -1 tells a stored 0 apart from a missing key: reset must write 0, not
        // remove the entry.
        assertEquals(0, prefs.getInt("DATA_DICTIONARY_ID", -1));
        assertTrue(activity.isFinishing());
        Intent logOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogOnActivity.class.getName(), logOn.getComponent().getClassName());
        // Exact equality, so an added or missing flag fails; the two flags start log-on in a fresh
        // task with the old screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, logOn.getFlags());
    }

    @Test
    public void dumpZipsTheDataAndOffersToSendIt() throws Exception {
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        AppDriver.click(activity.findViewById(R.id.button_dump));
        assertTrue(AppDriver.waitFor(() -> activity.getString(R.string.data_store_success).equals(ShadowToast.getTextOfLatestToast()), 10000));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which carries the recipient, the stream
        // and the read grant.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@mapping-app.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File dump = new File(AppDriver.app().getExternalCacheDir(), "dump/data.zip");
        // The stream must be the FileProvider URI of dump/data.zip in the external cache, under
        // the package name plus ".provider" as authority.
        assertEquals(FileProvider.getUriForFile(activity, AppDriver.app().getPackageName() + ".provider", dump), stream);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        List<String> names = new ArrayList<>();
        String geoPoints = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(dump))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                names.add(entry.getName());
                if (entry.getName().equals("geo_point.json")) {
                    // readAllBytes on a ZipInputStream stops at the end of the current entry, so
                    // only the geo_point.json contents are read.
                    geoPoints = new String(zip.readAllBytes(), "UTF-8");
                }
            }
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("le34.db", AppDriver.app().getPackageName()
                + "_preferences.xml", "geo_point.json", "attribute_value.json", photo.getName())));
        assertTrue(geoPoints, geoPoints.contains(groupId));
    }

    @Test
    public void dumpThatCannotBeWrittenShowsTheError() throws Exception {
        // a file where the dump folder belongs
        File blocker = new File(AppDriver.app().getExternalCacheDir(), DataAccess.DUMP_DIR_NAME);
        // The external cache folder may not exist yet, and createNewFile would fail without its
        // parent.
        blocker.getParentFile().mkdirs();
        // A true result also proves no dump folder was there before, so the dump must fail to
        // create its folder.
        assertTrue(blocker.createNewFile());
        VersionActivity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();
        AppDriver.click(activity.findViewById(R.id.button_dump));
        assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        // The error text is followed by a newline and further detail, so only the prefix is
        // compared.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.data_store_error) + "\n"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
