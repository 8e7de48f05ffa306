/*
 * Information screen that lists version, install time, user, upload state and buffer counts, and
 * refreshes them every 10 seconds while it is in front. It also has buttons to close, reset all
 * data and dump the data to storage. Reset and dump are done by Gismo3Service, started with an
 * intent category. Their results return as broadcasts to m_Receiver, which is registered in
 * onResume and removed in onPause together with the timer. The timer thread must not touch views,
 * so it sends an empty message to m_Handler, which runs loadInfo on the main thread. A progress
 * dialog is shown before each service start and is dismissed when any of the four result
 * broadcasts arrives.
 */
package dk.le34.gismo3.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.Gismo3Service;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VersionActivity extends BaseActivity
{
    private ListView               m_ListView;
    private ArrayAdapter<String>   m_Adapter;
    /**
     * Backing list shown directly by m_Adapter. loadInfo changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<String>      m_Items;
    private GismoHeaderView        m_Header;
    private Button                 m_ButtonLuk;
    private Button                 m_ButtonReset;
    private Button                 m_ButtonDump;
    /**
     * A new timer is created in each onResume and cancelled in onPause, so at most one refresh
     * timer runs while the screen is in front.
     */
    private Timer                  m_Timer;
    private SharedPreferences      m_Pref;
    private SharedPreferences.Editor m_Editor;
    /**
     * Recipient placed in EXTRA_EMAIL of the share intent and formatted into the chooser title.
     */
    private static final String SUPPORT_EMAIL = "support@mapping-app.example";
    /**
     * Holds the last progress dialog shown; the receiver dismisses it when a result arrives.
     */
    private ProgressDialog               m_Progress;
    
    /**
     * A Handler made without a Looper binds to the thread that creates the activity, which is the
     * main thread. So loadInfo, and the view updates it makes, run there even when the message
     * comes from the timer thread.
     */
    private Handler                 m_Handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            loadInfo();
        }
    };
    

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version);
        
        m_Items = new ArrayList<String>();
        // Each row uses the menu_item layout, with the text placed in its text_menu_text view.
        m_Adapter = new ArrayAdapter<String>(this, R.layout.menu_item, R.id.text_menu_text, m_Items);
        m_ListView = findViewById(R.id.list_version);
        m_ListView.setAdapter(m_Adapter);
        
        m_Header = findViewById(R.id.layout_header);
        m_ButtonLuk = findViewById(R.id.button_luk);
        m_ButtonDump = findViewById(R.id.button_dump);
        m_ButtonReset = findViewById(R.id.button_reset);
        
        m_Pref = PreferenceManager.getDefaultSharedPreferences(this);
        m_Header.installAsActionBar(this);
        
        
        m_ButtonReset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
                {
                    makeDialog();
                }
            });
        
        m_ButtonLuk.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
                {
                    finish();
                }
            });
        
        m_ButtonDump.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
                {
                // The progress dialog stays up until the service broadcasts SAVE_DATA_OK or
                // SAVE_DATA_FAILED.
                showProgressDialog(getString(R.string.wait), getString(R.string.save_data_on_SD));
                Intent intent = new Intent(getBaseContext(), Gismo3Service.class);
                intent.addCategory("dk.le34.gismo.SAVE_DATA");
                startService(intent);
                }
            });
        
        // Fills the list at once; the timer's first refresh comes only 10 seconds after onResume.
        loadInfo();
    
    }
    
    
    /**
     * Fills the list with version, user and buffer information.
     */
    private void loadInfo()
    {
        // Each call makes a new DataAccess for its buffer counts.
        DataAccess dataAccess = new DataAccess(this.getBaseContext());
        m_Items.clear();
        // Shown unchanged if the package lookup throws, because the exception is swallowed.
        String version = getString(R.string.error_to_find_version);
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = packageInfo.versionName + " ("
                    + packageInfo.versionCode + ")";
        }
        catch (Exception ex)
        {
        }
        
        // Stays "unknown" if the application info lookup throws or returns null.
        String installed = getString(R.string.unknown);
        try
        {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), 0);
            if (ai != null)
            {
                String appFile = ai.sourceDir;
                File file = new File(appFile);
                Date d = new Date(file.lastModified());
                // The install time is taken from the last-modified time of the installed package
                // file, formatted in the device's default time zone.
                installed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(d);
            }
            // Everything from here sits in one try block. If any lookup throws, the remaining
            // items are skipped and the catch notifies the adapter of the items so far.
            m_Header.setHeaderText("GISMO3 " + version);
            
            m_Items.add(getString(R.string.version) + " " + version);
            m_Items.add(getString(R.string.user) + " "
                    + m_Pref.getString("EMAIL", getString(R.string.unknown)));
            m_Items.add(getString(R.string.installed) + " " + installed);
            // The yes and no labels reuse the two answer strings of the registration delete
            // confirmation.
            m_Items.add(getString(R.string.upload_now)
                    + " "
                    + (GlobalState.getAppConfiguration().IsUploading ? getString(R.string.registration_delete_confirmation_positive)
                            : getString(R.string.registration_delete_confirmation_negative)));
            // The boolean selects the count: false gives the points ready for upload, and true
            // (used below) gives the points in history.
            m_Items.add(getString(R.string.ready_for_upload)
                    + " "
                    + dataAccess
                            .getNumberOfGeoPointsInBuffer(
                                    false,
                                    GlobalState.getAppConfiguration().CurrentAppConfiguration.Id));
            m_Items.add(getString(R.string.attribute_ready_for_upload)
                    + " "
                    + dataAccess.getNumberOfAttributesInBuffer(false,
                            GlobalState.getAppConfiguration().CurrentAppConfiguration.Id));
            
            m_Items.add(getString(R.string.point_in_history)
                    + " "
                    + dataAccess
                            .getNumberOfGeoPointsInBuffer(
                                    true,
                                    GlobalState.getAppConfiguration().CurrentAppConfiguration.Id));
            m_Items.add(getString(R.string.configuration)
                    + " "
                    + GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
            m_Items.add(getString(R.string.configuration_id)
                    + " "
                    + GlobalState.getAppConfiguration().CurrentAppConfiguration.Id);
            // Shown as yes only when Precision is exactly 1; any other value is shown as no.
            m_Items.add(getString(R.string.allow_manual_pos)
                    + " "
                    + ((GlobalState.getAppConfiguration().CurrentAppConfiguration.Precision == 1) ? getString(R.string.registration_delete_confirmation_positive)
                            : getString(R.string.registration_delete_confirmation_negative)));
            
            m_Items.add( getString(R.string.features) + " " + GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features.size());
            
            m_Adapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            // Shows the rows added before the failure, so the list is never left without a
            // refresh.
            m_Adapter.notifyDataSetChanged();
        }
    }
    
    private void showProgressDialog( String title, String message )
    {
        // Creates and shows the dialog in one call; a second call replaces the stored reference.
        m_Progress = ProgressDialog.show( this, title, message );
    }   
    
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // listen to changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("dk.le34.gismo.RESET_OK");
        filter.addAction("dk.le34.gismo.RESET_FAILED");
        filter.addAction("dk.le34.gismo.SAVE_DATA_FAILED");
        filter.addAction("dk.le34.gismo.SAVE_DATA_OK");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(m_Receiver, filter, RECEIVER_NOT_EXPORTED);
        
        m_Timer = new Timer("UPLOAD_TIMER");
        // The first run comes after 10000 ms, then one every 10000 ms until onPause cancels the
        // timer.
        m_Timer.scheduleAtFixedRate(new TimerTask()
        {
            
            public void run()
            {
                // Only signals the main thread; the message content is not read by handleMessage.
                m_Handler.sendEmptyMessage(0);
            }
        }, 10000, 10000);
    }
    
    
    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // Each cleanup step has its own try, so a failure in one does not skip the other.
            m_Timer.cancel();
            m_Timer = null;
        }
        catch (Exception ex)
        {
        }
        
        try
        {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // swallowed here.
            unregisterReceiver(m_Receiver);
        }
        catch (Exception ex)
        {
        }
    }
    
    
    
    /**
     * Handles the results of reset and data dump from the service.
     */
    private BroadcastReceiver   m_Receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dismisses the progress dialog for any broadcast, before the action is checked.
            if (m_Progress != null)
                m_Progress.dismiss();
            if ( intent.getAction().equals( "dk.le34.gismo.RESET_OK" ))
            {
                showToast( getString(R.string.data_reset));
                // finishAffinity closes this activity and the ones below it in the task. NEW_TASK
                // together with CLEAR_TASK then starts log on as the root of a new task, so back
                // does not return to the old screens.
                ActivityCompat.finishAffinity( VersionActivity.this );
                // restart program (back to login)
                Intent logOnIntent = new Intent(getBaseContext(), LogOnActivity.class);
                logOnIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity(logOnIntent);
            }
            else if(intent.getAction().equals( "dk.le34.gismo.RESET_FAILED"))
            {
                showToast(getString(R.string.data_reset_error));
            }
            else if(intent.getAction().equals( "dk.le34.gismo.SAVE_DATA_FAILED"))
            {
                // If the service sent no ERROR extra, exc is null and the toast shows the text
                // "null" on the second line.
                String exc = intent.getStringExtra( "ERROR" );
                showToast(getString(R.string.data_store_error)+"\n"+exc);
            }
            else if (intent.getAction().equals("dk.le34.gismo.SAVE_DATA_OK")){
                try{
                    showToast(getString(R.string.data_store_success));
                    // Without dump_file_path, new File throws. The catch then shows the error, and
                    // no chooser is shown.
                    String filePath = intent.getStringExtra("dump_file_path");
                    File fileDB = new File(filePath);

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    // The subject is filled with the current date and time in the device's default
                    // format.
                    String subject = getString(R.string.dump_email_subject, DateFormat.getDateTimeInstance().format(new Date()));
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SUPPORT_EMAIL});
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
                    // getUriForFile needs a FileProvider declared with the authority packageName +
                    // ".provider" whose paths cover this file. If none matches, it throws, and the
                    // catch below shows the error.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(VersionActivity.this, getPackageName() + ".provider", fileDB));
                    // Lets the app picked in the chooser read the content URI of the dump file.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    String title       = getString(R.string.send_to_dialog_title,SUPPORT_EMAIL);
                    Intent chooser     = Intent.createChooser(sharingIntent, title);

                    startActivity(chooser);
                }
                catch (Exception ex) {
                    // Any failure while building or starting the share intent is shown as the
                    // exception text.
                    showToast(ex.toString());
                }
            }
        }
    };
    
    /**
     * 
     * @param msg the text to show
     */
    private void showToast(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Asks the user to confirm resetting the data.
     */
    private void makeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Uses the delete-point validation text as the confirmation question.
        String message = getString(R.string.delete_point_validation);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.registration_delete_confirmation_positive),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // confirmed: reset data
                        dialog.dismiss();
                        // The progress dialog stays up until the service broadcasts RESET_OK or
                        // RESET_FAILED.
                        showProgressDialog(getString(R.string.wait), "Nulstiller data");
                        Intent intent = new Intent(getBaseContext(), Gismo3Service.class);
                        intent.addCategory("dk.le34.gismo.RESET");
                        startService(intent);
                    }
                });
        
        builder.setNegativeButton(getString(R.string.registration_delete_confirmation_negative),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Declining only closes the dialog; nothing is reset.
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
