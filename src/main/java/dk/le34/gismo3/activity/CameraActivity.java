/*
 * Captures one photo for a caller and records the compass heading at the moment of capture.
 * onCreate opens the camera, chooses a picture size, attaches the preview and builds the sensor
 * listener. onResume reads the output path and attribute id from the intent, sets the display
 * orientation and registers the accelerometer and magnetometer. The capture button stops the
 * sensors so the heading stays at its last value, then takes the picture, with autofocus first
 * where the focus mode needs it. The picture callback writes the file on a worker thread and saves
 * the heading in shared preferences, and the handler finishes with RESULT_OK or RESULT_CANCELED;
 * the camera is released only in onDestroy.
 */
package dk.le34.gismo3.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.le34.gismo3.CameraPreview;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CameraActivity extends BaseActivity
{
	/**
	 * Smoothing factor for lowPass: each reading moves the filtered value a quarter of the way
	 * toward the raw sample, e.g. filtered 10 and raw 14 give 10 + 0.25 * 4 = 11.
	 */
	private final static float ALPHA = 0.25f;

	private GismoHeaderView m_Header;

	private SharedPreferences m_Pref;
	private SharedPreferences.Editor m_Editor;

	private String m_Output = "";
	private Camera m_Camera;
	private CameraPreview m_Preview;
	private FrameLayout m_LayoutFrame;
	private Button m_ButtonCapture;
	private Button m_ButtonCancel;
	private TextView m_TextGrader;

	/**
	 * Rotation last passed to setDisplayOrientation; the picture thread rotates the saved image
	 * only when this is 90.
	 */
	private int m_CurrentDegree = 0;
	private int m_CurrentNumber = 0;
	private int m_UpdateRate = 50;

	private ProgressDialog m_ProgressDialog;
	/**
	 * Suffix of the preference key that stores the heading; it is -1 when the intent has no
	 * ATTR_ID extra.
	 */
	private int m_AngleAttributeId;

	private SensorManager m_SensorManager;

	private SensorEventListener m_SensorEventListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Request no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.camera);

		m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		m_Header = findViewById(R.id.layout_header);
		m_Header.setHeaderText("Tag billede");
		m_Header.installAsActionBar(this);
		m_TextGrader = findViewById(R.id.text_grader);

		// Create an instance of Camera
		m_Camera = getCameraInstance();
		// Without a camera, for example while another app holds it, the screen closes at once.
		if(m_Camera == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Camera.Parameters parameters = m_Camera.getParameters();

		// Use the first supported picture size narrower than 800 pixels
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// The order of the camera's list decides the choice, so with sizes 1920, 640 and 320
		// listed in that order, 640 is used.
		Camera.Size size = null;
		for(Camera.Size pictureSize : sizes)
		{
			if (pictureSize.width < 800)
			{
				size = pictureSize;
				break;
			}
		}
		parameters.setJpegQuality(100);
		// Without such a size the camera keeps its own picture size.
		if(size != null)
			parameters.setPictureSize(size.width, size.height);
		m_Camera.setParameters(parameters);

		// Create our Preview view and set it as the content of our activity.
		m_Preview = new CameraPreview(this, m_Camera);
		m_LayoutFrame = findViewById(R.id.camera_preview);
		m_LayoutFrame.addView(m_Preview);


		m_ButtonCancel = findViewById(R.id.button_cancel);
		m_ButtonCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		m_ButtonCapture = findViewById(R.id.button_capture);
		m_ButtonCapture.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				try
				{
					Utils.log("Unregister sensor");
					// Stopping the sensors before the picture keeps m_Angle at the heading shown
					// when the button was pressed, and that is the value the picture callback
					// saves; failures are only logged.
					m_SensorManager.unregisterListener(m_SensorEventListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
					m_SensorManager.unregisterListener(m_SensorEventListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
				}
				catch(Exception ex)
				{
					Utils.log(ex.toString());
				}

				// In auto and macro modes the picture is taken from the autofocus callback once
				// focusing ends; in any other mode it is taken at once.
				if(m_Camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || 
					m_Camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO))
				{
					m_Camera.autoFocus(m_AutofocusCallback);
				}
				else
				{
					m_Camera.takePicture(null, null, m_Picture);
				}
			}

		});

		m_SensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		m_SensorEventListener = new SensorEventListener()
		{

			@Override
			public void onSensorChanged(SensorEvent event)
			{
				// Unreliable readings are dropped so they never enter the filtered vectors.
				if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
				{
					return;
				}

				switch(event.sensor.getType())
				{
					case Sensor.TYPE_ACCELEROMETER:
						// Both vectors start zero-filled, so the filter ramps up from zero; a
						// first reading of 9.8 gives 0.25 * 9.8 = 2.45.
						gravity = lowPass(event.values, gravity);
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						geomag = lowPass(event.values, geomag);
						break;

				}

				if(gravity != null && geomag != null)
				{
					// getRotationMatrix returns false when it cannot build a matrix from the two
					// vectors, as in free fall; the shown heading then stays unchanged.
					boolean success = SensorManager.getRotationMatrix(inR, null, gravity, geomag);

					if(success)
					{
						// Swapping the Y and Z axes measures the azimuth along the direction the
						// back of the device faces when it is held upright, as a camera is aimed,
						// rather than along its top edge.
						SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
						SensorManager.getOrientation(outR, orientVals);
						float azimuth = orientVals[0];

						azimuth *= rad2deg;

						// The azimuth lies between -180 and 180 degrees, so negatives are shifted
						// into 0 to 360 and then rounded to two decimals: -0.5 rad gives -28.65°,
						// then 331.35.
						float degrees = azimuth < 0 ? azimuth + 360 : azimuth;
						m_Angle = Math.round(degrees * 100) / 100f;

						m_TextGrader.setText("Nord " + m_Angle + "°");
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{

			}

		};

	}

	/**
	 * Filters in place and returns the output array; when output is null the input array itself is
	 * returned and later readings are filtered into it.
	 */
	private float[] lowPass(float[] input, float[] output)
	{
		if(output == null)
			return input;

		for(int i = 0; i < input.length; i++)
		{
			output[i] += ALPHA * (input[i] - output[i]);
		}
		return output;
	}


	private void showProgressDialog(String title, String message)
	{
		m_ProgressDialog = ProgressDialog.show(this, title, message);
	}

	/**
	 * Set display orientation. Portrait orientation (value = 90) is the default
	 */
	public void setCameraDisplayOrientation(Activity activity,
		int cameraId, android.hardware.Camera camera)
	{
		android.hardware.Camera.CameraInfo info =
			new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay()
			.getRotation();
		int degrees = 0;
		switch(rotation)
		{
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		// Back camera with sensor orientation 90 on an unrotated display gives (90 - 0 + 360) %
		// 360 = 90; a front camera at 270 on a display turned 90 gives (270 + 90) % 360 = 0,
		// mirrored to (360 - 0) % 360 = 0.
		int result;
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else
		{ // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}

		int width = 0;
		int height = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			activity.getWindowManager().getDefaultDisplay()
				.getSize(size);
			width = size.x;
			height = size.y;
		} else
		{
			height = activity.getWindowManager().getDefaultDisplay().getHeight();
			width = activity.getWindowManager().getDefaultDisplay().getWidth();
		}
		// Before HONEYCOMB_MR2 the computed value is replaced by one taken from the screen shape:
		// 0 when the screen is at least as wide as tall, otherwise 90.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			result = width >= height ? 0 : 90;
		}

		// Stored so the picture thread knows whether the saved image must be turned.
		m_CurrentDegree = result;
		Utils.log("Orientation is " + result);
		camera.setDisplayOrientation(result);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Read on each resume; m_Output is the path the picture is written to.
		m_Output = getIntent().getStringExtra("OUTPUT");
		m_AngleAttributeId = getIntent().getIntExtra("ATTR_ID", -1);
		Utils.log("Output is " + m_Output);

		setCameraDisplayOrientation(this, 0, m_Camera);

		// register this class as a listener for the orientation and
		// accelerometer sensors
		m_SensorManager.registerListener(m_SensorEventListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);
		m_SensorManager.registerListener(m_SensorEventListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
			SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			Utils.log("Unregister sensor");
			// unregister listener
			m_SensorManager.unregisterListener(m_SensorEventListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			m_SensorManager.unregisterListener(m_SensorEventListener, m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
		}
		catch(Exception ex)
		{
			Utils.log(ex.toString());
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Released when the screen closes, not when it pauses, as onResume and the capture go on
		// using the same camera after a pause.
		try
		{
			m_Camera.release(); // release the camera for other applications
		}
		catch(Exception ex)
		{
			Utils.log(ex.toString());
		}
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 */
	public static Camera getCameraInstance()
	{
		Camera c = null;
		try
		{
			c = Camera.open(); // attempt to get a Camera instance
		} catch(Exception e)
		{
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private Camera.PictureCallback m_Picture = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(final byte[] data, Camera camera)
		{
			// m_Angle here is the heading frozen when the capture button stopped the sensors.
			Utils.log("VINKEL " + m_Angle);
			showProgressDialog(getString(R.string.wait), "Gemmer billede...");
			// Decoding and file writing run on a worker thread; it reports back through m_Handler,
			// which was created on the main thread and so dismisses the dialog and finishes there.
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						File pictureFile = new File(m_Output);
						// At 90 degrees the JPEG bytes are decoded, turned 90 degrees clockwise
						// and written as PNG; any other orientation writes the camera's JPEG bytes
						// unchanged.
						if(m_CurrentDegree == 90)
						{
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
							Matrix matrix = new Matrix();
							matrix.postRotate(90);
							Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );

							try(FileOutputStream fos = new FileOutputStream(pictureFile))
							{
								rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							}
							bitmap.recycle();
							rotatedBitmap.recycle();
						}
						else
						{
							try(FileOutputStream fos = new FileOutputStream(pictureFile))
							{
								fos.write(data);
							}
						}
						
						Utils.log("---------------->" + m_AngleAttributeId);
						// The heading is stored as text under a key built from the attribute id,
						// e.g. id 7 gives "PICTURE_ANGLE_7" = "331.35"; commit blocks, which is
						// acceptable on this worker thread.
						m_Editor = m_Pref.edit(); 
						m_Editor.putString("PICTURE_ANGLE_" +m_AngleAttributeId, m_Angle + "");
						m_Editor.commit();
					}
					catch(Exception ex)
					{
						Utils.log(ex.getMessage());
						// A picture that was not saved finishes the activity with RESULT_CANCELED.
						m_Handler.sendEmptyMessage(1);
						return;
					}

					m_Handler.sendEmptyMessage(0);

				}
			};

			t.start();
		}
	};
	/**
	 * Message 0 means the picture and heading were saved, any other value a failure; either way
	 * the dialog is closed and the activity finishes.
	 */
	private Handler m_Handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(m_ProgressDialog != null)
			{
				m_ProgressDialog.dismiss();
				m_ProgressDialog = null;
			}

			setResult(msg.what == 0 ? RESULT_OK : RESULT_CANCELED);
			finish();
		}
	};

	final float pi = (float) Math.PI;
	final float rad2deg = 180.0f / pi;
	/**
	 * 16-element arrays hold 4x4 matrices, which both getRotationMatrix and remapCoordinateSystem
	 * accept as long as input and output are the same size.
	 */
	float[] inR = new float[16];
	float[] outR = new float[16];
	float[] I = new float[16];
	float[] gravity = new float[3];
	float[] geomag = new float[3];
	float[] orientVals = new float[3];
	float m_Angle = 0;


	/**
	 * The picture is taken whether or not focusing succeeded, so a failed focus never blocks
	 * capture.
	 */
	private Camera.AutoFocusCallback m_AutofocusCallback = new Camera.AutoFocusCallback()
	{

		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			Utils.log("FOCUS IS " + success);
			m_Camera.takePicture(null, null, m_Picture);
		}
	};
}
