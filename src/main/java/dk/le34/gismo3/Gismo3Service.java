/*
 * Runs the app's background jobs as an Android started service: each start intent names a job by
 * category, onStartCommand dispatches it, and every job runs on its own new thread registered in
 * the application's GlobalState, with most jobs reporting their outcome as broadcasts with
 * dk.le34.gismo.* actions. Log on, password reset, local reset and data export call WebAccess and
 * DataAccess once. Sync has two steps: markForSync asks the server for a meta id per data
 * dictionary and marks local rows, then tryUpload sends the marked rows in chunks, both under the
 * shared GlobalState.LockUpload monitor. Upload retries and the redraw poll keep themselves going
 * by arming AlarmManager alarms that restart this service with the same category. getFeature
 * parses a GML response into WFSTRegistration objects and reads the configuration that
 * loadDataDictionary sets.
 */
package dk.le34.gismo3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import dk.evbefen.openlayers3.model.OLPoint;
import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.MapHelper;
import dk.le34.gismo3.data.RedrawInfo;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.data.UploadInfo;
import dk.le34.gismo3.data.UploadStatusInfo;
import dk.le34.gismo3.data.WFSTRegistration;
import dk.le34.gismo3.network.WebAccess;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.DeviceUtils;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Background service that runs log on, upload, feature lookup and redraw jobs on worker threads
public class Gismo3Service extends Service
{

    /**
     * Editor taken again from m_Pref at the start of each job that writes preferences (logOn,
     * reset); its changes reach storage only at that job's commit call.
     */
    private SharedPreferences.Editor  m_Editor;
    /**
     * Default shared preferences, loaded in onCreate; job threads read TOKEN, EMAIL,
     * DATA_DICTIONARY_ID and LOGNING_GROUP_ID from it, so onCreate has to have run before any job
     * starts, which the service lifecycle gives.
     */
    private SharedPreferences         m_Pref;

    /**
     * Last alarm armed by updateCheckRedraw to re-send UPDATE_CHECK_REDRAW, kept so
     * dontCheckRedraw can cancel it. Both alarm fields use request code 999, but their intents
     * differ in category and PendingIntent matching compares categories, so the two alarms do not
     * replace each other.
     */
    private PendingIntent m_PendingIntentRedraw;
    /**
     * Last alarm armed by tryUpload to re-send TRY_UPLOAD; each rescheduling cancels it first so
     * this instance keeps only one retry pending.
     */
    private PendingIntent m_PendingIntentUpload;

    /**
     * The application object, cast in onCreate; every job thread is appended to its
     * allRunningThread list right after start.
     */
    private GlobalState   globalState;

    /**
     * Extra key under which SAVE_DATA_OK carries the absolute path of the zip built by saveData.
     */
    public static final String EXTRA_KEY_DUMP_FILE_ABSOLUTE_PATH = "dump_file_path";

    /**
     * Suffix that marks a geometry element getFeature must skip; it is matched with endsWith on
     * the full tag name, so any namespace prefix in front of it does not matter.
     */
    private static final String NA_GEOM_TAG = "na_geom";
    /**
     * Application name sent with the credentials when logOn requests a token.
     */
    public static final String APP_NAME = "Gismo3";

    // Each start request carries a category that selects the job to run
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Logs every category first; the dispatch below expects the intent to carry a non-null
        // category set, as the alarm intents this service builds for itself do.
        for (String category : intent.getCategories())
        {
            Utils.log("Service modtog " + category);
        }

