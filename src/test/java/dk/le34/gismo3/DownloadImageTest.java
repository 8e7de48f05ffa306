/*
 * Tests the service's DOWNLOAD_IMAGE command against the local map server. In one test the
 * download succeeds, and the saved file is checked to be a PNG of the expected width. In the
 * other, the download is expected to fail, and the test checks for the failure broadcast and that
 * no file was left at the target path. Each test records the OK and FAILED broadcasts first, then
 * starts the command, then runs the looper and services until a broadcast arrives.
 */
package dk.le34.gismo3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J63: Gismo3Service's DOWNLOAD_IMAGE, from the stand-in server's files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadImageTest {

    @Test
    public void downloadImageSavesTheImageAsPng() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "gismo/broend.png");
        // Recording is set up before the command starts, so a result broadcast sent at once is not
        // lost.
        List<Intent> received = UploadDriver.record("dk.le34.gismo.DOWNLOAD_IMAGE_OK", "dk.le34.gismo.DOWNLOAD_IMAGE_FAILED");

        UploadDriver.start("dk.le34.gismo.DOWNLOAD_IMAGE", new Intent().putExtra("URL", AppDriver.server().getUrl() + "/files/broend.png")
                .putExtra("FILE", file.getPath()));

        // waitFor gives false after ten seconds without a broadcast, which fails the assertion.
        assertTrue(AppDriver.waitFor(() -> !received.isEmpty(), 10000));
        assertEquals("dk.le34.gismo.DOWNLOAD_IMAGE_OK", received.get(0).getAction());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeByteArray read only the header and fill outMimeType and
        // outWidth without building a bitmap, which is enough to show a PNG was written.
        options.inJustDecodeBounds = true;
        byte[] png = Files.readAllBytes(file.toPath());
        BitmapFactory.decodeByteArray(png, 0, png.length, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(8, options.outWidth);
    }

    @Test
    public void aFailingDownloadIsReported() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "gismo/mangler.png");
        List<Intent> received = UploadDriver.record("dk.le34.gismo.DOWNLOAD_IMAGE_OK", "dk.le34.gismo.DOWNLOAD_IMAGE_FAILED");

        UploadDriver.start("dk.le34.gismo.DOWNLOAD_IMAGE", new Intent().putExtra("URL", AppDriver.server().getUrl() + "/files/mangler.png")
                .putExtra("FILE", file.getPath()));

        assertTrue(AppDriver.waitFor(() -> !received.isEmpty(), 10000));
        assertEquals("dk.le34.gismo.DOWNLOAD_IMAGE_FAILED", received.get(0).getAction());
        // A failed download must not leave a partial or empty file at the target path.
        assertFalse(file.exists());
    }
}
