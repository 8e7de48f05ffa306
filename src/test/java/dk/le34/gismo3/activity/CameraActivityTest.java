/*
 * Runs CameraActivity under Robolectric with a shadowed camera and sensors. Before each test, a
 * back camera and the accelerometer and magnetic sensors are registered. The screen is then
 * started with its OUTPUT and ATTR_ID extras, and its private Camera is read by reflection. The
 * tests drive the preview surface, sensor events, the capture and cancel buttons and the
 * lifecycle. They check the result code, the output file, the stored angle and whether the camera
 * is released. BusyCamera stands in for Camera.open so that one test can make opening throw. Its
 * static flag is reset before every test, because statics outlive a single test.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.CameraPreview;
import dk.le34.gismo3.R;

/** Nothing in the app starts CameraActivity; it is started here with its extras. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.BusyCamera.class)
public class CameraActivityTest {
    /**
     * The name ends in 1008, the same id passed as ATTR_ID.
     */
    private final File output = new File(AppDriver.app().getExternalCacheDir(), "1_1008");
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private Camera camera;

    /** A back camera and the compass sensors, then the screen with OUTPUT and ATTR_ID. */
    @Before
    public void start() {
        // Reset here, because the busy-camera test leaves it true and static fields carry over to
        // the next test.
        BusyCamera.held = false;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers index 0 as a back-facing camera; BusyCamera.open opens that same index.
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) AppDriver.app().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added so that getDefaultSensor in sense finds them; without them the
        // screen has no heading to show.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Intent intent = new Intent(AppDriver.app(), CameraActivity.class).putExtra("OUTPUT", output.getPath())
                .putExtra("ATTR_ID", 1008);
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        activity = controller.get();
        // The activity keeps its Camera in the private field m_Camera, which the tests need for
        // the shadow's state.
        camera = ReflectionHelpers.getField(activity, "m_Camera");
    }

    /**
     * Sends one reading of the given type to every registered listener, always with high accuracy
     * and timestamp 1.
     */
    private void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type))
                .setValues(values).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build());
    }

    @Test
    public void previewHeadingAndCaptureWithItsAngle() throws Exception {
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never calls its callbacks itself, so surfaceCreated is fired by hand;
        // only after that is the camera expected to preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera).isPreviewing());

        // held upright, the lens facing east: gravity along the device's y axis, the field to the north and down
        sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 0);
        // With gravity (0, 9.81, 0) and field (-20, -40, 0) the screen must show a heading of
        // 90.0, the same value later stored for the photo.
        sense(Sensor.TYPE_MAGNETIC_FIELD, -20, -40, 0);
        assertEquals("Nord 90.0°", ((TextView) activity.findViewById(R.id.text_grader)).getText().toString());

        AppDriver.click(activity.findViewById(R.id.button_capture));
        // The shadow camera never finishes focusing by itself; reporting success here is what lets
        // the capture go ahead.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Polls for up to 5 seconds, since the picture is written and the screen finishes after
        // the focus callback rather than at once.
        assertTrue(AppDriver.waitFor(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(output.exists());
        // The angle is stored under PICTURE_ANGLE_ followed by the ATTR_ID, here 1008, as the text
        // 90.0.
        assertEquals("90.0", PreferenceManager.getDefaultSharedPreferences(activity).getString("PICTURE_ANGLE_1008", null));
    }

    @Test
    public void cancelReturnsCanceled() {
        AppDriver.click(activity.findViewById(R.id.button_cancel));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling returns RESULT_CANCELED, and no picture file may exist.
        assertFalse(output.exists());
    }

    @Test
    public void aPauseKeepsTheCameraForTheResumedScreen() {
        // A pause followed by a resume must keep the same camera open; only a full stop and
        // destroy may release it.
        controller.pause().resume();
        assertFalse(shadowOf(camera).isReleased());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aCameraWithOnlyLargePictureSizesKeepsItsOwn() {
        // The open camera's parameters are changed before a second screen is built without extras;
        // its picture width is expected to stay 1280.
        camera.getParameters().set("picture-size-values", "1280x960,1600x1200");
        camera.getParameters().set("picture-size", "1280x960");
        CameraActivity large = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Camera.Size size = ((Camera) ReflectionHelpers.getField(large, "m_Camera")).getParameters().getPictureSize();
        assertEquals(1280, size.width);
    }

    /** The device's camera, which another app may hold. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Static because open, which reads it, is a static method.
         */
        static boolean held;

        @Implementation
        protected static Camera open() {
            // Throws as Camera.open does when another app holds the camera.
            if (held) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(0);
        }
    }

    @Test
    public void aBusyCameraClosesTheScreen() {
        BusyCamera.held = true;
        // Only create() is run, so the screen must finish with RESULT_CANCELED while still
        // creating itself.
        CameraActivity busy = Robolectric.buildActivity(CameraActivity.class).create().get();
        assertTrue(busy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(busy).getResultCode());
    }
}