        // Categories are tested in this fixed order and only the first match runs, so an intent
        // carrying several job categories triggers just one job, and an intent with no known
        // category runs no job at all.
        if (intent.getCategories().contains("dk.le34.gismo.LOG_ON"))
        {
            logOn(intent);
        }
        else if (intent.getCategories().contains("dk.le34.gismo.FORGOT_PASSWORD"))
        {
            forgotPassword(intent);
        }
        else if (intent.getCategories().contains("dk.le34.gismo.MARK_FOR_SYNC"))
        {
            markForSync();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.TRY_UPLOAD"))
        {
            tryUpload();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.RESET"))
        {
            reset();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.SAVE_DATA"))
        {
            saveData();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.GET_FEATURE"))
        {
            getFeature(intent);
        }
        else if (intent.getCategories().contains("dk.le34.gismo.CHECK_REDRAW"))
        {
            checkRedraw();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.DONT_CHECK_REDRAW"))
        {
            dontCheckRedraw();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.UPDATE_CHECK_REDRAW"))
        {
            updateCheckRedraw();
        }
        else if (intent.getCategories().contains("dk.le34.gismo.DOWNLOAD_IMAGE"))
        {
            downloadImage(intent);
        }
        else if (intent.getCategories().contains("dk.le34.gismo.LOAD_DATA_DICTIONARY"))
        {
            loadDataDictionary(intent);
        }

        // START_NOT_STICKY: if the process is killed, Android does not recreate the service until
        // a new start intent arrives; the upload and redraw loops get that from their own alarms.
        return START_NOT_STICKY;
    }

    /**
     * Runs once per service instance before any onStartCommand, so the preference handle and
     * GlobalState are ready for the job threads; the application class has to be GlobalState or
     * the cast throws.
     */
    @Override
    public void onCreate()
    {
        Utils.log("Starter Gismo3 service");
        m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        globalState = (GlobalState) getApplicationContext();

    }

    /**
     * Only logs; nothing here interrupts threads already started, so they keep running after the
     * service stops.
     */
    @Override
    public void onDestroy()
    {
        Utils.log("Stopper Gismo3 Service");

    }

    /**
     * Exchanges the EMAIL and PASSWORD extras for a token, replaces the locally stored app
     * configurations of that email with the server's list, and stores credentials, token and
     * REMEMBER in preferences. Progress goes out as LOG_ON_INFO broadcasts; the result is
     * LOG_ON_OK, or LOG_ON_FAILED with STATUS_KODE and STATUS_TEKST.
     */
    private void logOn(final Intent intent)
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {

                    WebAccess webAccess = new WebAccess();
                    String email = intent.getStringExtra("EMAIL");
                    String password = intent.getStringExtra("PASSWORD");
                    boolean remember = intent.getBooleanExtra("REMEMBER", false);
                    String appInfo = DeviceUtils.getAppVersionTextRepresentation();
                    // Edits are staged here but committed only after every configuration is
                    // stored, so a failure in the token or configuration calls leaves the
                    // previously stored TOKEN and EMAIL in preferences.
                    m_Editor = m_Pref.edit();

                    // Returnerer en token
                    String token = webAccess.getToken(email, password, appInfo, APP_NAME);
                    Utils.log("GEMMER TOKEN");
                    m_Editor.putString("EMAIL", email);
                    m_Editor.putString("PASSWORD", password);
                    m_Editor.putString("TOKEN", token);
                    // IS_RUNNING is cleared on every successful log on; reset clears it as well.
                    m_Editor.remove("IS_RUNNING");
                    m_Editor.putBoolean("REMEMBER", remember);

                    sendLogOnInfo(getString(R.string.loading_config));
                    // Henter configurationen fra serveren
                    ArrayList<AppConfig> configs = webAccess.getAppConfigurations(token);

                    DataAccess da = new DataAccess(getBaseContext());

                    // Local configurations of this email are cleared before the loop, so
                    // afterwards the stored set equals the server's list; an empty list from the
                    // server leaves none.
                    da.clearAppConfigurations(email);

                    for (AppConfig appconfig : configs)
                    {
                        // Each configuration's user guide URL is kept under the key GISMO followed
                        // by its id, e.g. id 7 gives the key GISMO7.
                        m_Editor.putString("GISMO" + appconfig.Id, appconfig.DataDictionary.UserGuideURL);

                        da.addAppConfiguration(appconfig, email);

                        sendLogOnInfo(getString(R.string.text_loading) + "\n" + appconfig.Name);

                    }

                    m_Editor.commit();

                    Intent ok = new Intent("dk.le34.gismo.LOG_ON_OK");

                    sendBroadcast(ok);

                }
                catch (Exception ex)
                {
                    Intent fail = new Intent("dk.le34.gismo.LOG_ON_FAILED");
                    // A LogOnException supplies its own status code; any other exception is
                    // reported with the fixed code 9999, so receivers always find STATUS_KODE.
                    if (ex instanceof LogOnException)
                    {
                        LogOnException logOnException = (LogOnException) ex;
                        fail.putExtra("STATUS_KODE", logOnException.getStatusKode());
                    }
                    else
                    {
                        fail.putExtra("STATUS_KODE", 9999);
                    }
                    fail.putExtra("STATUS_TEKST", ex.getMessage());

                    sendBroadcast(fail);
                }
            }
        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Sends one LOG_ON_INFO broadcast with the text under INFO; logOn calls it once before loading
     * configurations and once per configuration name.
     */
    private void sendLogOnInfo(String info)
    {
        Intent intent = new Intent("dk.le34.gismo.LOG_ON_INFO");
        intent.putExtra("INFO", info);

        sendBroadcast(intent);
    }

    /**
     * Asks the server to handle a forgotten password for the EMAIL extra and answers
     * FORGOT_PASSWORD_OK, or FORGOT_PASSWORD_FAILED carrying the same STATUS_KODE and STATUS_TEKST
     * extras as a failed log on.
     */
    private void forgotPassword(final Intent intent)
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {

                    WebAccess webAccess = new WebAccess();
                    String email = intent.getStringExtra("EMAIL");

                    webAccess.forgotPassword(email);

                    Intent ok = new Intent("dk.le34.gismo.FORGOT_PASSWORD_OK");
                    sendBroadcast(ok);

                }
                catch (Exception ex)
                {
                    Utils.log("logOn() " + ex.toString());

                    Intent fail = new Intent("dk.le34.gismo.FORGOT_PASSWORD_FAILED");
                    if (ex instanceof LogOnException)
                    {
                        LogOnException logOnException = (LogOnException) ex;
                        fail.putExtra("STATUS_KODE", logOnException.getStatusKode());
                    }
                    else
                    {
                        fail.putExtra("STATUS_KODE", 9999);
                    }
                    fail.putExtra("STATUS_TEKST", ex.getMessage());
                    sendBroadcast(fail);
                }
            }
        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * First step of a sync. Under GlobalState.LockUpload it gathers the plain and WFS-T data
     * dictionaries with data to upload, obtains a fresh meta id from the server for each, tags the
     * local rows with it via markForUpload, and then starts tryUpload. Without a usable network it
     * broadcasts MARK_FOR_SYNC_FAILED; any exception is reported as TRY_UPLOAD_FAILED.
     */
    private void markForSync()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                // Holding LockUpload keeps marking and uploading from overlapping; tryUpload below
                // starts a new thread that waits on this same lock, so the upload only begins
                // after this block exits.
                synchronized (GlobalState.LockUpload)
                {
                    try
                    {
                        // isNetworkOk needs an active network that isConnectionFast accepts, e.g.
                        // WiFi passes and EDGE does not.
                        if (isNetworkOk())
                        {
                            // Vi prøver at sende dataene
                            DataAccess da = new DataAccess(getBaseContext());
                            ArrayList<UploadInfo> uploadInfos = da.getDataDictionariesToUpload(false);
                            // The WFS-T list is appended to the plain list so one loop handles
                            // both; each UploadInfo carries its own IsWFST flag into
                            // markForUpload.
                            ArrayList<UploadInfo> uploadInfosWFST = da.getDataDictionariesToUpload(true);
                            if (uploadInfosWFST != null)
                            {
                                for (UploadInfo uploadInfo : uploadInfosWFST)
                                {
                                    uploadInfos.add(uploadInfo);
                                }
                            }

                            // Meta ids der allerede er markeret til upload
                            ArrayList<Integer> metaToClear = da.getMetaDataIdsForUpload();

                            // Three outcomes: new uploads are marked and then sent; nothing new
                            // but meta ids still marked from an earlier run, which are sent
                            // without asking for new ids; or nothing at all, answered with
                            // NO_DATA_TO_SYNC.
                            if (uploadInfos != null && uploadInfos.size() > 0)
                            {
                                for (UploadInfo uploadInfo : uploadInfos)
                                {

                                    WebAccess webAccess = new WebAccess();
                                    PackageManager m = getPackageManager();
                                    PackageInfo packageInfo = m.getPackageInfo(getPackageName(), 0);

                                    String manufacturer = Build.MANUFACTURER;
                                    String model = Build.MODEL;
                                    String os = "Android " + Build.VERSION.RELEASE;
                                    // The version sent to the server is the integer versionCode,
                                    // not the version name.
                                    String gismo3Version = Integer.toString(packageInfo.versionCode);

                                    // Sends the device info to the server and returns a new meta value
                                    int metaDataId = webAccess.getNewUploadIdViaMeta(uploadInfo.Token, uploadInfo.DataDictionaryId,
                                            manufacturer, model, os, gismo3Version);
                                    Utils.log("GOT NEW META_DATA_ID " + metaDataId);

                                    // Check om der er en logning igang og i så fald skal vi ignorere gruppen i databasen
                                    String ignoreGroup = "";
                                    // FlagLogning picks the group handed to markForUpload as the
                                    // one to ignore: the stored LOGNING_GROUP_ID (empty if unset)
                                    // while logging runs, otherwise the empty string.
                                    if (GlobalState.getAppConfiguration().FlagLogning)
                                    {
                                        // Vi har en igang værende logning
                                        ignoreGroup = m_Pref.getString("LOGNING_GROUP_ID", "");
                                        Utils.log("Logning er igang ignorer gruppen " + ignoreGroup);
                                    }
                                    else
                                    {
                                        Utils.log("Logning er ikke igang ignorer ingen");
                                    }

                                    // Every dictionary gets its own meta id, so rows from two
                                    // dictionaries are later uploaded by tryUpload under separate
                                    // meta ids.
                                    da.markForUpload(uploadInfo.DataDictionaryId, uploadInfo.Token, metaDataId, ignoreGroup, uploadInfo.IsWFST);

                                }

                                tryUpload();
                            }
                            else if (metaToClear.size() > 0)
                            {
                                tryUpload();
                            }
                            else
                            {
                                Intent intent = new Intent("dk.le34.gismo.NO_DATA_TO_SYNC");
                                Gismo3Service.this.sendBroadcast(intent);
                            }
                        }
                        else
                        {
                            Intent intent = new Intent("dk.le34.gismo.MARK_FOR_SYNC_FAILED");
                            sendBroadcast(intent);
                        }
                    }
                    catch (Exception ex)
                    {
                        Utils.log("markForSync() " + ex.toString());
                        // Failures here are reported with the upload failure action, not
                        // MARK_FOR_SYNC_FAILED, which only signals a missing or slow network.
                        Intent intent = new Intent("dk.le34.gismo.TRY_UPLOAD_FAILED");
                        sendBroadcast(intent);
                    }

                }
            }

        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Deletes all local geo points and attribute values and the configurations of the stored
     * EMAIL, then clears IS_RUNNING, sets DATA_DICTIONARY_ID to 0 and TOKEN to an empty string
     * while leaving EMAIL in place; answers RESET_OK or RESET_FAILED.
     */
    private void reset()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {

                    DataAccess da = new DataAccess(getBaseContext());
                    da.deleteGeoPointsAndAttributes();
                    // EMAIL is read before anything changes; an empty string is passed when no
                    // user is stored.
                    da.deleteConfigurations(m_Pref.getString("EMAIL", ""));

                    m_Editor = m_Pref.edit();
                    m_Editor.remove("IS_RUNNING");
                    m_Editor.putInt("DATA_DICTIONARY_ID", 0);
                    m_Editor.putString("TOKEN", "");

                    m_Editor.commit();


                    Intent intent = new Intent("dk.le34.gismo.RESET_OK");
                    sendBroadcast(intent);

                }
                catch (Exception ex)
                {
                    Intent intent = new Intent("dk.le34.gismo.RESET_FAILED");
                    sendBroadcast(intent);
                }
            }

        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Builds a support archive: the le34.db database file, the app's shared preference files,
     * dumps of the geo_point and attribute_value tables and the stored image files are zipped by
     * DataAccess into data.zip, whose absolute path goes out with SAVE_DATA_OK. Any failure
     * broadcasts SAVE_DATA_FAILED with the exception message under ERROR and is passed to
     * CrashlyticsUtils.logE.
     */
    private void saveData()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                String dumpFilePath;

                try
                {

                    List<String> filesToZipFiles = new ArrayList<>();

                    DataAccess dataAccess = new DataAccess(getBaseContext());

                    filesToZipFiles.add(getDatabasePath("le34.db").getAbsolutePath());

                    // Shared preference files
                    PackageManager m = getPackageManager();
                    PackageInfo p = m.getPackageInfo(getPackageName(), 0);
                    // Preference files live in the shared_prefs folder under the app's data
                    // directory; the folder is listed directly because SharedPreferences gives no
                    // file paths.
                    File dir = new File(p.applicationInfo.dataDir + File.separator + "shared_prefs");

                    if (dir.exists())
                    {
                        for (File sharedPreferenceFile : dir.listFiles())
                        {
                            String fileName = sharedPreferenceFile.getAbsolutePath();
                            // Skip the crashlytics and fabric preference files
                            if (!fileName.contains("crashlytics") &&
                                    !fileName.contains("fabric"))
                            {
                                // The filter tests the whole absolute path, so any file whose path
                                // contains crashlytics or fabric anywhere is left out.
                                filesToZipFiles.add(sharedPreferenceFile.getAbsolutePath());
                            }
                        }
                    }

                    // Table dumps
                    String dumpFile = dataAccess.dumpTable("geo_point");
                    // dumpTable returns the path of the dump file it wrote, which is then zipped
                    // like any other file.
                    filesToZipFiles.add(dumpFile);
                    dumpFile = dataAccess.dumpTable("attribute_value");
                    filesToZipFiles.add(dumpFile);

                    // Add images
                    File[] files = dataAccess.getImagesFiles();
                    for (File file : files)
                    {
                        filesToZipFiles.add(file.getAbsolutePath());
                    }

                    String zippedFileName = "data.zip";

                    // zipFiles receives the absolute paths gathered above and returns the
                    // archive's path for the broadcast.
                    dumpFilePath = dataAccess.zipFiles(zippedFileName, filesToZipFiles);

                    Intent intent = new Intent("dk.le34.gismo.SAVE_DATA_OK");
                    intent.putExtra(EXTRA_KEY_DUMP_FILE_ABSOLUTE_PATH,dumpFilePath);
                    sendBroadcast(intent);

                }
                catch (Exception ex)
                {
                    String errorMessage = ex.getMessage();
                    Intent intent = new Intent("dk.le34.gismo.SAVE_DATA_FAILED");
                    intent.putExtra("ERROR", errorMessage);
                    sendBroadcast(intent);

                    CrashlyticsUtils.logE(ex);
                }
            }

        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Second step of a sync, run under GlobalState.LockUpload. With a fast enough network it walks
     * every meta id that markForSync marked, sends that meta id's geo points and attribute values,
     * records which rows the server confirmed, finishes the upload on the server once nothing is
     * left, and then arms a TRY_UPLOAD alarm 20 seconds ahead. With nothing marked it cancels that
     * alarm and stops the service unless logging runs; without a usable network it retries in 60
     * seconds.
     */
    private void tryUpload()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                synchronized (GlobalState.LockUpload)
                {

                    boolean isOK = true;

                    // Same test as isNetworkOk, done inline: a missing active network or a slow
                    // mobile subtype leads to the retry branch at the end.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    if (activeNetwork != null)
                    {
                        isOK = isConnectionFast(activeNetwork.getType(), activeNetwork.getSubtype());
                    }
                    else
                    {
                        isOK = false;
                    }

                    if (isOK)
                    {
                        // Vi har forbindelse og kan forsøge
                        DataAccess da = new DataAccess(getBaseContext());
                        WebAccess webAccess = new WebAccess();

                        // Vi finder alle de meta ids som der skal gøres noget med
                        ArrayList<Integer> metaDataIdsForUpload = da.getMetaDataIdsForUpload();

                        if (metaDataIdsForUpload.size() > 0)
                        {
                            // Menu mode
                            GlobalState.getAppConfiguration().IsUploading = true;
                            // UPLOAD_INFO carries no extras; it is sent once after IsUploading is
                            // set and again after it is cleared below.
                            Intent uploadInfoIntent = new Intent("dk.le34.gismo.UPLOAD_INFO");
                            sendBroadcast(uploadInfoIntent);

                            for (Integer metaId : metaDataIdsForUpload)
                            {

                                // Rows are fetched per meta id, so each pass sends only the data
                                // markForUpload tagged with that id.
                                RuteGeoPoint[] geoPoints = da.getGeoPointsReadyForUpload(metaId);
                                AttributeValue[] attributeValues = da.getAttributeValuesReadyForUpload(metaId);

                                // Alle er fra samme token
                                String token;
                                boolean isWFST;
                                // Token and mode are taken from the first geo point, or from the
                                // first attribute value when the meta id has no points; a
                                // non-empty WFSTAction selects the WFS-T calls for every post
                                // below.
                                if (geoPoints.length > 0)
                                {
                                    token = geoPoints[0].Token;
                                    isWFST = geoPoints[0].WFSTAction.equals("") ? false : true;
                                }
                                else
                                {
                                    token = attributeValues[0].Token;
                                    isWFST = attributeValues[0].WFSTAction.equals("") ? false : true;
                                }

                                // Collects the ids the server reports as stored across all chunks;
                                // when a later chunk fails, the ids from earlier chunks are still
                                // applied below.
                                ArrayList<Integer> uploadedData = new ArrayList<>();

                                /**
                                 * *******************
                                 * LES POINT DATA
                                 */
                                try
                                {
                                    // Læs fra PunktListen og upload i bidder på 100
                                    int total = geoPoints.length;
                                    int chunck = 100;
                                    // Worked split: 250 points give iterations 2 and rest 50, so
                                    // the chunks cover indexes 0-99 and 100-199 and the rest loop
                                    // covers 200-249; exactly 100 points give one chunk and no
                                    // rest; 0 points post nothing.
                                    int iterations = total / chunck;
                                    int rest = (total % chunck);

                                    Utils.log("TOTAL " + total);
                                    Utils.log("CHUNCK " + chunck);
                                    Utils.log("ITERATIONS " + iterations);
                                    Utils.log("REST " + rest);

                                    ArrayList<RuteGeoPoint> geoPointsTemp;

                                    // Uploader PointList bid for bid
                                    for (int i = 0; i < iterations; i++)
                                    {
                                        // Initialisere den nye arrayList'en
                                        geoPointsTemp = new ArrayList<RuteGeoPoint>();

                                        for (int j = 0; j < chunck; j++)
                                        {
                                            // Index of element j in chunk i; every full chunk
                                            // holds exactly chunck elements, so the last index
                                            // reached here is iterations*chunck-1.
                                            int direkteIndex = i * chunck + j;
                                            geoPointsTemp.add(geoPoints[direkteIndex]);
                                            Utils.log("CHUNCK [" + i + "] INDEX [" + direkteIndex + "]");
                                        }
                                        // Der er lavet en CHUNK som skal postes
                                        if (isWFST)
                                        {
                                            // Points and attribute values go in separate calls:
                                            // point chunks pass null for the attribute list and
                                            // attribute chunks pass null for the point list.
                                            ArrayList<Integer> uploadedIds = webAccess.postDataWFST(token, metaId, geoPointsTemp, null);
                                            uploadedData.addAll(uploadedIds);
                                        }
                                        else
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postData(token, metaId, geoPointsTemp, null);
                                            uploadedData.addAll(uploadedIds);
                                        }
                                    }
                                    if (rest > 0)
                                    {
                                        // Initialisere den nye arrayList'en
                                        geoPointsTemp = new ArrayList<RuteGeoPoint>();
                                        // Der er en rest der skal uploades
                                        for (int k = 0; k < rest; k++)
                                        {
                                            // The remainder starts right after the full chunks, at
                                            // index iterations*chunck.
                                            int directeIndex = iterations * chunck + k;
                                            geoPointsTemp.add(geoPoints[directeIndex]);
                                            Utils.log("CHUNCK [" + iterations + "] INDEX [" + directeIndex + "]");
                                        }
                                        if (isWFST)
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postDataWFST(token, metaId, geoPointsTemp, null);
                                            uploadedData.addAll(uploadedIds);
                                        }
                                        else
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postData(token, metaId, geoPointsTemp, null);
                                            uploadedData.addAll(uploadedIds);
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Utils.log("tryUpload(gp) " + ex.toString());

                                    // A failed chunk skips the remaining point chunks of this meta
                                    // id but not the attribute upload that follows; rows not
                                    // confirmed are never passed to updateWithUpload.
                                    Intent intent = new Intent("dk.le34.gismo.TRY_UPLOAD_FAILED");
                                    sendBroadcast(intent);
                                }

                                // updateWithUpload gets the table, its id column and the confirmed
                                // ids; nothing is called when no id came back.
                                if (uploadedData.size() > 0)
                                {
                                    // En eller flere er uploaded
                                    da.updateWithUpload("geo_point", "p_id", uploadedData);
                                }

                                /**
                                 * ********************************************************
                                 * LES ATTRIBUTE_VALUE DATA
                                 */

                                ArrayList<Integer> uploadedAttributes = new ArrayList<>();

                                try
                                {
                                    // Filer sendes enkeltvis, resten samles i attListe
                                    List<AttributeValue> attListe = new ArrayList<AttributeValue>();
                                    // Values with a MimeType are files and are posted one per call
                                    // before any chunk, each returning a single av_id; values with
                                    // an empty or null MimeType are batched like the points.
                                    for (AttributeValue attVal : attributeValues)
                                    {
                                        if (!TextUtils.isEmpty(attVal.MimeType))
                                        {
                                            int av_id = webAccess.postFile(token, metaId, attVal, isWFST);

                                            uploadedAttributes.add(av_id);
                                        }
                                        else
                                        {
                                            attListe.add(attVal);
                                        }
                                    }

                                    // Chunking repeats the point scheme on the non-file values
                                    // only, e.g. 5 files and 130 other values give 5 single posts,
                                    // one chunk of 100 and a rest of 30.
                                    int total = attListe.size();
                                    int chunck = 100;
                                    int iterations = total / chunck;
                                    int rest = (total % chunck);

                                    Utils.log("AT TOTAL " + total);
                                    Utils.log("AT CHUNCK " + chunck);
                                    Utils.log("AT ITERATIONS " + iterations);
                                    Utils.log("AT REST " + rest);

                                    ArrayList<AttributeValue> attValTemp;

                                    // Uploader attributterne bid for bid
                                    for (int i = 0; i < iterations; i++)
                                    {
                                        // Initialisere den nye arrayList'en
                                        attValTemp = new ArrayList<AttributeValue>();

                                        for (int j = 0; j < chunck; j++)
                                        {
                                            int direkteIndex = i * chunck + j;
                                            attValTemp.add(attListe.get(direkteIndex));
                                            Utils.log("AT CHUNCK [" + i + "] INDEX [" + direkteIndex + "]");
                                        }

                                        // Der er lavet en CHUNK som skal postes
                                        if (isWFST)
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postDataWFST(token, metaId, null, attValTemp);
                                            uploadedAttributes.addAll(uploadedIds);
                                        }
                                        else
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postData(token, metaId, null, attValTemp);
                                            uploadedAttributes.addAll(uploadedIds);
                                        }

                                    }

                                    if (rest > 0)
                                    {
                                        // Initialisere den nye arrayList'en
                                        attValTemp = new ArrayList<AttributeValue>();

                                        // Der er en rest der skal uploades
                                        for (int k = 0; k < rest; k++)
                                        {
                                            int directeIndex = iterations * chunck + k;
                                            attValTemp.add(attListe.get(directeIndex));
                                            Utils.log("AT CHUNCK [" + iterations + "] INDEX [" + directeIndex + "]");
                                        }
                                        if (isWFST)
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postDataWFST(token, metaId, null, attValTemp);
                                            uploadedAttributes.addAll(uploadedIds);
                                        }
                                        else
                                        {
                                            ArrayList<Integer> uploadedIds = webAccess.postData(token, metaId, null, attValTemp);
                                            uploadedAttributes.addAll(uploadedIds);
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                    Utils.log("tryUpload(at) " + ex.toString());

                                    Intent intent = new Intent("dk.le34.gismo.TRY_UPLOAD_FAILED");
                                    sendBroadcast(intent);
                                }

                                if (uploadedAttributes.size() > 0)
                                {
                                    // En eller flere er uploaded
                                    da.updateWithUpload("attribute_value", "av_id", uploadedAttributes);
                                }

                                // Færdiggørelse
                                boolean shouldClearStyle = PreferencesHelper.getBoolean("CLEAR_STYLE", false);

                                // With CLEAR_STYLE set, deleteGeoPointsByConfig and
                                // deleteAttributeValuesByConfig run for the dictionary id stored
                                // under DATA_DICTIONARY_ID (0 when unset) after each meta id is
                                // processed.
                                if (shouldClearStyle)
                                {
                                    Utils.log("FJERN UPLOADED PUNKTER");
                                    int dataDictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", 0);
                                    da.deleteGeoPointsByConfig(dataDictionaryId);
                                    da.deleteAttributeValuesByConfig(dataDictionaryId);
                                }
                                else
                                {
                                    Utils.log("FJERN IKKE UPLOADED PUNKTER");
                                }

                                // Vi tjekker om vi har mere
                                RuteGeoPoint[] moreGeoPoints = da.getGeoPointsReadyForUpload(metaId);
                                AttributeValue[] moreAttributeValues = da.getAttributeValuesReadyForUpload(metaId);
                                Utils.log("MANGLER P " + moreGeoPoints.length);
                                Utils.log("MANGLER A " + moreAttributeValues.length);

                                // The server upload is finished only when a fresh query finds no
                                // rows left for this meta id; otherwise finishing is skipped and
                                // the next alarm run, 20 seconds later, handles the remainder.
                                if (moreGeoPoints.length == 0 && moreAttributeValues.length == 0)
                                {
                                    // Alt er sendt, upload afsluttes på serveren
                                    try
                                    {
                                        // Only WFS-T uploads are also recorded locally with
                                        // addUpload after finishing; plain uploads just call
                                        // finishUpload.
                                        if (isWFST)
                                        {
                                            webAccess.finishUploadWFST(token, metaId);
                                            da.addUpload(metaId);
                                        }
                                        else
                                        {
                                            webAccess.finishUpload(token, metaId);
                                        }

                                        Intent intent = new Intent("dk.le34.gismo.TRY_UPLOAD_FINISHED");
                                        sendBroadcast(intent);
                                    }
                                    catch (Exception ex)
                                    {
                                        Utils.log("tryUpload(count) " + ex.toString());
                                        Intent intent = new Intent("dk.le34.gismo.TRY_UPLOAD_FAILED");
                                        sendBroadcast(intent);
                                    }
                                }

                            }
                            // Cleared after the whole loop, even when posts failed, since each
                            // stage above catches its own failures.
                            GlobalState.getAppConfiguration().IsUploading = false;

                            // Trigger menu mode
                            Intent uploadInfoIntent2 = new Intent("dk.le34.gismo.UPLOAD_INFO");
                            sendBroadcast(uploadInfoIntent2);

                            // Setup an alarm
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // Cancelling the previous PendingIntent first keeps one pending
                            // TRY_UPLOAD alarm from this instance; set on an equal PendingIntent
                            // would also replace its earlier alarm time.
                            if (m_PendingIntentUpload != null)
                            {
                                alarmManager.cancel(m_PendingIntentUpload);
                            }

                            // The alarm restarts this service with the TRY_UPLOAD category, which
                            // onStartCommand routes back to tryUpload, so uploading repeats every
                            // 20 seconds until a run finds no marked meta id.
                            Intent i = new Intent(getBaseContext(), Gismo3Service.class);
                            i.addCategory("dk.le34.gismo.TRY_UPLOAD");
                            // Request code 999 with flags 0: an existing equal PendingIntent is
                            // returned instead of a new one.
                            m_PendingIntentUpload = PendingIntent.getService(getBaseContext(), 999, i, 0);

                            // Calendar only computes the wall-clock time 20 seconds ahead in
                            // milliseconds, the form RTC_WAKEUP expects.
                            Calendar calendarUploader = Calendar.getInstance();
                            calendarUploader.add(Calendar.SECOND, 20);
                            Log.v("LE34", "Alarm set for " + calendarUploader.get(Calendar.HOUR_OF_DAY) + ":" + calendarUploader.get(Calendar.MINUTE) + ":"
                                    + calendarUploader.get(Calendar.SECOND));

                            // RTC_WAKEUP: time in milliseconds (System.currentTimeMillis()) is expected.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarUploader.getTimeInMillis(), m_PendingIntentUpload);

                        }
                        else
                        {
                            // Der er ikke mere at sende og vi er færdige med uploadningen
                            GlobalState.getAppConfiguration().IsUploading = false;

                            Intent intent = new Intent("dk.le34.gismo.TRY_UPLOAD_FINISHED");
                            sendBroadcast(intent);

                            Utils.log("INTET AT UPLOADE STOPPER");

                            // Only the PendingIntent held by this instance is cancelled; the field
                            // stays null until this instance has armed an upload alarm.
                            AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
                            // Unset the current alarm
                            if (m_PendingIntentUpload != null)
                            {
                                alarmManager.cancel(m_PendingIntentUpload);
                            }

                            // The service stops itself only when no logging session is flagged;
                            // during logging it stays started.
                            if (!GlobalState.getAppConfiguration().FlagLogning)
                            {
                                // Ingen logning igang, servicen kan stoppe
                                stopSelf();
                            }

                        }
                    }
                    else
                    {
                        // Der er ikke forbindelse med netværket
                        GlobalState.getAppConfiguration().IsUploading = false;

                        Intent uploadInfoIntent = new Intent("dk.le34.gismo.UPLOAD_INFO");
                        sendBroadcast(uploadInfoIntent);

                        // Vi forsøger igen efter dette
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        if (m_PendingIntentUpload != null)
                        {
                            alarmManager.cancel(m_PendingIntentUpload);
                        }

                        // The no-network retry waits 60 seconds instead of 20, with the same
                        // request code and category, so it takes the place of the regular retry
                        // alarm.
                        Intent i = new Intent(getBaseContext(), Gismo3Service.class);
                        i.addCategory("dk.le34.gismo.TRY_UPLOAD");
                        m_PendingIntentUpload = PendingIntent.getService(getBaseContext(), 999, i, 0);

                        Calendar calendarUploader = Calendar.getInstance();
                        calendarUploader.add(Calendar.SECOND, 60);
                        Log.v("LE34", "Alarm set for " + calendarUploader.get(Calendar.HOUR_OF_DAY) + ":" + calendarUploader.get(Calendar.MINUTE) + ":"
                                + calendarUploader.get(Calendar.SECOND));

                        // RTC_WAKEUP: time in milliseconds (System.currentTimeMillis()) is expected.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarUploader.getTimeInMillis(), m_PendingIntentUpload);
                    }

                }

            }
        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Requests WFS features inside the box given by LL_LON/LL_LAT and UR_LON/UR_LAT from the
     * layers in WFST_IDS, with the FILTERS strings, in the SRS projection, using the stored TOKEN.
     * Each gml:featureMember becomes a WFSTRegistration holding its points and attribute values,
     * the kept registrations replace CurrentWFSTRegistrations, and a MapHelper is built per
     * feature. The result is GET_FEATURE_OK with HAS_DATA and DATA_UPDATING, or GET_FEATURE_FAILED
     * on any exception.
     */
    private void getFeature(final Intent intent)
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    WebAccess webAccess = new WebAccess();
                    DataAccess da = new DataAccess(getBaseContext());

                    // Missing box extras default to 0.0 with no check, so a missing value moves
                    // that coordinate of the box to 0.
                    double llLon = intent.getDoubleExtra("LL_LON", 0.0);
                    double llLat = intent.getDoubleExtra("LL_LAT", 0.0);
                    double urLon = intent.getDoubleExtra("UR_LON", 0.0);
                    double urLat = intent.getDoubleExtra("UR_LAT", 0.0);
                    String epsg = intent.getStringExtra("SRS");
                    // WFST_IDS and FILTERS are expected to be present: a missing list makes
                    // toArray throw and the request ends as GET_FEATURE_FAILED.
                    ArrayList<Integer> wfstIdList = intent.getIntegerArrayListExtra("WFST_IDS");
                    ArrayList<String> filters = intent.getStringArrayListExtra("FILTERS");

                    Integer[] wfstIds = wfstIdList.toArray(new Integer[wfstIdList.size()]);
                    String[] filterStrings = filters.toArray(new String[filters.size()]);

                    String token = m_Pref.getString("TOKEN", "");
                    String xml = webAccess.getFeature(token, llLon, llLat, urLon, urLat, wfstIds, filterStrings, epsg);

                    // The whole response is parsed into a DOM; the factory is not namespace aware
                    // by default, so the lookups below match the literal prefixed names such as
                    // gml:featureMember.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // External entities are never resolved
                    db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(xml));
                    Document doc = db.parse(is);

                    NodeList nodesList = doc.getElementsByTagName("gml:featureMember");

                    boolean foundData = false;
                    boolean dataUpdating = false;
                    int wfstCount = 0;

                    // Reads the configuration set by loadDataDictionary; it has to be loaded
                    // before this job runs or this line throws.
                    int cID = GlobalState.getAppConfiguration().CurrentAppConfiguration.Id;

                    if (nodesList.getLength() > 0)
                    {
                        Utils.log("FOUND!!");
                        foundData = true;

                        ArrayList<WFSTRegistration> wfstRegistrationListTemp = new ArrayList<WFSTRegistration>();

                        for (int i = 0; i < nodesList.getLength(); i++)
                        {
                            Element featureMember = (Element) nodesList.item(i);
                            // The response must have no whitespace text nodes between tags: the
                            // first child of each featureMember, and every child of the feature
                            // element below, is cast to Element.
                            Element hvid = (Element) featureMember.getChildNodes().item(0);

                            String FID = hvid.getAttribute("fid");
                            Utils.log("FID " + FID);

                            WFSTRegistration feature = new WFSTRegistration();
                            feature.WFSTFeatureId = FID;

                            // Feature typen står foran det første punktum i fid
                            int lastPoint = FID.indexOf(".");
                            // Example: fid roads.42 gives the type roads; a fid without a dot
                            // makes substring throw and the whole request reports
                            // GET_FEATURE_FAILED.
                            String geometrytype = FID.substring(0, lastPoint);
                            // A fresh group id per feature ties its points and attribute values
                            // together; every point and value built below copies it.
                            String groupId = Utils.getUID();

                            feature.WFSTAction = "UPDATE";
                            feature.GroupId = groupId;

                            ArrayList<Attribute> attributer = new ArrayList<Attribute>();
                            // The first dictionary feature whose Name_Mapped equals the type
                            // supplies FeatureId and the attribute list; with no match FeatureId
                            // stays unset and the list stays empty, so no attribute ids get filled
                            // in.
                            for (Feature ft : GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features)
                            {
                                if (ft.Name_Mapped.equals(geometrytype))
                                {
                                    Utils.log("Feature " + ft.ID + " found");
                                    feature.FeatureId = ft.ID;

                                    attributer = ft.Attributes;
                                    break;
                                }
                            }

                            ArrayList<AttributeValue> attributeValues = new ArrayList<AttributeValue>();

                            NodeList children = hvid.getChildNodes();
                            // Cleared by a le34_delete value of true; the feature is still parsed
                            // and checked for changes but not kept in the result list.
                            boolean skalTegnes = true;

                            for (int j = 0; j < children.getLength(); j++)
                            {
                                Element child = (Element) children.item(j);
                                String childName = child.getNodeName();
                                Utils.log("CHILD " + childName);

                                // An element counts as geometry only when its geometri attribute
                                // parses as true; a missing attribute reads as an empty string,
                                // which parses as false.
                                if (Boolean.parseBoolean(child.getAttribute("geometri")))
                                {
                                    // Geometrier uden egentlig geometri springes over
                                    if (child.getTagName().endsWith(NA_GEOM_TAG))
                                    {
                                        continue;
                                    }
                                    // The first child decides the geometry kind: gml:Polygon and
                                    // gml:MultiPolygon are read ring by ring, anything else is
                                    // read as a coordinate list from the element's full text.
                                    String geomChildTag = child.getChildNodes().item(0).getNodeName();
                                    final Element geomChild = child;
                                    if (TextUtils.equals(geomChildTag, "gml:Polygon"))
                                    {
                                        addPolygonToRegistration(feature, geomChild, null);
                                    }
                                    else if (TextUtils.equals(geomChildTag, "gml:MultiPolygon"))
                                    {
                                        NodeList polygonMembers = geomChild.getElementsByTagName("gml:polygonMember");
                                        for (int polygonMemberIndex = 0; polygonMemberIndex < polygonMembers.getLength(); polygonMemberIndex++)
                                        {
                                            Element polygonMember = (Element) polygonMembers.item(polygonMemberIndex);
                                            // Each polygon member gets its own id so points of
                                            // separate polygons can be told apart; a plain polygon
                                            // passes null and its points get no member id.
                                            String polygonMemberId = Utils.getUID();
                                            addPolygonToRegistration(feature, polygonMember, polygonMemberId);
                                        }
                                    }
                                    else
                                    {
                                        // Text is split on single spaces, e.g. 10.1,56.2 10.3,56.4
                                        // gives two points; text without any space gives one
                                        // point.
                                        String coordinates = geomChild.getTextContent();
                                        // mere end et point i streng
                                        if (coordinates.indexOf(" ") > -1)
                                        {
                                            String[] geoPointStrings = coordinates.split(" ");
                                            for (String point : geoPointStrings)
                                            {
                                                createAndAddRouteGeoPoint(feature, point);
                                            }
                                        }
                                        else
                                        {
                                            // Single point
                                            createAndAddRouteGeoPoint(feature, coordinates);
                                        }
                                    }
                                }
                                else
                                {
                                    // The key drops the namespace prefix, e.g. app:height becomes
                                    // height; a name without a colon stays whole because indexOf
                                    // gives -1 and substring starts at 0.
                                    String attributeKeyName = childName.substring(childName.indexOf(":") + 1);
                                    if (attributeKeyName.equals("le34_timestamp"))
                                    {
                                        // For a value in yyyy-MM-ddTHH:mm:ss form the first 19
                                        // characters are the date and time to the second, so
                                        // fractions and zone are dropped and T becomes a space;
                                        // shorter text makes substring throw.
                                        String timestamp = child.getFirstChild().getNodeValue().substring(0, 19);
                                        timestamp = timestamp.replace("T", " ");
                                        feature.Timestamp = timestamp;
                                    }
                                    else if (attributeKeyName.equals("le34_delete"))
                                    {
                                        // Slettede punkter skal ikke tegnes
                                        String sletPunktet = child.getFirstChild().getNodeValue().toLowerCase();
                                        // The value is lower-cased first, so TRUE and True also
                                        // hide the feature; any other value leaves it drawable.
                                        if (sletPunktet.equals("true"))
                                        {
                                            skalTegnes = false;
                                            continue;
                                        }
                                    }
                                    else
                                    {
                                        // Every other child becomes an attribute value of this
                                        // feature, carrying the same group id, the UPDATE action,
                                        // the fid, the current dictionary id and the token.
                                        AttributeValue attributeValue = new AttributeValue();
                                        attributeValue.GroupId = groupId;
                                        attributeValue.WFSTAction = "UPDATE";
                                        attributeValue.WFSTFeatureId = hvid.getAttribute("fid");

                                        // An empty element yields a value with AttributeName and
                                        // AttributeValue left unassigned, and it is still added to
                                        // the list.
                                        if (child.hasChildNodes())
                                        {
                                            attributeValue.AttributeName = childName;
                                            attributeValue.AttributeValue = child.getFirstChild().getNodeValue();
                                        }
                                        Utils.log(attributeValue.AttributeValue);
                                        attributeValue.DataDictionaryId = cID;
                                        attributeValue.Token = token;
                                        attributeValue.CreatedOnDevice = "";
                                        attributeValue.MimeType = "";

                                        // Her skal vi finde attributten og sætte dens id
                                        for (Attribute attribute : attributer)
                                        {
                                            // The id comes from the attribute of the matched
                                            // feature whose Name_Mapped equals the unprefixed key;
                                            // an unmatched key leaves AttributeId unassigned.
                                            if (attribute.Name_Mapped.equals(attributeKeyName))
                                            {
                                                attributeValue.AttributeId = attribute.ID;

                                                // Vi har en match
                                                break;
                                            }
                                        }

                                        attributeValues.add(attributeValue);
                                    }
                                }
                            }

                            List<OLPoint> geometry = new ArrayList<OLPoint>();

                            // The timestamp child can come after the geometry, and points copy
                            // feature.Timestamp when created, so copying it here gives every point
                            // the feature's final timestamp.
                            for (RuteGeoPoint geoPoint : feature.RuteGeoPoints)
                            {
                                geoPoint.Timestamp = feature.Timestamp;
                                OLPoint centerPoint = new OLPoint(geoPoint.Latitude, geoPoint.Longitude, geoPoint.altitude);
                                geometry.add(centerPoint);
                            }

                            // The corners of the requested box are always added
                            if (geometry.size() > 0)
                            {
                                // Upper-right then lower-left corner, both at altitude 0.0, are
                                // appended in either branch, so the list handed to MapHelper
                                // always spans the requested box as well as the feature.
                                OLPoint centerPoint = new OLPoint(urLat, urLon, 0.0);
                                OLPoint rutePoint = new OLPoint(llLat, llLon, 0.0);

                                geometry.add(centerPoint);
                                geometry.add(rutePoint);
                            }
                            else
                            {
                                OLPoint centerPoint = new OLPoint(urLat, urLon, 0.0);
                                OLPoint rutePoint = new OLPoint(llLat, llLon, 0.0);

                                geometry.add(centerPoint);
                                geometry.add(rutePoint);
                            }

                            // GlobalState.mapHelper is replaced for every feature, so after the
                            // loop it holds the one built for the last feature processed.
                            GlobalState.mapHelper = new MapHelper(geometry, true);

                            feature.Attributes = attributeValues;

                            // Add if it should be drawn
                            if (skalTegnes)
                            {
                                wfstRegistrationListTemp.add(feature);
                            }

                            // A change DataAccess reports for this fid, dictionary and token sets
                            // DATA_UPDATING and ends the loop at once, so later featureMembers are
                            // not read; the features gathered so far are still stored.
                            if (da.changeExsits(feature.WFSTFeatureId, cID, token))
                            {
                                // Der er opdateringer på dette punkt
                                dataUpdating = true;
                                break;

                            }

                        }

                        // Without point info only registrations of known features are kept
                        if (!GlobalState.getAppConfiguration().PointInfoActive)
                        {
                            // The set removes duplicates when a fid contains several feature
                            // names, e.g. fid roads_main.3 contains both roads and roads_main; the
                            // rebuilt list may come out in a different order.
                            Set<WFSTRegistration> wfstRegistrationSet = new HashSet<WFSTRegistration>();
                            for (Feature feature : GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features)
                            {
                                for (WFSTRegistration wfstRegistration : wfstRegistrationListTemp)
                                {
                                    if (wfstRegistration.WFSTFeatureId.contains(feature.Name_Mapped))
                                    {
                                        wfstRegistrationSet.add(wfstRegistration);
                                    }
                                }
                            }
                            wfstRegistrationListTemp = new ArrayList<WFSTRegistration>();
                            for (WFSTRegistration wfstRegistration : wfstRegistrationSet)
                            {
                                wfstRegistrationListTemp.add(wfstRegistration);
                            }
                        }
                        Utils.log("SIZE " + wfstRegistrationListTemp.size());
                        // wfstCount counts registrations after filtering, so HAS_DATA is true only
                        // when at least one survives, even if the response had featureMembers.
                        wfstCount = wfstRegistrationListTemp.size();
                        // Replaced whenever the response had featureMembers, even if the list ends
                        // up empty; a response without any leaves the previous list unchanged.
                        GlobalState.getAppConfiguration().CurrentWFSTRegistrations = wfstRegistrationListTemp;
                    }
                    else
                    {

                        Utils.log("NOT FOUND!!");

                    }

                    Intent intent = new Intent("dk.le34.gismo.GET_FEATURE_OK");

                    if (wfstCount > 0)
                    {
                        intent.putExtra("HAS_DATA", foundData);
                        intent.putExtra("DATA_UPDATING", dataUpdating);
                    }
                    else
                    {
                        intent.putExtra("HAS_DATA", false);
                        intent.putExtra("DATA_UPDATING", dataUpdating);
                    }

                    sendBroadcast(intent);

                }
                catch (Exception ex)
                {
                    Utils.log(ex.toString());
                    CrashlyticsUtils.logE(ex);
                    Intent intent = new Intent("dk.le34.gismo.GET_FEATURE_FAILED");
                    sendBroadcast(intent);
                }

            }
        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Adds every ring of one polygon element to the feature: all outer boundaries first, then all
     * inner ones, each list in document order, with the optional polygonMemberId passed on to
     * every point.
     */
    private void addPolygonToRegistration(WFSTRegistration feature, Element geomChild, String polygonMemberId)
    {
        // getElementsByTagName searches all descendants of the given element, so inside a
        // multipolygon each polygonMember is handled on its own and sees only its own rings.
        NodeList outerBoundaries = geomChild.getElementsByTagName("gml:outerBoundaryIs");
        NodeList innerBoundaries = geomChild.getElementsByTagName("gml:innerBoundaryIs");
        for (int ringBoundaryIndex = 0; ringBoundaryIndex < outerBoundaries.getLength(); ringBoundaryIndex++)
        {
            Node outerBoundary = outerBoundaries.item(ringBoundaryIndex);
            addPolygonCoordinates(feature, outerBoundary, true, polygonMemberId);
        }
        for (int ringBoundaryIndex = 0; ringBoundaryIndex < innerBoundaries.getLength(); ringBoundaryIndex++)
        {
            Node innerBoundary = innerBoundaries.item(ringBoundaryIndex);
            addPolygonCoordinates(feature, innerBoundary, false, polygonMemberId);
        }
    }

    /**
     * Turns one ring's coordinate text into points appended to feature.RuteGeoPoints; all points
     * of an inner ring share a new boundary id and outer ring points get none. Tokens are split on
     * single spaces and each must parse as x,y or x,y,z, otherwise the exception ends the whole
     * getFeature request.
     */
    private void addPolygonCoordinates(WFSTRegistration feature, Node geomChild, boolean isOuterBoundary, String polygonMemberId)
    {
        String coordinates = geomChild.getTextContent();
        String[] geoPointStrings = coordinates.split(" ");
        String boundaryId = Utils.getUID();
        for (String point : geoPointStrings)
        {
            RuteGeoPoint ruteGeoPoint = createRouteGeoPoint(feature, point);
            ruteGeoPoint.GroupId = feature.GroupId;
            if (!isOuterBoundary)
            {
                ruteGeoPoint.setInnerBoundaryID(boundaryId);
            }
            if (!TextUtils.isEmpty(polygonMemberId))
            {
                ruteGeoPoint.setPolygonMemberID(polygonMemberId);
            }
            feature.RuteGeoPoints.add(ruteGeoPoint);
        }
    }

    /**
     * Creates one point from an x,y or x,y,z string and appends it to the feature without any ring
     * or member id.
     */
    private void createAndAddRouteGeoPoint(WFSTRegistration feature, String point)
    {
        RuteGeoPoint ruteGeoPoint = createRouteGeoPoint(feature, point);
        feature.RuteGeoPoints.add(ruteGeoPoint);
    }

    /**
     * Builds a point carrying the feature's ids, action and current timestamp, with Accuracy 0.
     * The first value is longitude and the second latitude, e.g. 12.5,55.7,10 gives longitude
     * 12.5, latitude 55.7 and altitude 10; with two values altitude keeps its default, and a
     * single value throws.
     */
    private RuteGeoPoint createRouteGeoPoint(WFSTRegistration feature, String point)
    {
        RuteGeoPoint gp = new RuteGeoPoint();
        gp.FeatureId = feature.FeatureId;
        gp.GroupId = feature.GroupId;
        gp.WFSTAction = feature.WFSTAction;
        gp.WFSTFeatureId = feature.WFSTFeatureId;
        gp.Timestamp = feature.Timestamp;
        String[] latLong = point.split(",");

        if (latLong.length > 2)
        {
            gp.Longitude = Double.parseDouble(latLong[0]);
            gp.Latitude = Double.parseDouble(latLong[1]);
            gp.altitude = Double.parseDouble(latLong[2]);
        }
        else
        {
            gp.Longitude = Double.parseDouble(latLong[0]);
            gp.Latitude = Double.parseDouble(latLong[1]);
        }

        gp.Accuracy = 0;
        return gp;
    }

    /**
     * Turns the redraw poll on by setting FlagRedraw and running one updateCheckRedraw pass, which
     * arms the alarm that keeps the poll going.
     */
    private void checkRedraw()
    {

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                Utils.log("Starter redraw");
                GlobalState.getAppConfiguration().FlagRedraw = true;
                updateCheckRedraw();

            }

        };

        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * One pass of the redraw poll, started by CHECK_REDRAW and by its own alarm. While FlagRedraw
     * is set it asks the server about each upload from getUploadsToCheck, marks confirmed ones
     * finished, sends one REDRAW_LAYER broadcast per layer from getLayersToRedraw with the group
     * ids of uploads confirmed in this pass, and arms an UPDATE_CHECK_REDRAW alarm 30 seconds
     * ahead. When the flag is off it stops the service and arms nothing, which ends the loop.
     */
    public void updateCheckRedraw()
    {

        Thread thread = new Thread()
        {

            /**
             * Denne tråd planlægger sig selv igen via alarm management
             */
            @Override
            public void run()
            {
                // FlagRedraw sits in the shared app configuration, so a DONT_CHECK_REDRAW handled
                // between passes ends the loop at the next pass.
                if (GlobalState.getAppConfiguration().FlagRedraw)
                {
                    // FlagRedraw styres fra CHECK_REDRAW og DONT_CHECK_REDRAW

                    String token = m_Pref.getString("TOKEN", "");
                    WebAccess webAccess = new WebAccess();
                    DataAccess da = new DataAccess(getBaseContext());

                    ArrayList<Integer> uploadsToClear = da.getUploadsToCheck();

                    UploadStatusInfo statusInfo = null;
                    HashMap<Integer, ArrayList<String>> groupIdsByMeta = new HashMap<>();
                    // Scan igennem hele listen uanset om de fejler
                    for (int i = 0; i < uploadsToClear.size(); i++)
                    {
                        int metaId = uploadsToClear.get(i);
                        statusInfo = webAccess.isUploadOk(token, metaId);
                        // Only confirmed meta ids are marked finished and contribute group ids; a
                        // failed check leaves its meta id untouched.
                        if (statusInfo.IsOK)
                        {
                            da.setUploadFinished(metaId);
                            groupIdsByMeta.put(metaId, statusInfo.GroupIds);
                        }
                    }

                    // Sender redraw intenten selvom der intet er ændret
                    ArrayList<RedrawInfo> layersToRedraw = da.getLayersToRedraw();

                    // One Intent object is reused: each layer overwrites LAYER, META and GROUP_IDS
                    // before its send, and GROUP_IDS is an empty list when the layer's meta id was
                    // not confirmed in this pass.
                    Intent intent = new Intent("dk.le34.gismo.REDRAW_LAYER");

                    for (RedrawInfo info : layersToRedraw)
                    {
                        intent.putExtra("LAYER", info.Wfst);
                        intent.putExtra("META", info.MetaDataId);
                        if (groupIdsByMeta.containsKey(info.MetaDataId))
                        {
                            intent.putStringArrayListExtra("GROUP_IDS", groupIdsByMeta.get(info.MetaDataId));
                        }
                        else
                        {
                            intent.putStringArrayListExtra("GROUP_IDS", new ArrayList<String>());
                        }
                        sendBroadcast(intent);
                    }

                    AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);

                    Intent i = new Intent(getBaseContext(), Gismo3Service.class);
                    i.addCategory("dk.le34.gismo.UPDATE_CHECK_REDRAW");
                    // Request code 999 equals the upload alarm's, but the UPDATE_CHECK_REDRAW
                    // category keeps this a separate PendingIntent.
                    m_PendingIntentRedraw = PendingIntent.getService(getBaseContext(), 999, i, 0);
                    Calendar calendarUploader = Calendar.getInstance();
                    calendarUploader.add(Calendar.SECOND, 30);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendarUploader.getTimeInMillis(), m_PendingIntentRedraw);

                }
                else
                {
                    Utils.log("Stopper redraw");
                    stopSelf();
                }

            }

        };

        thread.start();
        globalState.allRunningThread.add(thread);

    }

    /**
     * Turns the poll off: clears FlagRedraw, cancels this instance's pending redraw alarm and
     * stops the service; a pass that still runs afterwards finds the flag cleared and just stops
     * the service again.
     */
    private void dontCheckRedraw()
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                Utils.log("Stopper redraw");
                GlobalState.getAppConfiguration().FlagRedraw = false;
                AlarmManager alarmManager = (AlarmManager) getBaseContext().getSystemService(ALARM_SERVICE);
                // Unset the current alarm
                if (m_PendingIntentRedraw != null)
                {
                    alarmManager.cancel(m_PendingIntentRedraw);
                }

                stopSelf();

            }

        };
        thread.start();
        globalState.allRunningThread.add(thread);

    }

    /**
     * Makes sure a gismo folder exists in external storage, then has WebAccess download the URL
     * extra under the FILE name; a null result is turned into an exception so the job answers
     * DOWNLOAD_IMAGE_FAILED, otherwise DOWNLOAD_IMAGE_OK.
     */
    private void downloadImage(final Intent intent)
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    String urlPicturePath = intent.getStringExtra("URL");
                    String fileName = intent.getStringExtra("FILE");

                    File fileRoot = new File(Environment.getExternalStorageDirectory(), "gismo");

                    if (!fileRoot.exists())
                    {
                        fileRoot.mkdir();
                        Utils.log("Directory created " + fileRoot.getAbsolutePath());

                    }
                    else
                    {
                        Utils.log("Directory exists " + fileRoot.getAbsolutePath());
                    }

                    WebAccess web = new WebAccess();
                    if (web.downloadImage(urlPicturePath, fileName) == null)
                    {
                        throw new Exception("downloadImage " + urlPicturePath);
                    }

                    Intent intentOK = new Intent("dk.le34.gismo.DOWNLOAD_IMAGE_OK");
                    sendBroadcast(intentOK);

                }
                catch (Exception ex)
                {
                    Intent intent = new Intent("dk.le34.gismo.DOWNLOAD_IMAGE_FAILED");
                    sendBroadcast(intent);
                }
            }
        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    /**
     * Loads the stored configuration for the ID and EMAIL extras into CurrentAppConfiguration,
     * which getFeature later reads for the dictionary id and feature list; answers
     * LOAD_DATA_DICTIONARY_OK, or LOAD_DATA_DICTIONARY_FAILED with the message under ERROR.
     */
    private void loadDataDictionary(Intent intent)
    {

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {

                    // A missing ID extra gives -1, which is passed to the lookup unchanged.
                    int dataDictionaryId = intent.getIntExtra("ID", -1);

                    String userName = intent.getStringExtra("EMAIL");

                    DataAccess dataAccess = new DataAccess(getBaseContext());
                    AppConfig appConfig = dataAccess.getAppConfiguration(dataDictionaryId, userName);
                    GlobalState.getAppConfiguration().CurrentAppConfiguration = appConfig;

                    Intent intentOk = new Intent("dk.le34.gismo.LOAD_DATA_DICTIONARY_OK");
                    sendBroadcast(intentOk);

                }
                catch (Exception e)
                {
                    Intent intentOk = new Intent("dk.le34.gismo.LOAD_DATA_DICTIONARY_FAILED");
                    intentOk.putExtra("ERROR", e.getMessage());
                    sendBroadcast(intentOk);
                }
            }
        };
        thread.start();
        globalState.allRunningThread.add(thread);
    }

    // Only slow mobile network types count as not fast
    private boolean isConnectionFast(int type, int subType)
    {
        // WiFi is accepted; for mobile only 1xRTT, CDMA, EDGE, GPRS and iDEN are rejected, any
        // subtype not listed falls through to the final return true, and every other network type
        // is accepted, e.g. mobile with LTE gives true and mobile with GPRS gives false.
        if (type == ConnectivityManager.TYPE_WIFI)
        {
            return true;
        }
        else if (type == ConnectivityManager.TYPE_MOBILE)
        {
            switch (subType)
            {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false; // ~ 14-64 kbps
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false; // ~ 50-100 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false; // ~25 kbps
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return true;
            }
        }
        else
        {
            return true;
        }

        return true;

    }

    public void stopAllThreads()
    {

    }

    /**
     * True only with an active network that isConnectionFast accepts; markForSync uses it, while
     * tryUpload repeats the same test inline.
     */
    private boolean isNetworkOk()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null)
        {
            return isConnectionFast(activeNetwork.getType(), activeNetwork.getSubtype());
        }
        return false;
    }

    /**
     * Returning null offers no binding, so clients can only start this service with intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
