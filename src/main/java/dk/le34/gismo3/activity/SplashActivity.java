/*
 * Startup screen that shows the installed version and then gates the launch. It shows a one-time
 * location dialog, checks runtime permissions on API 23 and higher, and then opens LogOnActivity.
 * onResume calls proceed each time the screen comes to the front. proceed shows the dialog until
 * the BACKGROUND_LOCATION_DIALOG preference is set. Accepting stores the flag and calls proceed
 * again; declining closes the screen. If any of the five checked permissions is missing, all
 * missing ones are requested in one call. onRequestPermissionsResult handles only denial, with a
 * toast and finish; it never calls runApplication itself.
 */
package dk.le34.gismo3.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.amitshekhar.DebugDB;

import dk.le34.gismo3.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity
{
	private TextView           m_TextVersion;
	private SharedPreferences  m_Pref;
	/**
	 * Request code that tags the permission request, so onRequestPermissionsResult can recognise
	 * its own result.
	 */
	private static final int   PERMISSION_CODE = 234;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
	    m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        m_TextVersion = findViewById(R.id.text_version);
        
        DebugDB.getAddressLog();
   
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
        // Shown if the package lookup below throws, because the exception is swallowed.
        String version = "Version 1.0 (1)";
        
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Example: versionName "2.3" and versionCode 45 give "Version 2.3 (45)".
            version = "Version " + packageInfo.versionName + " (" + packageInfo.versionCode + ")"; 
        }
        catch (Exception ex)
        {
        }
        
        m_TextVersion.setText(version);
        
        // Runs on every resume, so the dialog flag and the permissions are checked again each time
        // this screen returns to the front.
        proceed();
	}


	/**
	 * Shows the location dialog once, then checks permissions and starts the application.
	 */
	private void proceed()
	{
		// Stays false in the dialog branch, so runApplication is not reached while the dialog is
		// pending.
		boolean canRun = false;
		boolean dialogHasBeenShown = m_Pref.getBoolean("BACKGROUND_LOCATION_DIALOG", false);
		if (!dialogHasBeenShown)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.location_dialog_title));
	        builder.setMessage(getString(R.string.location_dialog_message));
	        builder.setPositiveButton(getString(R.string.location_dialog_positive_button), new DialogInterface.OnClickListener() 
	        {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                	SharedPreferences.Editor editor = m_Pref.edit();
	                	editor.putBoolean("BACKGROUND_LOCATION_DIALOG", true);
	                	editor.commit();

	                	// Called after the flag is committed, so this call takes the permission
	                	// branch instead of showing the dialog again.
	                	proceed();
	                	dialog.dismiss();
	                }
	        });
	        builder.setNegativeButton(getString(R.string.location_dialog_negative_button), new DialogInterface.OnClickListener() 
	        {
        	@Override
            public void onClick(DialogInterface dialog, int which) 
            {
            	finish();
            }
	        });
	        AlertDialog dialog = builder.create();
	        // A non-cancelable dialog cannot be closed with back or by tapping outside it; the
	        // user has to pick one of the two buttons.
	        dialog.setCancelable(false);
	        dialog.show();                        
		}
		else
		{
			// Below API 23, permissions are granted at install time, so no runtime check is made
			// and canRun is set directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		    {
				// run only if every permission is granted
				canRun = true;
				// Collects only the missing permissions. Example: if only CAMERA and RECORD_AUDIO
				// are missing, the request lists exactly those two, and canRun ends false.
				List<String> permissions = new ArrayList<String>();
				if (!isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION))
				{
					permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
					canRun = false;
				}
				
				if (!isPermissionGranted(Manifest.permission.CAMERA))
				{
					permissions.add(Manifest.permission.CAMERA);
					canRun = false;
				}
				
				if (!isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					canRun = false;
				}
				
				if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
					canRun = false;
				}
				
				if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO))
				{
					permissions.add(Manifest.permission.RECORD_AUDIO);
					canRun = false;
				}

				
				
				// When all five are already granted, nothing is requested and runApplication runs
				// at once.
				if (!canRun)
					requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_CODE);	
		    }
			else
				canRun = true;		

			if (canRun)
				runApplication();
		}
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// ok starts true, so an empty grantResults array causes no toast and no finish.
		boolean ok = true;
		if (requestCode == PERMISSION_CODE)
		{
			// One denied permission is enough to stop the app, so the loop stops at the first
			// denial.
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					ok = false;
					break;
				}
			}
			
			if (!ok)
			{
				// toast app needs permissions
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						Toast.makeText(getApplicationContext(), getString(R.string.permission_not_accepted), Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		}
		
		// The superclass is called for every request code, including codes this method does not
		// handle.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * Opens the log on screen, after a short delay when no token is stored.
	 */
	private void runApplication()
	{
		// The stored token only selects between a delayed and an immediate start; both branches
		// open LogOnActivity.
		String token = m_Pref.getString("TOKEN", "");
        if (token.equals(""))
        {
            // With no token stored, the splash stays on screen for 2000 ms before log on opens.
            // The wait runs on a background thread so the UI is not blocked.
            new Thread()
            {
                 public void run()
                 {
                        try
                        {
                             sleep(2000);
                             // An earlier run of this thread, or a screen already closed or
                             // recreated, does not open log on again.
                             if (isFinishing() || isDestroyed())
                                 return;
                             Intent intent = new Intent(getBaseContext(), LogOnActivity.class);
                             startActivity(intent);
                             finish();
                        }
                        catch (InterruptedException e)
                        {
                        }
                  };
             }.start();
        }
        else
        {
        	// With a token already stored, log on opens at once and the splash is closed.
        	startActivity(new Intent(getBaseContext(), LogOnActivity.class));
			finish();
        }
	}


	/**
	 * 
	 * @param permission the permission to check
	 * @return true if the permission is granted
	 */
	private boolean isPermissionGranted(String permission)
	{
		// ContextCompat handles the check on every API level; this method returns true only for
		// PERMISSION_GRANTED.
		return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED ? true : false; 
	}
	
}
