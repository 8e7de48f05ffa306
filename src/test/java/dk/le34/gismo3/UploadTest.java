/*
 * Runs Gismo3Service's MARK_FOR_SYNC upload in three cases. In the first, points, attribute values
 * and a photo are all sent and the service reschedules itself by alarm. In the second, there is no
 * network or an unreachable server, and the data must stay pending. In the third, CLEAR_STYLE is
 * set and the uploaded rows are deleted. Each test saves registrations through UploadDriver and
 * registers a broadcast recorder before starting the service. It then polls the recorded intents
 * with AppDriver.waitFor, so a missing broadcast fails on its timeout.
 */
package dk.le34.gismo3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.utilities.PreferencesHelper;

/** J61: Gismo3Service's upload cycle, MARK_FOR_SYNC and the TRY_UPLOAD it chains, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Action names the service broadcasts; UploadDriver.count matches them by exact equality.
     */
    private static final String FINISHED = "dk.le34.gismo.TRY_UPLOAD_FINISHED";
    private static final String FAILED = "dk.le34.gismo.TRY_UPLOAD_FAILED";
    private static final String MARK_FAILED = "dk.le34.gismo.MARK_FOR_SYNC_FAILED";

    @Test
    public void markForSyncSendsPointsValuesAndFilesAndFinishesEachUpload() throws Exception {
        UploadDriver.chooseDrikkevandNord();
        // 240 values make a line of 120 points, each coordinate shifted by i·1e-5. For example,
        // i=0 gives latitude 55.67, i=1 longitude 12.56001 and i=238 latitude 55.67238, so no two
        // points coincide.
        double[] line = new double[240];
        for (int i = 0; i < line.length; i++) {
            line[i] = (i % 2 == 0 ? 55.67 : 12.56) + i * 1e-5;
        }
        // The "image" value makes UploadDriver write the photo file. Its bytes are read at once,
        // because the upload deletes the file, as checked further down.
        String broend = UploadDriver.register(101, "", "", new double[]{55.6761, 12.5681}, 1002, "Dæksel løst", 1008, "image");
        UploadDriver.register(102, "", "", line, 1011, "PE");
        UploadDriver.register(107, "CREATE", "", new double[]{55.6790, 12.5710}, 1061, "H-200");
        File photo = UploadDriver.photo(broend, 1008);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        List<Intent> received = UploadDriver.record(FINISHED, FAILED);

        UploadDriver.start("dk.le34.gismo.MARK_FOR_SYNC", new Intent());

        // One upload of plain registrations, one of WFS-T ones.
        assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, FINISHED) == 2, 20000));
        // Neither upload may fail, and nothing may be left to upload. Exactly one upload, the
        // WFS-T one, stays listed for a later check.
        assertEquals(0, UploadDriver.count(received, FAILED));
        DataAccess da = new DataAccess(AppDriver.app());
        assertFalse(da.hasDataToUpload());
        assertEquals(1, da.getUploadsToCheck().size());
        assertFalse(photo.exists());
        int meta = 0;
        // Every point must be marked as sent (Upload == 1). meta keeps the MetaDataId of the
        // manhole's point, which is part of the photo's name on the server.
        for (RuteGeoPoint point : da.getPointsWithRegistrationCounter()) {
            assertEquals(1, point.Upload);
            meta = point.GroupId.equals(broend) ? point.MetaDataId : meta;
        }
        // The server stores the photo as metaDataId_groupId_attributeId; what it serves must equal
        // the bytes read before the upload.
        try (InputStream in = new URL(AppDriver.server().getUrl() + "/files/" + meta + "_" + broend + "_1008").openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // Its alarm starts TRY_UPLOAD again, which finds nothing left.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
        // The finished cycle schedules an alarm; firing it by hand must give a third
        // TRY_UPLOAD_FINISHED.
        assertTrue(AppDriver.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 5000));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, FINISHED) == 3, 10000));
    }

    @Test
    public void withoutNetworkOrWithTheServerDownNothingIsSent() throws Exception {
        UploadDriver.chooseDrikkevandNord();
        UploadDriver.register(101, "", "", new double[]{55.6761, 12.5681}, 1002, "Dæksel løst");
        List<Intent> received = UploadDriver.record(MARK_FAILED, FAILED, FINISHED);
        // The Wi-Fi network set by chooseDrikkevandNord, kept so it can be restored after the
        // offline run.
        NetworkInfo wifi = ((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String server = System.getProperty("gismo.server");
        int closedPort;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves nothing
        // listening there, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        // With no active network, MARK_FOR_SYNC must broadcast its own failure rather than
        // TRY_UPLOAD_FAILED.
        AppDriver.network(null);
        UploadDriver.start("dk.le34.gismo.MARK_FOR_SYNC", new Intent());
        assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, MARK_FAILED) == 1, 10000));
        AppDriver.network(wifi);

        // The app reads its server address from gismo.server. The finally block restores it, so
        // later tests reach the working server again.
        System.setProperty("gismo.server", "http://127.0.0.1:" + closedPort);
        try {
            UploadDriver.start("dk.le34.gismo.MARK_FOR_SYNC", new Intent());
            assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, FAILED) == 1, 10000));
        } finally {
            System.setProperty("gismo.server", server);
        }
        DataAccess da = new DataAccess(AppDriver.app());
        // After both failures the registration must still be pending, no metadata id may be
        // waiting for upload, and no cycle may have finished.
        assertTrue(da.hasDataToUpload());
        assertTrue(da.getMetaDataIdsForUpload().isEmpty());
        assertEquals(0, UploadDriver.count(received, FINISHED));
    }

    @Test
    public void withClearStyleTheUploadedRowsAreDeleted() throws Exception {
        UploadDriver.chooseDrikkevandNord();
        String broend = UploadDriver.register(101, "", "", new double[]{55.6761, 12.5681}, 1002, "Dæksel løst");
        List<Intent> received = UploadDriver.record(FINISHED);
        // Through the app's static preferences, which it reads CLEAR_STYLE from.
        PreferencesHelper.edit().putBoolean("CLEAR_STYLE", true).commit();
        try {
            UploadDriver.start("dk.le34.gismo.MARK_FOR_SYNC", new Intent());
            assertTrue(AppDriver.waitFor(() -> UploadDriver.count(received, FINISHED) == 1, 20000));
        } finally {
            // Removed in finally, so a failed wait does not leave CLEAR_STYLE set for later tests.
            PreferencesHelper.edit().remove("CLEAR_STYLE").commit();
        }
        DataAccess da = new DataAccess(AppDriver.app());
        // With CLEAR_STYLE the registration's points and attribute values must be gone, not just
        // marked as sent.
        assertEquals(0, da.getGeoPointsCountForGroupID(broend));
        assertTrue(da.getAttributeValues(broend).isEmpty());
    }
}
