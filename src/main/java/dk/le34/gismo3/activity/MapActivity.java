/*
 * Runs the main map screen: it hosts an IOLMap web map, lets the user digitize points, lines and
 * polygons, records tracked lines, and starts uploads and feature lookups in Gismo3Service. Map,
 * location and server events reach the @Subscribe handlers over the shared Otto bus, and service
 * results reach m_LE34Receiver as broadcasts. Much of the screen state lives in SharedPreferences
 * keys such as MODE, GROUP_ID and IS_RUNNING, which updateUI rereads to set the buttons. Digitized
 * points wait in GlobalState's GeoPointBuffer until saveAndJumpToFeature stores them and opens
 * FeatureActivity. A map load runs from onResume through resetAll and onMapLoaded to configureMap.
 */
package dk.le34.gismo3.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.evbefen.openlayers.events.MapLoadedEvent;
import dk.evbefen.openlayers3.IOLMap;
import dk.evbefen.openlayers3.callbacks.OnMapCenterCallback;
import dk.evbefen.openlayers3.callbacks.WebClientOnUrlOverride;
import dk.evbefen.openlayers3.events.BBOXEvent;
import dk.evbefen.openlayers3.events.LocationChangedEvent;
import dk.evbefen.openlayers3.events.MapClickedEvent;
import dk.evbefen.openlayers3.events.MapDraggedEvent;
import dk.evbefen.openlayers3.events.MapMovedEvent;
import dk.evbefen.openlayers3.events.MapRotatedEvent;
import dk.evbefen.openlayers3.js.MapConfiguration;
import dk.evbefen.openlayers3.model.MapLayers;
import dk.evbefen.openlayers3.model.OLLine;
import dk.evbefen.openlayers3.model.OLPoint;
import dk.evbefen.openlayers3.network.model.GetMapInfoRequestModel;
import dk.evbefen.openlayers3.network.model.GetMapInfoResult;
import dk.evbefen.openlayers3.network.model.Layer;
import dk.evbefen.openlayers3.network.model.MapInfoResponse;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.Gismo3Service;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.FeatureAddOn;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.dialog.layer.LayerChooserDialog;
import dk.le34.gismo3.location.GismoLocationService;
import dk.le34.gismo3.location.message.RequestLocationUpdate;
import dk.le34.gismo3.network.ServerErrorEvent;
import dk.le34.gismo3.network.WebAccess;
import dk.le34.gismo3.network.WebServerStatusResponse;
import dk.le34.gismo3.network.model.GetMapLayerListRequest;
import dk.le34.gismo3.network.model.GetMapLayerListResult;
import dk.le34.gismo3.network.retrofit.OKHttpDependency;
import dk.le34.gismo3.network.retrofit.RetrofitAdapter;
import dk.le34.gismo3.network.retrofit.services.GIS34MobileService;
import dk.le34.gismo3.ui.dialogs.DebugDialogFragment;
import dk.le34.gismo3.ui.preference.PreferenceActivity;
import dk.le34.gismo3.ui.views.SlidingFAB;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.GismoMapViewHelper;
import dk.le34.gismo3.utilities.JTSHelper;
import dk.le34.gismo3.utilities.LayerHelper;
import dk.le34.gismo3.utilities.PreferencesHelper;
import dk.le34.gismo3.utilities.StoredBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Several fields below mirror preference values and are refreshed by updateUI. The preferences
 * stay the reference, so mode changes in this class are made by writing MODE and then calling
 * updateUI.
 */
public class MapActivity extends BaseActivity {

    /**
     * Request code for the feature list opened after a feature lookup.
     */
    private final int FEATURE_BROADCAST = 4443;
    /**
     * Request code shared by FeatureActivity and FeatureListLocalActivity. onActivityResult treats
     * RESULT_OK under it as a finished edit, and any other result as a cancelled edit that must be
     * rolled back.
     */
    private final int FEATURE_ACTIVITY_BROADCAST = 54321;

    /**
     * Accuracy thresholds in meters for the GPS status indicator.
     */
    private final int ACCURACY_BAD = 163;
    /**
     * A reported accuracy of exactly 0 counts as no fix, the same as anything above ACCURACY_BAD.
     * For example 0 m or 200 m gives the no-GPS colour and shows the low-accuracy text, 100 m
     * gives the medium colour, and 30 m gives the ok colour.
     */
    private final int ACCURACY_NO_ACCURACY = 0;
    private final int ACCURACY_MEDIUM = 48;

    /**
     * Used for drawing locations on the map.
     */
    private GismoMapViewHelper gismoMapViewHelper;

    /**
     * Web-based map. Drawing and layer calls in redrawMap, the layer menu and REDRAW_LAYER are
     * guarded by isInitialized, because the map becomes usable only after initializeMap succeeds
     * in onMapLoaded.
     */
    @BindView(R.id.gismo_map_view)
    protected IOLMap gismoMapView;

    @BindView(R.id.gismo_header)
    protected GismoHeaderView gismoHeader;

    /**
     * Loading overlay. It is made visible when onResume reloads the map, and hidden on the UI
     * thread once redrawSyncedPoints has drawn the stored points.
     */
    @BindView(R.id.rl_map_progress)
    protected RelativeLayout rl_map_progress;

    /**
     * True while a line is being tracked.
     */
    private boolean m_IsRunning = false;

    /**
     * Values of the MODE preference. Only mode 0 lets the add button start a new feature and lets
     * the user open registrations, change configuration or log off. The other modes mark an edit
     * in progress.
     */
    public static final int MAP_MODE_NORMAL = 0;
    public static final int MAP_MODE_ADDING_FEATURE = 1;
    public static final int MAP_MODE_ADDING_MULTIPLE_FEATURES = 2;
    private static final int CLOSE_CURRENT_POLYGON_POSITION = 0;
    public static final int MAP_MODE_AUTO_TRACKING_FEATURE_ADD = 3;

    /**
     * Features the user may create, shown in m_SpinnerFeature.
     */
    private ArrayList<Feature> m_Items = new ArrayList<Feature>();
    /**
     * All features of the current configuration.
     */
    private ArrayList<Feature> m_ItemsAll = new ArrayList<Feature>();

    /**
     * List of creatable features, backed by m_Items through m_Adapter. It is shown in
     * MAP_MODE_ADDING_MULTIPLE_FEATURES so the user can pick which feature to digitize.
     */
    @BindView(R.id.list_feature)
    protected ListView m_SpinnerFeature;
    /**
     * Main add button. The four SlidingFABs below are attached to it in onCreate through
     * setMainFABButton.
     */
    @BindView(R.id.button_add)
    protected FloatingActionButton addFeatureFAB;
    @BindView(R.id.more_actions_fab)
    protected SlidingFAB moreFeatureFAB;
    @BindView(R.id.cancel_feature_fab)
    protected SlidingFAB cancelFeatureFAB;
    @BindView(R.id.save_feature_fab)
    protected SlidingFAB saveFeatureFAB;
    @BindView(R.id.revert_action_fab)
    protected SlidingFAB revertFAB;
    @BindView(R.id.compass_fab)
    protected FloatingActionButton compassFAB;
    @BindView(R.id.image_crosshairs_gis34)
    protected ImageView crosshairImage;
    /**
     * ArrayAdapter that is stored in m_SpinnerFeature.
     */
    private ArrayAdapter<Feature> m_Adapter;
    @BindView(R.id.layout_feature)
    protected RelativeLayout m_LayoutFeature;
    @BindView(R.id.button_cancel_feature)
    protected Button m_ButtonCancel;

    /**
     * Variable used for holding data mode. Currently in values of:
     * 0 - no data entry
     * 1 - adding a feature in the map
     * 2 - choosing which feature to add
     * 3 - automatic adding feature (line tracing)
     */
    private int m_Mode = MAP_MODE_NORMAL;
    /**
     * True when no points or attributes are waiting in the upload buffer.
     */
    private boolean m_Buffer = true;
    /**
     * True if client has configuration which has features to be drawn.
     */
    private boolean m_HasFeatures = false;
    /**
     * True if client has configuration which enables logning.
     */
    private boolean m_HasLogning = false;
    /**
     * Current configuration name, shown in the header.
     */
    private String m_ConfigName = "";
    /**
     * Current featuretype, set when selecting feature to add (annotate)
     */
    private String m_FeatureType = "";
    /**
     * m_Editor is one long-lived editor shared by many methods. A put made in one place stays
     * pending until some later apply or commit, so an unfinished put can be written out by an
     * unrelated method.
     */
    private SharedPreferences m_Pref;
    private SharedPreferences.Editor m_Editor;
    private ProgressDialog m_ProgressDialog;

    private LocationManager m_LocationManager;

    /**
     * True if any feature in the configuration is a WFS-T feature.
     */
    private boolean m_WFST = false;

    /**
     * Server errors received while the activity is stopped, handled on resume.
     */
    private List<ServerErrorEvent> lateServerErrorEvents = new ArrayList<>();

    /**
     * Forces the full map reload in the first onResume, even when GlobalState's refresh flag is
     * not set. It is cleared right after that reload.
     */
    private boolean isFirstInitialized = true;

    private ProgressDialog getFeatureProgressDialog;
    @BindView(R.id.debug_button)
    protected Button debugInformation;
    private ProgressDialog m_NonCancelableProgressDialog;

    @BindView(R.id.text_accuracy_low)
    protected TextView accuracyTextView;

    /**
     * Set when onResume reloads the map. The first later redraw or buffer check then calls
     * checkLastSaved, which zooms once to the last saved geometry and clears this flag.
     */
    private boolean isLocationUpdating = false;

    /**
     * Tracking mode sent to the map and shown by trackingTypeFAB's icon. It is not persisted, so a
     * new activity instance starts in TRACKING_FOLLOW.
     */
    private int trackingType = IOLMap.TRACKING_FOLLOW;

    private Bus bus = GlobalState.getAppInsatnce().getDefaultBus();

    /**
     * True from onStop until onResume. While it is set, onServerErrorEvent queues events in
     * lateServerErrorEvents instead of showing them on a stopped screen.
     */
    private boolean isLateCall = false;

    /**
     * Target angle of the last compass animation. onMapRotatedEvent uses it to turn the needle the
     * short way round.
     */
    private float previousRotationDegrees = 0f;

    /**
     * Retrofit service for the map-info request in onMapLoaded and the layer-list request in
     * onNewBBox. Both calls are enqueued, so their callbacks arrive asynchronously.
     */
    private GIS34MobileService gismoService = new RetrofitAdapter().getMobileService();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. tjekBuffer, which also runs on the Timer thread, hands its UI
     * refresh over through here; a message with arg1 equal to 2 triggers that refresh.
     */
    private Handler m_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == 1) {
                    Location l = (Location) msg.obj;
                } else if (msg.arg1 == 2) {
                    // if uploading buffer is empty
                    // - update UI
                    updateUI();

                    // if activity has been running, and found a location
                    // - draw center
                    if (m_IsRunning && previousLocation != null) {
                        // After a map reload, the pending one-shot zoom to the last saved geometry
                        // takes priority over centering on the tracked position.
                        if (isLocationUpdating) {
                            checkLastSaved();
                        } else {
                            Log.d("CURRENT_LOC", "drawCenter1");
                            gismoMapView.drawCenter(previousLocation);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private GlobalState globalState;

    /**
     * Applies the default preference values.
     */
    private void forceDefaults() {
        showLogs("forceDefaults");
        // With readAgain false, the XML defaults are written only the first time, so settings the
        // user has already changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preference_new, false);
    }

    /**
     * On API 21 and later, where setZ exists, this raises the add button and the GPS status view
     * to a high elevation. The tracking-type button and the sliding buttons are set to elevation
     * 0.
     */
    private void setZOrdering() {
        showLogs("setZOrdering");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            addFeatureFAB.setZ(9999f);
            gpsStatusView.setZ(9999f);
            trackingTypeFAB.setZ(0f);
            saveFeatureFAB.setZ(0f);
            moreFeatureFAB.setZ(0f);
            revertFAB.setZ(0f);
            cancelFeatureFAB.setZ(0f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is the GlobalState instance. It is kept for the
        // removeAllBackgroundCalls call in onResume.
        globalState = (GlobalState) getApplicationContext();

        // The location service is started before the layout, so fixes can reach onLocationChanged.
        // onPause and onDestroy stop it again unless a line is being tracked, and onResume starts
        // it again.
        Intent locationServiceIntent = new Intent(MapActivity.this, GismoLocationService.class);
        startService(locationServiceIntent);

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map);
        // Fills every @BindView field and wires the @OnClick methods. Any view access before this
        // line would see null fields.
        ButterKnife.bind(this);
        saveFeatureFAB.setMainFABButton(addFeatureFAB);
        cancelFeatureFAB.setMainFABButton(addFeatureFAB);
        moreFeatureFAB.setMainFABButton(addFeatureFAB);
        revertFAB.setMainFABButton(addFeatureFAB);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        m_Editor = m_Pref.edit();

        // If the stored mode says a traced line is being added, the add button is hidden from the
        // start instead of staying visible until updateUI runs.
        if (PreferencesHelper.getInt("MODE", MAP_MODE_NORMAL) == MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
            addFeatureFAB.setVisibility(View.INVISIBLE);
        }

        forceDefaults();

        setDefaultOrientation();

        // Registers the @Subscribe handlers, such as onMapLoaded and onLocationChanged.
        bus.register(MapActivity.this);
        gismoHeader.installAsActionBar(MapActivity.this);

        // The adapter wraps this very list. loadConfiguration later clears and refills it in place
        // and then calls notifyDataSetChanged, so the field must not be reassigned after this
        // point or the list view would stop reflecting it.
        m_Items = new ArrayList<Feature>();
        m_Adapter = new ArrayAdapter<Feature>(this, R.layout.feature_item, R.id.text_spinner, m_Items);

        gismoMapViewHelper = new GismoMapViewHelper(gismoMapView);

        m_LocationManager = (LocationManager) getSystemService(MapActivity.this.LOCATION_SERVICE);

        m_SpinnerFeature.setAdapter(m_Adapter);

        // Cancelling the feature chooser returns to normal mode and forgets the polygon group
        // identifiers, so a later polygon starts with fresh ones from showDigitizeMode.
        m_ButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_Editor.putInt("MODE", MAP_MODE_NORMAL);
                m_Editor.commit();
                updateUI();
                polygonGroupID = null;
                polygonMemberGroupID = null;
                innerBoundaryGroupID = null;
            }
        });
        m_SpinnerFeature.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by m_Items, so the clicked position indexes it directly.
                Feature f = m_Items.get(position);
                showDigitizeMode(f);
            }
        });
    }

    /**
     * Handler of the android menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        gismoHeader.installMenuIcons(R.menu.menu_map_activity, menu, getMenuInflater());
        // The user guide entry is shown only when a non-empty guide address is stored. The guide
        // handler opens the same value with ACTION_VIEW.
        String guideUrl = PreferencesHelper.getString("KEY_USER_GUIDE_URL", "");
        MenuItem menuGuide = menu.findItem(R.id.guide_menu_item);
        if (guideUrl != null && guideUrl.length() > 0) {
            menuGuide.setVisible(true);
        } else {
            menuGuide.setVisible(false);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handler for menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tracking state is reread from preferences first. While a line is tracked, sync,
        // registrations, configuration change, log deletion and settings are refused with a toast.
        int menuId = item.getItemId();

        m_IsRunning = m_Pref.getBoolean("IS_RUNNING", false);
        m_Editor = m_Pref.edit();

        if (menuId == R.id.cloud_sync_menu_item) {
            if (!m_IsRunning) {
                // startUpload starts the sync service only when DataAccess reports data to upload.
                startUpload();
            } else {
                Toast.makeText(this, getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (menuId == R.id.registration_list_menu_item) {
            if (!m_IsRunning) {
                int mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
                if (mode == MAP_MODE_NORMAL) {
                    // The map's last location is handed over through GlobalState before the local
                    // feature list opens.
                    GlobalState.getAppInsatnce().lastKnownLocation = gismoMapView.getLastLocation();
                    Intent intent = new Intent(getBaseContext(), FeatureListLocalActivity.class);
                    startActivityForResult(intent, FEATURE_ACTIVITY_BROADCAST);
                } else {
                    Toast.makeText(this, getString(R.string.registrations_fail_action), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.registrations_fail), Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (menuId == R.id.layers_menu_item) {
            // The layer chooser needs the layer lists of an initialized map. BBOX layers are
            // removed from the lists given to the dialog, so it offers only ordinary layers; BBOX
            // layers are chosen through onNewBBox instead.
            if (gismoMapView.isInitialized()) {
                final MapLayers mapLayers = gismoMapView.getMapLayers();
                removeBBoxLayer(mapLayers.baseLayers);
                removeBBoxLayer(mapLayers.overLayers);
                LayerChooserDialog fragment = LayerChooserDialog.newInstance();
                fragment.setLayers(mapLayers, new LayerChooserDialog.LayerChooserListener() {

                    @Override
                    public void onLayersSaved() {
                        // On save, the visibility chosen in the dialog is stored as the default
                        // for both base and overlay layers and then applied to the map.
                        // configureMap reads these stored defaults after the next map load.
                        List<Layer> mapLayerList = Lists.newArrayList(Iterables.concat(mapLayers.baseLayers, mapLayers.overLayers));
                        LayerHelper.storeDefaultMainLayers(mapLayerList);
                        for (Layer layer : mapLayerList) {
                            gismoMapView.setLayerVisible(layer, layer.isVisible());
                        }
                    }
                });
                fragment.show(getSupportFragmentManager(), null);
            } else {
                Toast.makeText(this, getString(R.string.waiting_toast), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (menuId == R.id.change_config_menu_item) {
            if (!m_IsRunning) {
                int mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
                // Changing configuration is allowed only outside an edit. Pending data is sent
                // first, then DATA_DICTIONARY_ID is reset to 0 before ConfigurationActivity
                // replaces this screen.
                if (mode == MAP_MODE_NORMAL) {
                    startUpload();
                    m_Editor.putInt("DATA_DICTIONARY_ID", 0).apply();
                    finish();
                    Intent intent = new Intent(this, ConfigurationActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.change_config_fail_action), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.change_config_fail), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (menuId == R.id.delete_log_menu_item) {
            if (!m_IsRunning) {
                deleteHistoryDialog();
            } else {
                Toast.makeText(this, getString(R.string.delete_log_fail), Toast.LENGTH_LONG).show();
            }
        } else if (menuId == R.id.settings_menu_item) {
            if (!m_IsRunning) {
                startActivity(new Intent(this, PreferenceActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.settings_fail), Toast.LENGTH_LONG).show();
            }
            return true;

        } else if (menuId == R.id.log_off_menu_item) {
            doLogOff();
            return true;
        } else if (menuId == R.id.version_menu_item) {
            startActivity(new Intent(this, VersionActivity.class));
            return true;

        } else if (menuId == R.id.privacy_policy_menu_item) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;

        } else if (menuId == R.id.guide_menu_item) {
            String guideUrl = PreferencesHelper.getString("KEY_USER_GUIDE_URL", "");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(guideUrl)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deleting through the iterator is what allows removal from the list while walking it without
     * a ConcurrentModificationException.
     */
    private void removeBBoxLayer(List<Layer> layers) {
        showLogs("removeBBoxLayer");
        Iterator<Layer> iterator = layers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isBBoxLayer()) {
                iterator.remove();
            }
        }
    }

    /**
     * Guards tjekBuffer against running twice at the same time.
     */
    private boolean istjekBuffer = false;

    @OnClick(R.id.point_info_fab)
    protected void onPointInfoFABClicked() {
        pointInfoPrepare();
    }

    @BindView(R.id.point_info_fab)
    protected FloatingActionButton pointInfoLayerFAB;

    @OnClick(R.id.bbox_fab)
    protected void onBboxClicked() {
        showLogs("onBboxClicked");
        gismoMapView.requestBBOX();
    }

    @BindView(R.id.bbox_fab)
    protected FloatingActionButton bboxFAB;

    @OnClick(R.id.tracking_type_fab)
    protected void onTrackingTypeClicked() {

        // Cycles from NO_TRACKING to FOLLOW, and from FOLLOW to the value 6. Any mode that
        // contains all the TRACKING_HEADING bits returns to NO_TRACKING, and a value matching none
        // of the three checks is left unchanged.
        if (trackingType == IOLMap.TRACKING_NO_TRACKING) {
            trackingType = IOLMap.TRACKING_FOLLOW;
        } else if (trackingType == IOLMap.TRACKING_FOLLOW) {
            trackingType = 6;
        } else if ((trackingType & IOLMap.TRACKING_HEADING) == IOLMap.TRACKING_HEADING) {
            trackingType = IOLMap.TRACKING_NO_TRACKING;
        }

        // Requests a fresh location update, then refreshes the icon through updateUI before
        // passing the mode to the map. While tracking, the last accepted fix is redrawn as the
        // center marker.
        bus.post(new RequestLocationUpdate());

        updateUI();

        gismoMapView.setTrackingType(trackingType);
        if (m_IsRunning && previousLocation != null) {
            Log.d("CURRENT_LOC", "drawCenter2");
            gismoMapView.drawCenter(previousLocation);
        }
    }

    @BindView(R.id.tracking_type_fab)
    protected FloatingActionButton trackingTypeFAB;

    @OnClick(R.id.tracking_fab)
    protected void onTrackingFABClicked() {
        // Starting needs a known position. previousLocation is only set by onLocationChanged, so
        // before the first fix the user gets a toast. Stopping goes through stopLineLogning, which
        // may show a dialog instead when the line has too few points.
        if (!m_IsRunning) {
            if (previousLocation != null) {
                startTracking();
                updateUI();
            } else {
                showToast(getString(R.string.gps_not_ready));
            }
        } else {
            stopLineLogning(false);
        }
    }

    @BindView(R.id.tracking_fab)
    protected FloatingActionButton trackingFAB;

    @BindView(R.id.registration_counter_button)
    protected Button registrationCounter;

    @OnClick(R.id.registration_counter_button)
    protected void onRegistrationCounterClicked() {
        // The dialog is built asynchronously by setRegistrationCounter, so it is null until that
        // work has run once.
        if (registrationResetCounter != null) {
            registrationResetCounter.show();
        }
    }

    private AlertDialog registrationResetCounter;
    private AlertDialog trackedLineLimitNotReachedDialog;
    private Timer m_TimerBufferFull;
    private Subscription registrationCounterSub;

    @BindView(R.id.gps_status_button)
    protected View gpsStatusView;

    @OnClick(R.id.debug_button)
    protected void onDebugClicked() {
        DebugDialogFragment.newInstance().show(getSupportFragmentManager(), null);
    }

    /**
     * Begins recording a root tracked line. The foreground location service is started, and the
     * preferences get IS_RUNNING, a new group identifier and the configured logging feature, while
     * LOGNING_ORDER is removed.
     */
    private void startTracking() {
        showLogs("startTracking");
        Utils.log("START");
        m_IsRunning = true;
        new GismoLocationService.GismoLocationServiceLauncher().startServiceForegroundTracking(MapActivity.this);
        m_Editor.putBoolean("IS_RUNNING", true).apply();
        // Every point of this line is stored under this group identifier. stopLineLogning later
        // counts points by it, and redrawSyncedPoints loads the line by it.
        String logningGroupIDLocal = Utils.getUID();
        int logningFeatureLocal = GlobalState.getAppConfiguration().CurrentAppConfiguration.getLogningId();

        m_Editor.putString("LOGNING_GROUP_ID", logningGroupIDLocal);
        m_Editor.putInt("LOGNING_FEATURE_ID", logningFeatureLocal);
        m_Editor.remove("LOGNING_ORDER");
        m_Editor.apply();
        Utils.log("LOGNING STARTED LFI " + logningFeatureLocal + " LGI " + logningGroupIDLocal);
        GlobalState.isAppTracking = true;
        GlobalState.getAppConfiguration().FlagLogning = true;
        // Puts the map into mode 6 while tracking; this is the same value the tracking-type button
        // cycles through.
        trackingType = 6;
        gismoMapView.setTrackingType(6);
        // Clearing the last fix makes onLocationChanged accept the next one regardless of the
        // distance setting.
        previousLocation = null;
    }

    public static final int REQUEST_CODE_FOREGROUND = 1544;
    public static final int REQUEST_CODE_BACKGROUND = 1545;


    /**
     * A cancel operation has been done on feature - clearing data and resetting values.
     */
    @OnClick(R.id.cancel_feature_fab)
    protected void onCancelFeatureFABClicked() {
        // The mode is reread from preferences, because the stored value decides whether a traced
        // sub-line must be discarded below.
        m_Mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);

        // The buttons hidden here mirror the ones shown by showAddingFeatureView: only cancel for
        // points; cancel and save for lines and polygons, plus revert, which drawAddPointsOnMap
        // shows; and the more button for polygons.
        if ("POINT".equals(m_FeatureType)) {
            cancelFeatureFAB.hideFABUpper(false);
        } else {
            cancelFeatureFAB.hideFABUpper(false);
            saveFeatureFAB.hideFABUpper(true);
            revertFAB.hideFABSide(true);

            if (TextUtils.equals("POLYGON", m_FeatureType)) {
                moreFeatureFAB.hideFABSide(false);
            }
        }


        if (m_Mode == MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
            // Read first: stopping the sub-line removes SUB_LOGNING_GROUP_ID.
            String subLineGroupID = m_Pref.getString("SUB_LOGNING_GROUP_ID", "");
            stopLineLogning(true);

            // Discards every point already recorded for the cancelled sub-line.
            new DataAccess(getBaseContext()).deleteByGroupId(subLineGroupID, m_Pref.getString("TOKEN", ""));

        }

        // Dropping the saved snapshot means onActivityResult has nothing to restore for this edit.
        PreferencesHelper.edit().remove("stored_buffer").apply();

        gismoMapView.clearCurrentPolygon();
        gismoMapView.clearCurrentLine();

        m_Editor.putInt("MODE", MAP_MODE_NORMAL);
        m_Editor.commit();
        updateUI();
        redrawMap();
    }

    @OnClick(R.id.save_feature_fab)
    protected void onSaveFABClicked(View view) {
        handleSaveClick();
    }

    /**
     * Saves the current edit. The buffer and polygon identifiers are first snapshotted as JSON
     * under stored_buffer. If FeatureActivity is later cancelled, onActivityResult reads this
     * snapshot to put the points back for further editing.
     */
    private void handleSaveClick() {
        showLogs("handleSaveClick");

        String bufferJson = new Gson().toJson(new StoredBuffer(GlobalState.getAppConfiguration().GeoPointBuffer, polygonGroupID, polygonMemberGroupID, innerBoundaryGroupID));
        PreferencesHelper.edit().putString("stored_buffer", bufferJson).apply();

        // FEATURE_ID defaults to -1 when it is missing. Any exception in the save branch below
        // ends in the catch, which reports the problem, deletes the rows stored under GROUP_ID and
        // returns to normal mode.
        int cfId = m_Pref.getInt("FEATURE_ID", -1);
        m_Mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
        // For a traced line, saving means ending the sub-line. Only when stopLineLogning returns
        // true, meaning at least two points, does GROUP_ID switch to the sub-line's group and
        // FeatureActivity open. Otherwise its dialog is shown and the mode is unchanged.
        if (m_Mode == MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
            String lastLgi = m_Pref.getString("SUB_LOGNING_GROUP_ID", "");
            if (stopLineLogning(true)) {
                m_Editor.putInt("MODE", MAP_MODE_NORMAL);
                // GROUP_ID now names the traced points, so a cancel handled in onActivityResult
                // deletes exactly these points.
                m_Editor.putString("GROUP_ID", lastLgi);
                m_Editor.apply();
                m_IsRunning = false;
                Intent intent = new Intent(this, FeatureActivity.class);
                startActivityForResult(intent, FEATURE_ACTIVITY_BROADCAST);
            }
        } else {
            try {
                Feature f = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(cfId);

                // Example: a LINE with 2 points is checked by JTSHelper. A POLYGON with 2 points
                // skips the check and then gets the extra-point toast below. A POLYGON with 4
                // points is checked and saved only if the shape is valid.
                int geopointSize = GlobalState.getAppConfiguration().GeoPointBuffer.size();

                // Geometry validity is checked once the minimum point count is reached; an invalid
                // shape is refused with a snackbar and nothing is saved.
                if (geopointSize >= (f.Type.equals("LINE") ? 2 : 3) && !JTSHelper.checkIfGeometryIsValid(new ArrayList<>(GlobalState.getAppConfiguration().GeoPointBuffer), f.Type)) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.invalid_geometry, Snackbar.LENGTH_LONG).show();
                    return;
                }


                // A point has no minimum count. saveAndJumpToFeature asks the map for its center
                // when the buffer is empty.
                if (f.Type.equals("POINT")) {
                    saveAndJumpToFeature();
                } else if (f.Type.equals("LINE")) {
                    if (geopointSize < 2) {
                        showToast(getString(R.string.line_too_small));
                    } else {
                        saveAndJumpToFeature();
                    }
                } else {
                    // Polygon
                    if (geopointSize < 3) {
                        showToast(getString(R.string.add_exra_point_to_poligon));
                    } else {
                        saveAndJumpToFeature();
                    }
                }
            } catch (Exception exs) {
                showToast(getString(R.string.inactive_stand));
                CrashlyticsUtils.logE(exs);
                // The preferences and editor are fetched again before the cleanup, so the rollback
                // writes through a fresh editor.
                m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                m_Editor = m_Pref.edit();
                try {
                    String lgi = m_Pref.getString("GROUP_ID", "");
                    String token = m_Pref.getString("TOKEN", "");
                    new DataAccess(getBaseContext()).deleteByGroupId(lgi, token);
                } catch (Exception exx) {
                    Utils.log("deleteByGroupId fejlede " + exx.toString());
                }
                m_Editor.putInt("MODE", MAP_MODE_NORMAL).apply();
                updateUI();
            }
        }
    }

    @OnClick(R.id.more_actions_fab)
    protected void onMoreFABClicked() {
        handlePolygonMoreAction();
    }

    /**
     * For polygons, offers either a new polygon member or a hole. It returns false without a
     * dialog in normal mode. The choice only sets the identifiers: saveLocation stamps them on
     * each later point, and saveAndJumpToFeature closes each ring separately.
     */
    private boolean handlePolygonMoreAction() {
        showLogs("handlePolygonMoreAction");

        int mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
        if (mode == MAP_MODE_NORMAL) {
            return false;
        }

        String closePolygonItem = getString(R.string.polygon_action_more_dialog_item_close_polygon);
        String startHoleItem = getString(R.string.polygon_action_more_dialog_item_start_creating_hole);
        AlertDialog dialog = new AlertDialog.Builder(MapActivity.this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.polygon_action_more_dialog_title)
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setItems(new String[]{closePolygonItem, startHoleItem}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 starts a new member, with a fresh member identifier and no hole.
                        // Item 1 starts a hole with a fresh inner boundary identifier;
                        // saveLocation then finds the member that contains the hole's points.
                        if (item == 0) {
                            polygonMemberGroupID = Utils.getUID();
                            innerBoundaryGroupID = null;
                        } else {
                            polygonMemberGroupID = null;
                            innerBoundaryGroupID = Utils.getUID();
                        }

                    }
                })
                .create();
        dialog.show();
        return true;
    }

    /**
     * The add button has two roles. In normal mode it starts a new feature. During an edit it adds
     * a point, either at the map center or at the last GPS fix.
     */
    @OnClick(R.id.button_add)
    protected void onAddClicked() {

        // Starting requires at least one creatable feature. An empty list falls through to the
        // else branch, where it is reported as a configuration error.
        if (m_Pref.getInt("MODE", MAP_MODE_NORMAL) == MAP_MODE_NORMAL && m_Items.size() > 0) {
            // Each new feature begins with an empty point buffer and a new GROUP_ID. That is the
            // key under which its points are later stored and, on cancel, deleted.
            GlobalState.getAppConfiguration().GeoPointBuffer = new ArrayList<>();
            String lgi = Utils.getUID();

            m_Editor.putString("GROUP_ID", lgi);

            m_Editor.commit();

            // With several features the user chooses from the list first. With exactly one,
            // digitizing starts directly.
            if (m_Items.size() > 1) {
                m_Editor.putInt("MODE", MAP_MODE_ADDING_MULTIPLE_FEATURES);
                m_Editor.commit();
                updateUI();
            } else {
                Feature feature = m_Items.get(0);
                showDigitizeMode(feature);
            }

            setCrosshairVisible(true);
        } else {

            if (m_Items.size() == 0) {
                // Not allowed, check configuration.
                CrashlyticsUtils.logE(new Exception("no features provided"));
                // The reload action calls onMapLoaded with null. That handler never reads its
                // event, so null is accepted.
                Snackbar.make(findViewById(android.R.id.content), R.string.map_configuration_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.reload_map, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onMapLoaded(null);
                            }
                        })
                        .show();
                return;
            }


            // Without tracking, the point goes where the crosshair is, so the map center is
            // requested asynchronously. With tracking, the last accepted GPS fix is used, and
            // saveLocation ignores a null fix.
            if (trackingType == IOLMap.TRACKING_NO_TRACKING) {
                Log.d("CURRENT_LOC", "requestCenterMapPosition");
                gismoMapView.requestCenterMapPosition(new OnMapCenterCallback() {
                    @Override
                    public void onNewCenter(Location location) {

                        saveLocation(location);
                        // Tells the next onResume to skip its map reload once.
                        GlobalState.mapHelper.isCreatingPoint = true;
                    }
                });
            } else {
                Log.d("CURRENT_LOC", "requestCenterMapPosition");
                saveLocation(previousLocation);
                GlobalState.mapHelper.isCreatingPoint = true;
            }
        }


    }

    /**
     * Last fix accepted by the distance filter in onLocationChanged. It is null until the first
     * fix, and again right after startTracking.
     */
    private Location previousLocation;
    /**
     * Polygon identifiers for the current edit: the group for the whole polygon, the current
     * member, and the current hole, which is null when no hole is being drawn. They are
     * snapshotted in StoredBuffer and restored after a cancelled save.
     */
    private String polygonMemberGroupID;
    private String polygonGroupID;
    private String innerBoundaryGroupID;


    /**
     * Appends a fix to the point buffer for the feature in FEATURE_ID and redraws it; for point
     * features the save starts at once. A null location or a missing configuration adds nothing.
     */
    private void saveLocation(Location location) {
        showLogs("saveLocation");
        if (location == null) {
            return;
        }

        if (GlobalState.getAppConfiguration().CurrentAppConfiguration != null) {

            int gfi = m_Pref.getInt("FEATURE_ID", -1);
            Feature f = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(gfi);

            double altitudeAccuracy = 0;
            // Vertical accuracy exists only from API 26; older devices store 0.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                altitudeAccuracy = location.getVerticalAccuracyMeters();
            }

            RuteGeoPoint geo = new RuteGeoPoint();
            geo.Accuracy = location.getAccuracy();
            geo.Latitude = location.getLatitude();
            geo.Longitude = location.getLongitude();
            geo.altitude = location.getAltitude();

            geo.direction = location.getBearing();
            geo.speed = location.getSpeed();
            geo.altitudeAccuracy = altitudeAccuracy;
            geo.Type = f.Type;

            // Polygon points carry their group, member and hole identifiers, with empty ones left
            // unset, so that saveAndJumpToFeature can group them into rings.
            if (TextUtils.equals("POLYGON", f.Type)) {
                if (!TextUtils.isEmpty(polygonGroupID)) {
                    geo.GroupId = polygonGroupID;
                }

                if (!TextUtils.isEmpty(polygonMemberGroupID)) {
                    geo.setPolygonMemberID(polygonMemberGroupID);
                }

                if (!TextUtils.isEmpty(innerBoundaryGroupID)) {
                    geo.setInnerBoundaryID(innerBoundaryGroupID);
                    // A hole point must fall inside an existing member. JTSHelper returns that
                    // member's identifier, and an empty result refuses the point with a warning
                    // before it reaches the buffer.
                    String polygonMemberID = JTSHelper.getPolygonMemberIDOfClickedPoint(geo, new ArrayList<>(GlobalState.getAppConfiguration().GeoPointBuffer));
                    if (TextUtils.isEmpty(polygonMemberID)) {
                        Snackbar.make(findViewById(android.R.id.content), R.string.warning_hole_outside_polygon, Snackbar.LENGTH_LONG).show();
                        return;
                    } else {
                        geo.setPolygonMemberID(polygonMemberID);
                    }

                }
            }

            GlobalState.getAppConfiguration().GeoPointBuffer.add(geo);
            // For point features the save starts immediately, so the revert button is not updated.
            boolean isPointType = "POINT".equals(m_FeatureType);
            drawAddPointsOnMap(isPointType);

            if (isPointType) {
                saveAndJumpToFeature();
            }
        }
    }

    /**
     * Runs on the UI thread, so callers on other threads can use it. With saving true, only the
     * points are drawn. Otherwise the revert button is shown while the buffer holds points and
     * hidden when it is empty.
     */
    private void drawAddPointsOnMap(boolean saving) {
        showLogs("drawAddPointsOnMap");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gismoMapViewHelper.drawPointsOnMap(GlobalState.getAppConfiguration().GeoPointBuffer);

                if (saving) {
                    return;
                }

                if (GlobalState.getAppConfiguration().GeoPointBuffer.size() > 0) {
                    revertFAB.showFABSide(true);
                } else {
                    revertFAB.hideFABSide(true);
                }
            }
        });

    }

    @OnClick(R.id.compass_fab)
    public void onCompassFABClicked() {
        // onMapRotatedEvent hides this button whenever a rotation of 0 is reported.
        gismoMapView.setBearing(0);
    }

    @OnClick(R.id.revert_action_fab)
    public void onRevertFABClicked() {
        // Clears the drawn points, removes the newest buffered point and draws the rest.
        gismoMapView.clearPointLayer();
        GlobalState.getAppConfiguration().GeoPointBuffer.remove(GlobalState.getAppConfiguration().GeoPointBuffer.size() - 1);
        drawAddPointsOnMap(false);
    }

    private void setMapClickTolerance() {
        showLogs("setMapClickTolerance");
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferencesHelper.getTolerance(), getResources().getDisplayMetrics());
    }

    /**
     * Cleans the map and releases the bus. The location service is stopped only when no line is
     * being tracked, so a running track keeps its service.
     */
    @Override
    protected void onDestroy() {
        showLogs("onDestroy");
        gismoMapView.clean();
        bus.unregister(this);
        if (!m_IsRunning) {
            stopService(new Intent(this, GismoLocationService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("MAP PERFORMANCE", "On Stop called");
        showLogs("onStop");
        isLateCall = true;
        super.onStop();
    }

    /**
     * Stops the foreground location service and unsubscribes from tracking, then clears state. For
     * the root line, FlagLogning and IS_RUNNING are cleared and LOGNING_GROUP_ID is removed. For a
     * sub-line, the mode returns to normal, the SUB_LOGNING keys and IS_RUNNING are removed, and
     * IS_RUNNING is written false when no root line is logging. Both paths refresh the UI, the map
     * and the registration counter.
     */
    private void stopLineLogningInternal(boolean isSubLine) {
        showLogs("stopLineLogginInternal");
        new GismoLocationService.GismoLocationServiceLauncher().stopForeground(MapActivity.this);
        GlobalState.getAppInsatnce().getDefaultBus().post(new GismoLocationService.UnSubscribeFromLocationTrackingEvent());

        if (!isSubLine) {
            GlobalState.getAppConfiguration().FlagLogning = false;
            m_IsRunning = false;
            m_Editor.putBoolean("IS_RUNNING", false);

            m_Editor.remove("LOGNING_GROUP_ID");
            m_Editor.apply();
            updateUI();
            redrawMap();
        } else {
            GlobalState.getAppConfiguration().FlagSubLogning = false;
            m_IsRunning = false;
            m_Editor.putInt("MODE", MAP_MODE_NORMAL).remove("SUB_LOGNING_GROUP_ID").remove("SUB_LOGNING_FEATURE_ID").remove("SUB_LOGNING_ORDER").remove("IS_RUNNING").apply();
            if (!GlobalState.getAppConfiguration().FlagLogning) {
                m_Editor.putBoolean("IS_RUNNING", false).apply();
            }
            updateUI();
            redrawMap();
        }

        setRegistrationCounter();
    }

    private boolean stopLineLogning(boolean isSubLine) {
        showLogs("stopLineLogning");

        // Are we handling a sub-line or root line?
        final String logningGroupID;
        // The group whose points are counted depends on which line is being stopped.
        if (isSubLine) {
            logningGroupID = m_Pref.getString("SUB_LOGNING_GROUP_ID", "");
        } else {
            logningGroupID = m_Pref.getString("LOGNING_GROUP_ID", "");
        }

        final DataAccess dataAccess = new DataAccess(getBaseContext());
        GlobalState.isAppTracking = false;
        long count = dataAccess.getGeoPointsCountForGroupID(logningGroupID);
        // A line needs at least two points. Example: with 0 or 1 point stored, the user gets a
        // dialog and the method returns false; continuing just closes the dialog, while stopping
        // deletes the points and their attribute values and then stops. With 2 or more points it
        // stops at once and returns true.
        if (count <= 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
            builder.setMessage(R.string.tracking_min_size_not_reached);
            builder.setPositiveButton(getString(R.string.tracking_min_size_dialog_continue_tracking), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Final copy for use inside the dialog's listener.
            final String groupID = logningGroupID;
            builder.setNegativeButton(
                    getString(R.string.tracking_min_size_dialog_stop_tracking),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dataAccess.deleteGeoPointsAndAttributesValuesByGroupID(groupID);
                            stopLineLogningInternal(isSubLine);
                            dialog.dismiss();
                        }
                    })
                    .setTitle(R.string.tracking_min_size_dialog_title);
            // Kept in a field so that onPause can dismiss it while it is showing.
            trackedLineLimitNotReachedDialog = builder.create();
            trackedLineLimitNotReachedDialog.show();

            return false;
        } else {
            stopLineLogningInternal(isSubLine);
            return true;
        }
    }

    /**
     * Ask user for confirmation to delete all points of the current configuration.
     */
    private void deleteHistoryDialog() {
        showLogs("deleteHistoryDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
        builder.setMessage(getString(R.string.menu_delete_log));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataAccess dataAccessObject = new DataAccess(getBaseContext());
                int dataDictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", 0);

                String token = m_Pref.getString("TOKEN", "");

                // Only points and attribute values of the current configuration are deleted; the
                // map is then redrawn.
                dataAccessObject.deleteGeoPointsByConfig(dataDictionaryId);
                dataAccessObject.deleteAttributeValuesByConfig(dataDictionaryId);
                redrawMap();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Completes a map load once initializeMap has succeeded. URL overrides become dialogs, stored
     * layer visibility is applied, the configuration is loaded if needed, and stored points plus
     * any unsaved edit are redrawn. A location update is then requested and the default zoom is
     * set.
     */
    private void configureMap(final MapLayers mapLayers) {
        showLogs("configureMap");
        TextView noGpsText = findViewById(R.id.text_noGPS);
        noGpsText.setVisibility(View.GONE);

        gismoMapView.setUrlOverride(new WebClientOnUrlOverride() {
            @Override
            public boolean onUrlOverride(final String urlToOverride) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.createURLOverrideDialog(MapActivity.this, urlToOverride).show();
                    }
                });

                return true;
            }
        });

        List<Layer> dbLayers = LayerHelper.getDefaultMainLayers();

        // Each layer takes the visibility stored under the same name, and a layer with no stored
        // entry keeps its own. Every layer is then pushed to the map.
        for (Layer layer : Iterables.concat(mapLayers.baseLayers, mapLayers.overLayers)) {
            for (Layer dbLayer : dbLayers) {
                if (TextUtils.equals(dbLayer.getName(), layer.getName())) {
                    layer.setVisible(dbLayer.isVisible());
                    break;
                }
            }

            gismoMapView.setLayerVisible(layer, layer.isVisible());
        }

        // When no configuration can be loaded, loadConfiguration sends the user to
        // ConfigurationActivity and finishes this screen.
        if (GlobalState.getAppConfiguration().CurrentAppConfiguration == null) {
            loadConfiguration();
            // Without a stored configuration the activity is finishing and nothing is left to set up.
            if (GlobalState.getAppConfiguration().CurrentAppConfiguration == null) {
                return;
            }
        }
        redrawMap();

        int mode = PreferencesHelper.getInt("MODE", MAP_MODE_NORMAL);
        // Modes 1 and 2 may still hold an unsaved point buffer, for example when the map is
        // reloaded mid-edit, so that buffer is drawn again. A traced line is drawn by route events
        // instead.
        if (mode != MAP_MODE_NORMAL && mode != MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
            if (GlobalState.getAppConfiguration().GeoPointBuffer.size() > 0) {
                drawAddPointsOnMap("POINT".equals(PreferencesHelper.getString("FEATURE_TYPE", "")));
            }
        }

        setMapClickTolerance();

        bus.post(new RequestLocationUpdate());

        // Zoom is set last, so it uses the configuration that is now loaded.
        int defaultZoomLevel = GlobalState.getAppConfiguration().CurrentAppConfiguration.DefaultZoomLevel;
        gismoMapView.setZoom(defaultZoomLevel);
    }

    /**
     * Redraws stored points and, while tracking with a known fix, the center marker. It does
     * nothing until the map is initialized.
     */
    private void redrawMap() {
        showLogs("redrawMap");
        if (!gismoMapView.isInitialized()) {
            return;
        }
        redrawSyncedPoints();

        if (m_IsRunning && previousLocation != null) {
            Log.d("CURRENT_LOC", "drawCenter3");
            gismoMapView.drawCenter(previousLocation);
        }
    }

    private void redrawSyncedPoints() {
        showLogs("redrawSyncedPoints");
        if (!gismoMapView.isInitialized()) {
            return;
        }

        // The map is cleared right away on the calling thread. The points reappear only when the
        // background load below finishes.
        gismoMapView.clearMap();

        Observable<List<RuteGeoPoint>> observable = Observable.create(new Observable.OnSubscribe<List<RuteGeoPoint>>() {
            @Override
            public void call(Subscriber<? super List<RuteGeoPoint>> s) {
                String lgi = PreferencesHelper.getString("LOGNING_GROUP_ID", "");
                int dataDictionaryId = PreferencesHelper.getInt("DATA_DICTIONARY_ID", 0);

                final List<RuteGeoPoint> pointsSynced = new DataAccess(GlobalState.getAppInsatnce()).getHistoryGeoPoints(dataDictionaryId, true, lgi);
                final List<RuteGeoPoint> pointsBuffer = new DataAccess(GlobalState.getAppInsatnce()).getHistoryGeoPoints(dataDictionaryId, false, lgi);

                // Synchronised points come first, then unsynchronised ones, for the current
                // dictionary and logging group.
                List<RuteGeoPoint> points = new LinkedList<>();
                points.addAll(pointsSynced);
                points.addAll(pointsBuffer);
                s.onNext(points);
                s.onCompleted();
            }
        });

        // Both subscribeOn and observeOn use the computation scheduler, so the result callback
        // also runs off the main thread. It may query the database there, and each map or view
        // call is posted with runOnUiThread.
        observable
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<List<RuteGeoPoint>>() {
                    @Override
                    public void call(final List<RuteGeoPoint> routeGeopoints) {
                        // While tracking, the root line is also reloaded by its group identifier
                        // and drawn as the follow-me line.
                        if (m_IsRunning) {
                            String lgi = PreferencesHelper.getString("LOGNING_GROUP_ID", "");
                            int dataDictionaryId = PreferencesHelper.getInt("DATA_DICTIONARY_ID", 0);

                            List<RuteGeoPoint> geoPoints = new DataAccess(GlobalState.getAppInsatnce()).getGeoPointByGroupID(dataDictionaryId, lgi);
                            final List<OLPoint> olPoints = new ArrayList<>(geoPoints.size());
                            for (RuteGeoPoint geoPoint : geoPoints) {
                                olPoints.add(new OLPoint(geoPoint.Latitude, geoPoint.Longitude, geoPoint.altitude));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLogs("Draw Lines");
                                    gismoMapView.drawFollowMeLine(new OLLine(olPoints), true);
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLogs("Draw Points");
                                gismoMapViewHelper.redrawPointsOnMap(routeGeopoints, false, true);
                                // The first redraw after a reload also performs the one-shot zoom
                                // to the last saved geometry.
                                if (isLocationUpdating) {
                                    checkLastSaved();
                                }
                                rl_map_progress.setVisibility(View.GONE);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CrashlyticsUtils.logE(throwable);
                    }
                });
    }

    /**
     * Counts data still waiting for upload in the current configuration and stores BUFFER as true
     * only when nothing is pending. For example, 0 points and 0 attributes gives true, while 3
     * points and 0 attributes gives false. It runs on the Timer thread and from the broadcast
     * receiver, so the UI refresh is sent through m_Handler.
     */
    private void tjekBuffer() {
        // The flag skips a call that arrives while another one is still counting.
        if (!istjekBuffer) {
            istjekBuffer = true;
            showLogs("tjekBuffer");
            DataAccess dataAccessObject = new DataAccess(getBaseContext());
            int dataDictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", 0);

            int nogeo = dataAccessObject.getNumberOfGeoPointsInBuffer(false, dataDictionaryId);
            int noatt = dataAccessObject.getNumberOfAttributesInBuffer(false, dataDictionaryId);
            boolean buffer;
            if ((nogeo + noatt) == 0) {
                buffer = true;
            } else {
                buffer = false;
            }

            m_Editor.putBoolean("BUFFER", buffer);

            m_Editor.commit();

            Message msg = Message.obtain();
            msg.arg1 = 2;
            m_Handler.sendMessage(msg);
            istjekBuffer = false;
        }
    }

    /**
     * Decides first whether to rebuild the map, then restarts everything onPause stopped: the
     * location service, the buffer timer, the receiver, and the upload and redraw requests. If the
     * stored log-on date is not today, the user is logged off instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A point was just created through the add button, so the reload is skipped once and the
        // flag is cleared.
        if (GlobalState.mapHelper.isCreatingPoint) {
            Log.d("CHECK_RESUME", "is point created");
            GlobalState.mapHelper.isCreatingPoint = false;
        } else if ((GlobalState.mapHelper.isMapRefresh && !GlobalState.isAppTracking) || isFirstInitialized) {
            // A reload happens on the first resume, or when a refresh is requested and no line is
            // being tracked.
            Log.d("CHECK_RESUME", "is map refresh");
            rl_map_progress.setVisibility(View.VISIBLE);
            try {
                if (gismoMapView != null) {
                    gismoMapView.clean();
                }
            } catch (Exception ex) {

            }
            // resetAll reinitializes the map view; configureMap finishes the load later, through
            // onMapLoaded.
            resetAll();
            isFirstInitialized = false;
            // The refresh flag is set again here and in the final else branch.
            GlobalState.mapHelper.isMapRefresh = true;

            // After a save, centerOnClickMap holds that feature's points, and the map zooms to
            // them.
            if (gismoMapView != null && GlobalState.mapHelper.centerOnClickMap.size() > 0) {
                Log.d("CURRENT_LOC", "zoomToExtent1");
                gismoMapView.zoomToExtent(GlobalState.mapHelper.centerOnClickMap);
            }
            isLocationUpdating = true;
        } else {
            GlobalState.mapHelper.isMapRefresh = true;
        }
        Log.d("MAP PERFORMANCE", "On Resume called");
        showLogs("onResume");
        globalState.removeAllBackgroundCalls();

        setRegistrationCounter();

        // Background location permission exists only from Android 10, API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            checkPermissionStatus();
        }

        // Check if debugging information should be visible
        if (PreferencesHelper.isDebugVisible()) {
            debugInformation.setVisibility(View.VISIBLE);
        } else {
            debugInformation.setVisibility(View.GONE);
        }


        try {
            Intent locationServiceIntent = new Intent(MapActivity.this, GismoLocationService.class);
            startService(locationServiceIntent);
        } catch (Exception ex) {

        }

        isLateCall = false;

        // Errors queued while the screen was stopped are replayed now that isLateCall is false,
        // and then forgotten.
        for (ServerErrorEvent event : lateServerErrorEvents) {
            onServerErrorEvent(event);
        }
        lateServerErrorEvents.clear();


        Utils.log("onResume()");
        // The map connection uses SSL according to MAP_SSL, defaulting to the bundled resource
        // value.
        gismoMapView.useSSLMapConnection(m_Pref.getBoolean("MAP_SSL", getResources().getBoolean(R.bool.default_map_ssl)));
        String lastDate = m_Pref.getString("LOG_ON_DATE", "");
        String todayDate = getCurrentDate();

        // The session is valid only on the day it was opened: LOG_ON_DATE must equal today's date
        // from getCurrentDate.
        if (lastDate.equals(todayDate)) {
            try {
                setDefaultOrientation();
                m_TimerBufferFull = new Timer("MIN_TIMER");
                TimerTask bufferCheckTask = new TimerTask() {
                    @Override
                    public void run() {
                        tjekBuffer();
                    }
                };
                // The first check runs after 30 s and then every 30 s. onPause cancels the timer,
                // and each resume creates a new one.
                m_TimerBufferFull.scheduleAtFixedRate(bufferCheckTask, 30000, 1000 * 30);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("dk.le34.gismo.NO_DATA_TO_SYNC");
                intentFilter.addAction("dk.le34.gismo.MARK_FOR_SYNC_FAILED");
                intentFilter.addAction("dk.le34.gismo.LOGGER");
                intentFilter.addAction("dk.le34.gismo.NO_LOGGER");
                intentFilter.addAction("dk.le34.gismo.TRY_UPLOAD_FAILED");
                intentFilter.addAction("dk.le34.gismo.TRY_UPLOAD_FINISHED");
                intentFilter.addAction("dk.le34.gismo.REDRAW_LAYER");
                intentFilter.addAction("dk.le34.gismo.GET_FEATURE_OK");
                intentFilter.addAction("dk.le34.gismo.GET_FEATURE_FAILED");
                intentFilter.addAction("dk.le34.gismo.UPLOAD_INFO");

                // Registered here and unregistered in onPause, so broadcasts reach the screen only
                // between resume and pause.
                registerReceiver(m_LE34Receiver, intentFilter);

                m_Mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);

                // In mode 1 the map stops tracking and shows the crosshair, so onAddClicked places
                // the point at the map center rather than at the GPS position.
                gismoMapView.setTrackingType(trackingType);
                if (m_Mode == MAP_MODE_NORMAL) {
                    if (gismoMapView.isInitialized()) {
                        gismoMapView.clearCurrentPolygon();
                        gismoMapView.clearCurrentLine();
                    }
                } else if (m_Mode == MAP_MODE_ADDING_FEATURE) {
                    gismoMapView.setTrackingType(IOLMap.TRACKING_NO_TRACKING);
                    setCrosshairVisible(true);
                }

                Intent intent;

                // Asks Gismo3Service to try an upload and to check for redraws; onPause later
                // sends DONT_CHECK_REDRAW.
                intent = new Intent(this, Gismo3Service.class);
                intent.addCategory("dk.le34.gismo.TRY_UPLOAD");
                startService(intent);
                intent = new Intent(this, Gismo3Service.class);
                intent.addCategory("dk.le34.gismo.CHECK_REDRAW");
                startService(intent);
                // loadConfiguration runs last and may finish the activity when no configuration
                // exists.
                loadConfiguration();
            } catch (Exception exs) {
            }
        } else {
            doLogOff();
        }
    }

    /**
     * Rebuilds the map web view and gives it the bus, through which the map's events reach
     * handlers such as onMapLoaded. The location-source check is then posted to the UI thread.
     */
    private void resetAll() {
        setDefaultOrientation();
        gismoMapView.initializeWebView(MapActivity.this);
        gismoMapView.init("https://maps.example/Gis34MobileMap/ol3v8_4/index.html", bus);
        gismoMapView.setTrackingType(trackingType);
        setZOrdering();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verifyLocationSources();
            }
        });
    }

    /**
     * On Android 10 and later: when coarse location is granted but background location is missing,
     * a dialog explains the need before the background permission is requested. Without coarse
     * location, both permissions are requested at once.
     */
    private void checkPermissionStatus() {
        showLogs("checkPermissionStatus");
        if (ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            int backgroundPermission = ActivityCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (backgroundPermission != PackageManager.PERMISSION_GRANTED) {


                Utils.OnTwoButtonDialogClickListener callbackListener = new Utils.OnTwoButtonDialogClickListener() {
                    @Override
                    public void onDialogPositiveButtonClick(Dialog dialog) {
                        String[] permissions = new String[1];
                        permissions[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                        ActivityCompat.requestPermissions(MapActivity.this, permissions, REQUEST_CODE_BACKGROUND);
                    }

                    @Override
                    public void onDialogNegativeButtonClick(Dialog dialog) {


                    }
                };
                Utils.showTwoButtonDialogWithCallBack(MapActivity.this, getString(R.string.background_alert_title), getString(R.string.background_alert_message), getString(R.string.background_alert_cancel), getString(R.string.background_alert_ok), false, callbackListener);

            }

        } else {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
            permissions[1] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            ActivityCompat.requestPermissions(MapActivity.this, permissions, REQUEST_CODE_BACKGROUND);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Recomputes on a computation thread how many counted registrations the current user made
     * today in this configuration, and shows that number. Uploaded points from other days are
     * deleted along the way, and the reset dialog is rebuilt on the UI thread.
     */
    private void setRegistrationCounter() {
        showLogs("setRegistrationCounter");
        registrationCounterSub = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                DataAccess dataAccess = new DataAccess(MapActivity.this);

                int dictionaryId = PreferencesHelper.getInt("DATA_DICTIONARY_ID", 0);
                String token = PreferencesHelper.getString("TOKEN", "");

                List<RuteGeoPoint> points = dataAccess.getPointsWithRegistrationCounter();
                List<RuteGeoPoint> todayCounterPoints = new ArrayList<>();
                List<RuteGeoPoint> toDeletePoints = new ArrayList<>();
                // Today runs from the first to the last millisecond of the current local day.
                DateTime todayStartTime = DateTime.now().millisOfDay().withMinimumValue();
                DateTime todayEndTime = DateTime.now().millisOfDay().withMaximumValue();
                Interval todayInterval = new Interval(todayStartTime, todayEndTime);

                for (RuteGeoPoint point : points) {
                    // Timestamps use the pattern yyyy-MM-dd HH:mm:ss. A string that does not parse
                    // ends the stream through onError.
                    boolean isTodayPoint = todayInterval.contains(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(point.Timestamp));
                    // A point counts when it is marked counted, is from today, and matches the
                    // current token and dictionary. Of the remaining points, only those with
                    // Upload equal to 1 and not from today are deleted.
                    if (point.isCounted() && isTodayPoint && TextUtils.equals(point.Token, token) && point.getDataDictionaryID() == dictionaryId) {
                        todayCounterPoints.add(point);
                    } else {
                        if (point.Upload == 1 && !isTodayPoint) {
                            toDeletePoints.add(point);
                        }
                    }
                }
                // The count is emitted before the deletions. Those deletions affect only points
                // from other days, so they cannot change the count.
                subscriber.onNext(todayCounterPoints.size());
                for (RuteGeoPoint point : toDeletePoints) {
                    dataAccess.deleteGeoPoint(point.MetaDataId, point.Token);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registrationResetCounter = new AlertDialog.Builder(MapActivity.this, R.style.AppCompatAlertDialogStyle)
                                .setTitle(R.string.reset_registration_counter_title)
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, int which) {
                                        // Confirming disables the counter for each of today's
                                        // points on a new thread, then reruns
                                        // setRegistrationCounter on the main thread to show the
                                        // new count.
                                        Observable.create(new Observable.OnSubscribe<Boolean>() {
                                            @Override
                                            public void call(Subscriber<? super Boolean> subscriber) {
                                                for (RuteGeoPoint point : todayCounterPoints) {
                                                    dataAccess.disableCounterForGeoPoint(point.GroupId);
                                                }
                                                subscriber.onNext(true);
                                                subscriber.onCompleted();
                                            }
                                        })
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe(new Action1<Boolean>() {
                                                    @Override
                                                    public void call(Boolean aBoolean) {
                                                        if (aBoolean) {
                                                            setRegistrationCounter();
                                                        }

                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                    }
                                })
                                .create();
                    }
                });

                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Visibility is set on completion, after the count text has been set.
                        registrationCounter.setVisibility(PreferencesHelper.isRegistrationCounterVisible() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CrashlyticsUtils.logE(e);
                    }

                    @Override
                    public void onNext(Integer counter) {
                        registrationCounter.setText(getString(R.string.registration_counter, counter));
                    }
                });
    }

    /**
     * Enters digitize mode for the given feature. Lines with tracing enabled start tracking.
     *
     * @param feature which is currently being showed.
     */
    private void showDigitizeMode(Feature feature) {
        showLogs("showDigitializeMode");
        boolean rememberStyle = PreferencesHelper.getBoolean("REMEMBER_STYLE", true);
        // Without REMEMBER_STYLE, every stored preference whose key starts with an attribute
        // type's remember key is removed, which drops the remembered attribute values.
        if (!rememberStyle) {
            Map<String, ?> allPreferences = PreferencesHelper.getAll();
            Set<String> keys = allPreferences.keySet();

            SharedPreferences.Editor editor = PreferencesHelper.edit();

            for (AttributeType attributeType : AttributeType.values()) {
                String rememberValueKey = attributeType.getRememberValueKEY();

                if (rememberValueKey == null) {
                    continue;
                }

                for (String key : keys) {
                    if (key.startsWith(attributeType.getRememberValueKEY())) {
                        editor.remove(key);
                    }
                }
            }
            editor.apply();
        }

        // remove picture data
        for (Attribute attribute : feature.Attributes) {
            // Picture keys are per attribute ID: a file attribute drops its picture and thumbnail,
            // and an image-angle attribute drops its angle.
            if (attribute.AttributeTypeName.equals("FileAttribute")) {
                m_Editor.remove("PICTURE_" + attribute.ID);
                m_Editor.remove("PICTURE_THUMB_" + attribute.ID);
            } else if (attribute.AttributeTypeName.equals("ImageAngleAttribute")) {
                m_Editor.remove("PICTURE_ANGLE_" + attribute.ID);
            }
        }
        m_Editor.apply();

        // The entry mode depends on the geometry type. Points are placed by hand or saved at once,
        // lines are placed by hand or traced from GPS, and any other type is handled as a polygon.
        AppConfig configuration = GlobalState.getAppConfiguration().CurrentAppConfiguration;
        if (feature.Type.equals("POINT")) {
            // Precision 0 lets the user place the point on the map. Any other value saves at once;
            // saveAndJumpToFeature then asks the map for its center because the buffer is still
            // empty.
            if (configuration.Precision == 0) {
                m_Editor.putInt("MODE", MAP_MODE_ADDING_FEATURE);
                m_Editor.putInt("FEATURE_ID", feature.ID);
                m_Editor.putString("FEATURE_TYPE", feature.Type);
                m_Editor.commit();
                updateUI();
            } else {
                m_Editor.putInt("FEATURE_ID", feature.ID);
                m_Editor.putString("FEATURE_TYPE", feature.Type);
                m_Editor.commit();

                saveAndJumpToFeature();
            }
        } else if (feature.Type.equals("LINE")) {
            boolean startLogging = false;
            // The first add-on with this feature's ID decides: Tracing equal to 1 starts tracing,
            // and any other value means manual placement. A line without an add-on is placed
            // manually.
            for (FeatureAddOn featureAddOn : configuration.FeatureAddOns) {

                if (feature.ID == featureAddOn.FeatureId) {
                    if (featureAddOn.Tracing == 1) {
                        startLogging = true;
                    } else {
                        startLogging = false;

                    }
                    break;
                }
            }
            if (!startLogging) {
                m_Editor.putInt("MODE", MAP_MODE_ADDING_FEATURE);
                m_Editor.putInt("FEATURE_ID", feature.ID);
                m_Editor.putString("FEATURE_TYPE", feature.Type);
                m_Editor.commit();
                updateUI();
            } else {
                // Check for GPS connection
                if (gismoMapView.getLastLocation() != null) {
                    // Tracing needs a known position from the map. Without one, nothing changes
                    // except a toast.
                    m_Editor.putInt("MODE", MAP_MODE_AUTO_TRACKING_FEATURE_ADD).putInt("FEATURE_ID", feature.ID).putString("FEATURE_TYPE", feature.Type).apply();
                    Utils.log("START");
                    m_IsRunning = true;
                    String sublgi = Utils.getUID();
                    int sublfi = feature.ID;
                    // The sub-line gets its own group identifier and feature ID, and its order key
                    // is removed. routeRedrawEvent reads these keys while the mode is 3.
                    m_Editor.putBoolean("IS_RUNNING", true).putString("SUB_LOGNING_GROUP_ID", sublgi).putInt("SUB_LOGNING_FEATURE_ID", sublfi).remove("SUB_LOGNING_ORDER").apply();
                    GlobalState.getAppConfiguration().FlagSubLogning = true;

                    gismoMapView.setTrackingType(6);
                    updateUI();
                    // startTracking also starts the foreground service, writes a new
                    // LOGNING_GROUP_ID and sets FlagLogning.
                    startTracking();
                } else {
                    showToast(getString(R.string.gps_not_ready));
                }
            }
        } else {
            Utils.log("Feature type POLYGON");
            m_Editor.putInt("MODE", MAP_MODE_ADDING_FEATURE);
            m_Editor.putInt("FEATURE_ID", feature.ID);
            m_Editor.putString("FEATURE_TYPE", feature.Type);
            m_Editor.commit();
            // A new polygon gets a group identifier and its first member identifier, with no hole
            // open.
            polygonGroupID = Utils.getUID();
            polygonMemberGroupID = Utils.getUID();
            innerBoundaryGroupID = null;

            updateUI();
        }
    }

    /**
     * Stores the buffered points as the current feature and opens FeatureActivity. With an empty
     * buffer, it first asks the map for its center, adds that as the only point and then calls
     * itself again, now with one point.
     */
    private void saveAndJumpToFeature() {
        showLogs("saveAndJumpToFeature");
        if (GlobalState.getAppConfiguration().GeoPointBuffer.size() == 0) {
            gismoMapView.requestCenterMapPosition(new OnMapCenterCallback() {
                @Override
                public void onNewCenter(Location location) {
                    RuteGeoPoint geo = new RuteGeoPoint();
                    geo.Accuracy = location.getAccuracy();
                    geo.Latitude = location.getLatitude();
                    geo.Longitude = location.getLongitude();
                    geo.altitude = location.getAltitude();

                    GlobalState.getAppConfiguration().GeoPointBuffer.add(geo);
                    saveAndJumpToFeature();
                }
            });
        } else if (GlobalState.getAppConfiguration().GeoPointBuffer.size() > 0) {
            DataAccess dataAccess = new DataAccess(getBaseContext());
            int gfi = m_Pref.getInt("FEATURE_ID", -1);
            String lgi = m_Pref.getString("GROUP_ID", "");
            String token = m_Pref.getString("TOKEN", "");
            int dictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", -1);
            // Remove previous points linked with the group identifier
            dataAccess.deleteByGroupId(lgi, token);

            Feature f = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(gfi);

            // Close each polygon ring by repeating its first point
            if (f.Type.equals("POLYGON")) {
                // The first point of each ring is found by key: the member identifier for outer
                // rings, and the hole identifier plus the member identifier for holes. Each first
                // point is then appended again to close its ring. Example: a buffer A, B, C of one
                // member becomes A, B, C, A.
                Map<String, RuteGeoPoint> groupMap = new HashMap<>();

                for (RuteGeoPoint geo_point : GlobalState.getAppConfiguration().GeoPointBuffer) {
                    String key;
                    if (TextUtils.isEmpty(geo_point.getInnerBoundaryID())) {
                        key = geo_point.getPolygonMemberID();
                    } else {
                        key = geo_point.getInnerBoundaryID() + geo_point.getPolygonMemberID();
                    }

                    if (groupMap.containsKey(key)) {
                        continue;
                    }

                    groupMap.put(key, geo_point);
                }

                for (RuteGeoPoint geopoint : groupMap.values()) {
                    GlobalState.getAppConfiguration().GeoPointBuffer.add(geopoint);
                }

            }

            // WFS-T features are stored with the action CREATE; others get an empty action.
            String action = f.WFSTFeature > 0 ? "CREATE" : "";
            List<OLPoint> olPoints = new ArrayList<>();
            // Points are written with order 0, 1, 2 and so on, in buffer order.
            int order = 0;
            for (RuteGeoPoint geo_point : GlobalState.getAppConfiguration().GeoPointBuffer) {
                dataAccess.addGeoPoint(geo_point.Latitude, geo_point.Longitude, geo_point.Accuracy, gfi, lgi, order, "", dictionaryId, action, "", token, false, geo_point.getInnerBoundaryID(), geo_point.getPolygonMemberID(), f.Type, geo_point.altitude, geo_point.altitudeAccuracy, geo_point.direction, geo_point.speed);
                olPoints.add(new OLPoint(geo_point.Latitude, geo_point.Longitude, geo_point.altitude));
                order++;
            }

            // Keeps the saved points so that the next onResume reloads the map and zooms to them.
            GlobalState.mapHelper.centerOnClickMap = olPoints;
            GlobalState.mapHelper.isMapRefresh = true;

            // The buffer is cleared after writing. stored_buffer still holds the snapshot in case
            // the edit is cancelled.
            GlobalState.getAppConfiguration().GeoPointBuffer.clear();
            Intent intent = new Intent(this, FeatureActivity.class);
            startActivityForResult(intent, FEATURE_ACTIVITY_BROADCAST);
        } else {
            showToast("GPS position mistet...");
            m_Editor.putInt("MODE", MAP_MODE_NORMAL);
            m_Editor.apply();
            gismoMapView.setTrackingType(IOLMap.TRACKING_FOLLOW);
            updateUI();
        }
    }

    /**
     * Rereads mode, buffer, tracking and configuration flags from preferences, then sets icons and
     * button visibility for the current mode. It touches views, so callers off the main thread go
     * through m_Handler.
     */
    private void updateUI() {
        showLogs("updateUI");
        m_Mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
        m_Buffer = m_Pref.getBoolean("BUFFER", true);
        m_IsRunning = m_Pref.getBoolean("IS_RUNNING", false);
        m_HasLogning = m_Pref.getBoolean("HAS_LOGNING", false);
        m_HasFeatures = m_Pref.getBoolean("HAS_FEATURES", false);
        m_ConfigName = m_Pref.getString("CONFIG_NAME", "");
        m_FeatureType = m_Pref.getString("FEATURE_TYPE", "");

        gismoHeader.setHeaderText(m_ConfigName);

        // The point-info button appears only when the configuration lists point-info layers.
        if (GlobalState.getAppConfiguration().CurrentAppConfiguration.PointInfoLayers != null && GlobalState.getAppConfiguration().CurrentAppConfiguration.PointInfoLayers.size() > 0) {
            pointInfoLayerFAB.setVisibility(View.VISIBLE);
        } else {
            pointInfoLayerFAB.setVisibility(View.GONE);
        }

        Drawable drawableTrackingType = VectorDrawableCompat.create(getResources(), R.drawable.crosshairs_gps, null);

        // Black crosshair for no tracking, coloured crosshair for follow, and coloured compass
        // when all the heading bits are set.
        if (trackingType == IOLMap.TRACKING_NO_TRACKING) {
            drawableTrackingType.setColorFilter(ContextCompat.getColor(this, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
        } else if (trackingType == IOLMap.TRACKING_FOLLOW) {
            drawableTrackingType.setColorFilter(ContextCompat.getColor(this, R.color.tracking_active_color), PorterDuff.Mode.SRC_ATOP);
        } else if ((trackingType & IOLMap.TRACKING_HEADING) == IOLMap.TRACKING_HEADING) {
            drawableTrackingType = VectorDrawableCompat.create(getResources(), R.drawable.compass, null);
            drawableTrackingType.setColorFilter(ContextCompat.getColor(this, R.color.tracking_active_color), PorterDuff.Mode.SRC_ATOP);
        }
        trackingTypeFAB.setImageDrawable(drawableTrackingType);


        // The crosshair is hidden first, and shown again only in the two manual adding modes.
        setCrosshairVisible(false);

        if (m_Mode == MAP_MODE_ADDING_FEATURE) {
            setCrosshairVisible(true);
            showAddingFeatureView();
            trackingTypeFAB.setVisibility(View.VISIBLE);
            gpsStatusView.setVisibility(View.VISIBLE);
        } else if (m_Mode == MAP_MODE_ADDING_MULTIPLE_FEATURES) {
            setCrosshairVisible(true);
            trackingTypeFAB.setVisibility(View.INVISIBLE);
            gpsStatusView.setVisibility(View.INVISIBLE);

            m_LayoutFeature.setVisibility(View.VISIBLE);

            addFeatureFAB.setVisibility(View.INVISIBLE);
            trackingFAB.setVisibility(View.INVISIBLE);
        } else if (m_Mode == MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
            setCrosshairVisible(false);
            trackingTypeFAB.setVisibility(View.VISIBLE);
            gpsStatusView.setVisibility(View.VISIBLE);

            addFeatureFAB.setVisibility(View.INVISIBLE);
            // In mode 3, showAddingFeatureView runs once after the next layout pass. The listener
            // removes itself, so it does not run on later layouts.
            addFeatureFAB.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            showAddingFeatureView();

                            addFeatureFAB.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

            trackingFAB.setVisibility(View.INVISIBLE);
            m_LayoutFeature.setVisibility(View.GONE);
        } else if (GlobalState.getAppConfiguration().PointInfoActive) {
            // With point info active, the add and tracking buttons and the feature list are
            // hidden.
            trackingFAB.setVisibility(View.INVISIBLE);
            addFeatureFAB.setVisibility(View.INVISIBLE);
            m_LayoutFeature.setVisibility(View.GONE);
        } else {
            // Normal mode: the editing buttons go away. The tracking and add buttons appear
            // depending on whether the configuration has logging and features.
            m_LayoutFeature.setVisibility(View.GONE);
            saveFeatureFAB.hideFABUpper(true);
            moreFeatureFAB.hideFABSide(false);
            revertFAB.hideFABSide(true);
            cancelFeatureFAB.hideFABSide(false);

            trackingTypeFAB.setVisibility(View.VISIBLE);
            gpsStatusView.setVisibility(View.VISIBLE);

            if (!m_IsRunning) {
                trackingFAB.setImageResource(R.drawable.play);
            } else {
                trackingFAB.setImageResource(R.drawable.stop);
            }
            if (m_HasLogning) {
                showLogs("m_HasLogning == true");
                trackingFAB.setVisibility(View.VISIBLE);
            } else {
                trackingFAB.setVisibility(View.INVISIBLE);
            }
            if (m_HasFeatures) {
                showLogs("m_HasFeatures");
                addFeatureFAB.setVisibility(View.VISIBLE);
                addFeatureFAB.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.primary_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                addFeatureFAB.setVisibility(View.INVISIBLE);
            }

            gismoMapView.setTrackingType(trackingType);
        }

        gismoHeader.setUploadStatus(m_Buffer);
    }

    /**
     * Shows the editing buttons for the feature type: cancel for all types, save for lines and
     * polygons, and the more button for polygons only. The add button stays hidden while a line is
     * traced.
     */
    private void showAddingFeatureView() {
        showLogs("showAddingFeatureView");
        trackingFAB.setVisibility(View.INVISIBLE);
        if (m_Mode != MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
            addFeatureFAB.setVisibility(View.VISIBLE);
        } else {
            addFeatureFAB.setVisibility(View.INVISIBLE);
        }
        addFeatureFAB.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.adding_feature_fab_color), PorterDuff.Mode.SRC_ATOP);
        m_LayoutFeature.setVisibility(View.GONE);
        if (m_FeatureType.equals("POINT")) {
            cancelFeatureFAB.showFABUpper(false);
        } else {
            cancelFeatureFAB.showFABUpper(false);
            saveFeatureFAB.showFABUpper(true);

            if (TextUtils.equals(m_FeatureType, "POLYGON")) {
                moreFeatureFAB.showFABSide(false);

            }


        }
    }

    /**
     * Loads the configuration stored for DATA_DICTIONARY_ID and EMAIL, but only when none is in
     * memory. It then saves the name and flags to preferences for updateUI and rebuilds the
     * feature lists. Without a configuration, the user is sent back to ConfigurationActivity and
     * this screen finishes.
     */
    private void loadConfiguration() {
        showLogs("loadConfiguration");
        int appConfigID = m_Pref.getInt("DATA_DICTIONARY_ID", 0);
        String email = m_Pref.getString("EMAIL", "");

        if (GlobalState.getAppConfiguration().CurrentAppConfiguration == null) {
            DataAccess dataAccessObject = new DataAccess(getBaseContext());
            GlobalState.getAppConfiguration().CurrentAppConfiguration = dataAccessObject.getAppConfiguration(appConfigID, email);
        }

        if (GlobalState.getAppConfiguration().CurrentAppConfiguration != null) {
            m_Editor.putInt("DATA_DICTIONARY_ID", GlobalState.getAppConfiguration().CurrentAppConfiguration.Id);
            m_Editor.putString("CONFIG_NAME", GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
            m_Editor.putBoolean("HAS_LOGNING", GlobalState.getAppConfiguration().CurrentAppConfiguration.hasLogning());
            m_Editor.putString("LOGNING_FEATURE", GlobalState.getAppConfiguration().CurrentAppConfiguration.Logging);
            m_Editor.putBoolean("HAS_FEATURES", GlobalState.getAppConfiguration().CurrentAppConfiguration.hasFeatures());

            m_Editor.commit();

            m_Items.clear();
            m_ItemsAll.clear();

            for (Feature f : GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features) {
                m_ItemsAll.add(f);
                // The logging feature and features without GeometryCreationAllowed stay out of the
                // creatable list but are kept in m_ItemsAll. Example: a logging feature plus two
                // other features that allow creation gives m_Items those two.
                if (f.Name_Mapped.equals(GlobalState.getAppConfiguration().CurrentAppConfiguration.Logging) == false) {
                    if (f.GeometryCreationAllowed == true) {
                        m_Items.add(f);
                    }
                }
                // One WFS-T feature is enough for onMapClicked to start feature lookups; nothing
                // here resets the flag.
                if (f.WFSTFeature > 0) {
                    m_WFST = true;
                }
            }

            m_Adapter.notifyDataSetChanged();
        } else {
            // The mode and configuration ID are reset before returning to ConfigurationActivity.
            m_Editor.putInt("MODE", MAP_MODE_NORMAL);
            m_Editor.putInt("DATA_DICTIONARY_ID", 0);
            m_Editor.commit();
            startActivity(new Intent(this, ConfigurationActivity.class));
            finish();
        }
    }

    private void showLogs(String message) {
        Log.d("PEFORMANCE", message);
    }

    /**
     * Warns after any returned activity, including the location settings screen, when GPS is still
     * off. For FeatureActivity, OK ends the edit. Any other result deletes the stored rows and, in
     * an adding mode, restores the snapshot so the user can go on editing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        showLogs("onActivityResult");
        if (!m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(MapActivity.this, getString(R.string.require_gps), Toast.LENGTH_LONG).show();
        }

        if (requestCode == FEATURE_ACTIVITY_BROADCAST) {
            if (resultCode == RESULT_OK) {
                // Edit finished: the mode goes back to normal and the snapshot is discarded.
                PreferencesHelper.edit().putInt("MODE", MAP_MODE_NORMAL).remove("stored_buffer").apply();
            } else {
                // A form that did not return OK clears the drawn line and polygon.
                gismoMapView.clearCurrentLine();
                gismoMapView.clearCurrentPolygon();
                int mode = PreferencesHelper.getInt("MODE", MAP_MODE_NORMAL);
                // Only an unfinished edit is rolled back; in normal mode there is nothing to
                // restore.
                if (mode != MAP_MODE_NORMAL) {
                    String groupIDLocal = m_Pref.getString("GROUP_ID", "");
                    String token = m_Pref.getString("TOKEN", "");

                    DataAccess dataAccessObject = new DataAccess(getBaseContext());
                    dataAccessObject.deleteByGroupId(groupIDLocal, token);

                    // Gson returns null for an empty string, so nothing is restored when there is
                    // no snapshot.
                    StoredBuffer storedBuffer = new Gson().fromJson(PreferencesHelper.getString("stored_buffer", ""), StoredBuffer.class);
                    if (storedBuffer != null) {
                        // The buffer is normally empty here, since saveAndJumpToFeature clears it.
                        // The polygon identifiers come back too, and the points are redrawn.
                        GlobalState.getAppConfiguration().GeoPointBuffer.addAll(storedBuffer.buffer);
                        polygonGroupID = storedBuffer.polygonGroupID;
                        polygonMemberGroupID = storedBuffer.polygonMemberID;
                        innerBoundaryGroupID = storedBuffer.polygonInnerMemberID;
                        drawAddPointsOnMap(false);
                    }
                }

                setResult(RESULT_CANCELED);
            }
        } else if (requestCode == FEATURE_BROADCAST) {
            // A lookup list that returns OK triggers an upload.
            if (resultCode == RESULT_OK) {
                startUpload();
                showLogs("Start  uploading after result");
            }
        }
    }

    /**
     * Undoes what onResume set up: the counter subscription, the short-line dialog, the receiver,
     * the buffer timer and the redraw requests. The location service is kept only while a line is
     * tracked.
     */
    @Override
    public void onPause() {
        Log.d("MAP PERFORMANCE", "On Pause called");
        showLogs("onPause");
        super.onPause();
        if (registrationCounterSub != null) {
            registrationCounterSub.unsubscribe();
            registrationCounterSub = null;
        }
        Utils.log("onPause()");
        if (trackedLineLimitNotReachedDialog != null && trackedLineLimitNotReachedDialog.isShowing()) {
            trackedLineLimitNotReachedDialog.dismiss();
            trackedLineLimitNotReachedDialog = null;
        }
        // The receiver may never have been registered, for example when onResume logged off, so a
        // failure here is caught.
        try {
            unregisterReceiver(m_LE34Receiver);
        } catch (Exception exs) {
            exs.printStackTrace();
        }

        try {
            if (m_TimerBufferFull != null) {
                m_TimerBufferFull.cancel();
            }
        } catch (Exception exs) {
            exs.printStackTrace();
        }

        Intent intent;
        intent = new Intent(this, Gismo3Service.class);
        // Sends DONT_CHECK_REDRAW, the counterpart of the CHECK_REDRAW request made in onResume.
        intent.addCategory("dk.le34.gismo.DONT_CHECK_REDRAW");
        startService(intent);

        if (!m_IsRunning) {
            stopService(new Intent(this, GismoLocationService.class));
        }
    }

    /**
     * Same date check as onResume. On a valid day the map returns to follow mode.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("MAP PERFORMANCE", "On Restart called");
        showLogs("onRestart");
        String lastDate = m_Pref.getString("LOG_ON_DATE", "");
        String todayDate = getCurrentDate();
        if (lastDate.equals(todayDate)) {
            gismoMapView.setTrackingType(IOLMap.TRACKING_FOLLOW);
            updateUI();
        } else {
            doLogOff();
        }
    }

    /**
     * Allowed only in normal mode with no tracking. It stops the location service, sends pending
     * data, clears the configuration ID and token, sets the software check flag and replaces this
     * screen with LogOnActivity.
     */
    private void doLogOff() {
        showLogs("doLogOff");
        if (m_IsRunning != true) {
            int mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
            if (mode == MAP_MODE_NORMAL) {

                Intent intent = new Intent(this, GismoLocationService.class);
                stopService(intent);

                startUpload();

                m_Editor.putBoolean("CHECK_FOR_NEW_SOFTWARE", true);

                // Clear configuration settings
                m_Editor.putInt("DATA_DICTIONARY_ID", 0);

                // Clear token
                m_Editor.putString("TOKEN", "");

                m_Editor.commit();

                // finish is called before LogOnActivity starts, so the map screen is not left
                // behind it.
                finish();

                Intent logOnIntent = new Intent(this, LogOnActivity.class);
                startActivity(logOnIntent);
            } else {
                showToast(getString(R.string.log_off_fail_action));
            }
        } else {
            showToast(getString(R.string.log_off_fail));
        }
    }

    /**
     * Shows a cancelable dialog; cancelling resets the mode to normal.
     *
     * @param title   ProgressDialog title
     * @param message ProgressDialog message
     */
    private void showProgressDialog(String title, String message) {
        m_ProgressDialog = ProgressDialog.show(this, title, message);

        m_ProgressDialog.setCancelable(true);
        m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Utils.log("CACHING IS FORCED TO STOP");
                m_Editor.putInt("MODE", MAP_MODE_NORMAL);
                m_Editor.commit();

                updateUI();

                showToast(getString(R.string.map_download_aborted));
            }
        });
    }

    private void showNonCancelableProgressDialog(String title, String message) {
        m_NonCancelableProgressDialog = ProgressDialog.show(this, title, message);
        m_NonCancelableProgressDialog.setCancelable(false);
    }

    /**
     * Starts the sync service only when DataAccess has data to upload; otherwise nothing happens
     * and no toast is shown.
     */
    private void startUpload() {
        showLogs("startUpload");
        DataAccess dataAccessObject = new DataAccess(getBaseContext());
        boolean hasData = dataAccessObject.hasDataToUpload();

        if (hasData) {
            showToast(getString(R.string.upload_message));
            Intent intent = new Intent(this, Gismo3Service.class);
            intent.addCategory("dk.le34.gismo.MARK_FOR_SYNC");
            startService(intent);
        }
    }

    /**
     * Shows a dialog only when GPS is off, and the text also mentions Wi-Fi when that is off too.
     * The yes button opens location settings, and onActivityResult warns again on return if GPS is
     * still off.
     */
    private void verifyLocationSources() {
        showLogs("verifyLocationSources");
        String message = getString(R.string.map_location_permission_messege_one);
        String title = "";


        boolean GPSstatus = m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean Wifi = wifiManager.isWifiEnabled();

        if (!GPSstatus && !Wifi) {
            title = getString(R.string.map_location_permission_title_one);
            message += " " + getString(R.string.map_location_permission_messege_two);
        } else if (!GPSstatus) {
            title = getString(R.string.map_location_permission_title_one);
            message += " " + getString(R.string.map_location_permission_messege_three);
        }


        if (!GPSstatus) {
            final boolean finalGPSstatus = GPSstatus;
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!finalGPSstatus) {
                                final Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(viewIntent, 9999);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Toggles point-info mode and its button colours. updateUI then hides the add and tracking
     * buttons while the mode is on.
     */
    private void pointInfoPrepare() {
        showLogs("pointInfoPrepare");

        if (!GlobalState.getAppConfiguration().PointInfoActive) {
            GlobalState.getAppConfiguration().PointInfoActive = true;
            pointInfoLayerFAB.setRippleColor(ContextCompat.getColor(this, R.color.point_info_active_color));
            pointInfoLayerFAB.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.point_info_active_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            GlobalState.getAppConfiguration().PointInfoActive = false;
            pointInfoLayerFAB.setRippleColor(ContextCompat.getColor(this, R.color.color_accent));
            pointInfoLayerFAB.getDrawable().setColorFilter(ContextCompat.getColor(this, R.color.point_info_inactive_color), PorterDuff.Mode.SRC_ATOP);
        }

        updateUI();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * While the screen is stopped, errors are queued for onResume. Otherwise, open progress
     * dialogs are closed and the message is shown, and an invalid user or token logs the user off.
     */
    @Subscribe
    public void onServerErrorEvent(final ServerErrorEvent event) {
        showLogs("onServerErrorEvent");
        if (isLateCall) {
            lateServerErrorEvents.add(event);
            return;
        }

        if (m_ProgressDialog != null) {
            m_ProgressDialog.dismiss();
        }

        if (getFeatureProgressDialog != null) {
            getFeatureProgressDialog.dismiss();
            getFeatureProgressDialog = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(android.R.id.content);
                if (view != null) {
                    Snackbar.make(view, event.statusResponse.message, Snackbar.LENGTH_LONG).show();
                }

                if (event.statusResponse.statusCode == WebAccess.SERVER_ERROR_INVALID_USER_OR_TOKEN) {
                    doLogOff();
                }
            }
        });
    }

    /**
     * The event is never read, so retries pass null. The map-info request uses the token and
     * dictionary ID. A status of 0 shows the BBOX button if any layer is a BBOX layer, then
     * initializes the map at the center from Utils.getMapCenter. Any other response offers a
     * reload.
     */
    @Subscribe
    public void onMapLoaded(MapLoadedEvent event) {
        showLogs("onMapLoaded");
        String token = m_Pref.getString("TOKEN", "");
        String dataDictionaryId = Integer.toString(m_Pref.getInt("DATA_DICTIONARY_ID", 0));

        GetMapInfoRequestModel requestModel = new GetMapInfoRequestModel(token, dataDictionaryId);
        gismoService.getMapInfo(requestModel).enqueue(new retrofit2.Callback<MapInfoResponse>() {
            @Override
            public void onResponse(Call<MapInfoResponse> call, final Response<MapInfoResponse> response) {
                MapActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All four conditions must hold: HTTP success, a body, a result object,
                        // and status code 0.
                        if (response.isSuccessful() && response.body() != null && response.body().getGetMapInfoResult() != null && response.body().getGetMapInfoResult().getStatusKode() == 0) {
                            GetMapInfoResult result = response.body().getGetMapInfoResult();
                            for (Layer layer : result.getLayers()) {
                                if (layer.isBBoxLayer()) {
                                    bboxFAB.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            Utils.getMapCenter(MapActivity.this, new Utils.OnLastLocation() {
                                @Override
                                public void onLocationFetch(MapConfiguration.MapCenter center) {
                                    // When initializeMap returns false, the failure is reported
                                    // with the server's status text and code.
                                    if (!gismoMapView.initializeMap(response.body().getGetMapInfoResult(), center)) {
                                        if (result != null) {
                                            new WebAccess().handleServerError(new WebServerStatusResponse(result.getStatusTekst(), result.getStatusKode()));
                                        } else {
                                            CrashlyticsUtils.logE(new Exception("Could not load map in MapActivity"));
                                        }
                                    } else {
                                        // Only a successful initialization continues to
                                        // configureMap.
                                        configureMap(gismoMapView.getMapLayers());
                                    }
                                }
                            });

                        } else {
                            View view = findViewById(android.R.id.content);

                            Log.d("Map Error", "pos2");
                            Snackbar.make(view, R.string.map_configuration_error, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.reload_map, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onMapLoaded(null);
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<MapInfoResponse> call, Throwable t) {
                CrashlyticsUtils.logE(t);
            }
        });
    }

    /**
     * A user move takes the map out of tracking unless a line is being traced. Only in normal mode
     * does the button's tracking mode change as well.
     */
    @Subscribe
    public void onMapMovedByUser(MapMovedEvent event) {
        showLogs("onMapMovedByUser");
        if (event.isUserGeneratedEvent) {
            m_Mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
            if (m_Mode != MAP_MODE_AUTO_TRACKING_FEATURE_ADD) {
                gismoMapView.setTrackingType(IOLMap.TRACKING_NO_TRACKING);
                if (m_Mode == MAP_MODE_NORMAL) {
                    trackingType = IOLMap.TRACKING_NO_TRACKING;
                }
            }
            updateUI();
        }
    }

    /**
     * Every fix goes to the map and recolours the GPS status view by accuracy. previousLocation
     * changes only when the new fix is at least DISTANCE_STYLE metres from it. For example, with
     * 5, a fix 3 m away is ignored and one 7 m away is kept.
     */
    @Subscribe
    public void onLocationChanged(LocationChangedEvent locationEvent) {
        showLogs("onLocationChanged");
        Log.d("CURRENT_LOC", "locationEvent.newLocation");
        gismoMapView.newLocation(locationEvent.newLocation);
        String distanceSetting = PreferencesHelper.getString("DISTANCE_STYLE", "0");

        final float minDistance = Float.parseFloat(distanceSetting);
        final float accuracy = locationEvent.newLocation.getAccuracy();
        gpsStatusView.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = ContextCompat.getDrawable(MapActivity.this, R.drawable.gps_status_button);
                int color;
                if (accuracy == ACCURACY_NO_ACCURACY || accuracy > ACCURACY_BAD) {
                    color = R.color.gps_status_no_gps;
                    accuracyTextView.setVisibility(View.VISIBLE);
                } else if (accuracy > ACCURACY_MEDIUM) {
                    color = R.color.gps_status_medium;
                    accuracyTextView.setVisibility(View.GONE);
                } else {
                    color = R.color.gps_status_ok;
                    accuracyTextView.setVisibility(View.GONE);
                }
                drawable.setColorFilter(ContextCompat.getColor(MapActivity.this, color), PorterDuff.Mode.SRC_ATOP);
                gpsStatusView.setBackground(drawable);
            }
        });
        // While a line is tracked and the map is not following, each fix redraws the center
        // marker.
        if (m_IsRunning && trackingType == IOLMap.TRACKING_NO_TRACKING) {
            Log.d("CURRENT_LOC", "drawCenter4");
            gismoMapView.drawCenter(locationEvent.newLocation);
        }

        if (previousLocation != null && previousLocation.distanceTo(locationEvent.newLocation) < minDistance) {
            return;
        }
        previousLocation = locationEvent.newLocation;
    }

    /**
     * Draws the newest tracked points while a line is running. In mode 3 the sub-line keys are
     * used, otherwise the root line keys, and the drawing happens on the UI thread.
     */
    @Subscribe
    public void routeRedrawEvent(GismoLocationService.RouteRedrawEvent routeRedrawEvent) {
        showLogs("routeRedrawEvent");
        if (m_IsRunning) {
            int mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
            boolean isSubLogning = mode == MAP_MODE_AUTO_TRACKING_FEATURE_ADD;

            final String authToken = m_Pref.getString("TOKEN", "");
            final int dictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", -1);

            final int fid;
            final String lgi;
            if (isSubLogning) {
                fid = m_Pref.getInt("SUB_LOGNING_FEATURE_ID", 0);
                lgi = m_Pref.getString("SUB_LOGNING_GROUP_ID", "");
            } else {
                fid = m_Pref.getInt("LOGNING_FEATURE_ID", 0);
                lgi = m_Pref.getString("LOGNING_GROUP_ID", "");
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLogning(routeRedrawEvent.routePoints, routeRedrawEvent.connectorPoint, fid, lgi, dictionaryId, authToken);
                }
            });
        } else {
            Utils.log("Stopper root logning");
        }
    }

    /**
     * Map taps start a server feature lookup only when the configuration has a WFS-T feature or
     * point info is active, and never during an edit. The tapped box and its projection go to
     * Gismo3Service, and the answer comes back as GET_FEATURE_OK or GET_FEATURE_FAILED.
     */
    @Subscribe
    public void onMapClicked(final MapClickedEvent locationEvent) {
        showLogs("onMapClicked");
        if (m_WFST == false && GlobalState.getAppConfiguration().PointInfoActive == false) {
            Utils.log("Ignore click no wfs feature found");
        } else {
            int mode = m_Pref.getInt("MODE", MAP_MODE_NORMAL);
            if (mode != MAP_MODE_NORMAL) {
                return; // Must not operate when adding geometries
            }

            getFeatureProgressDialog = ProgressDialog.show(this, getString(R.string.get_feature_progressdialog_title), getString(R.string.get_feature_progressdialog_message), true, true);
            getFeatureProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog cancels all calls of the dispatcher from
                    // provideOKHttp, not just this lookup.
                    OKHttpDependency.provideOKHttp().dispatcher().cancelAll();
                }
            });
            getFeatureProgressDialog.show();

            ArrayList<Integer> wfstServiceFeatureTypes = new ArrayList<>();
            ArrayList<String> filters = new ArrayList<>();
            List<Layer> overlays = gismoMapView.getOverLayers();
            for (Layer layer : overlays) {
                // Each visible layer's WFS service feature type is sent once, and filters keeps
                // the same length with one empty filter per type. Example: visible layers with
                // types 5, 5 and 7 send [5, 7] and two empty filters.
                if (layer.isVisible() && layer.getWFSServiceFeatureType() > 0 && !wfstServiceFeatureTypes.contains(layer.getWFSServiceFeatureType())) {
                    wfstServiceFeatureTypes.add(layer.getWFSServiceFeatureType());
                    filters.add("");
                }
            }

            Intent intent = new Intent(getBaseContext(), Gismo3Service.class);
            intent.addCategory("dk.le34.gismo.GET_FEATURE");
            intent.putExtra("LL_LON", locationEvent.minPoint.longitude);
            intent.putExtra("LL_LAT", locationEvent.minPoint.latitude);
            intent.putExtra("UR_LON", locationEvent.maxPoint.longitude);
            intent.putExtra("UR_LAT", locationEvent.maxPoint.latitude);
            intent.putExtra("SRS", locationEvent.minPoint.projection);
            intent.putIntegerArrayListExtra("WFST_IDS", wfstServiceFeatureTypes);
            intent.putStringArrayListExtra("FILTERS", filters);
            startService(intent);
        }
    }

    /**
     * Handles service broadcasts while registered. Upload results redraw the map and recheck the
     * buffer. Lookup results close the progress dialog and may open FeatureListActivity.
     * REDRAW_LAYER refreshes one server layer and moves uploaded points into history.
     */
    private BroadcastReceiver m_LE34Receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("dk.le34.gismo.TRY_UPLOAD_FAILED")) {
                // These results arrive as sticky broadcasts. Removing them stops a later
                // registration from receiving the old result again.
                removeStickyBroadcast(intent);
                showToast(getString(R.string.sync_failed));

                showLogs("Brodcast: dk.le34.gismo.TRY_UPLOAD_FAILED");

                redrawMap();
                tjekBuffer();
            } else if (intent.getAction().equals("dk.le34.gismo.GET_FEATURE_OK")) {
                if (getFeatureProgressDialog != null) {
                    getFeatureProgressDialog.dismiss();
                    getFeatureProgressDialog = null;
                }
                showLogs("Brodcast: dk.le34.gismo.GET_FEATURE_OK");
                boolean hasData = intent.getBooleanExtra("HAS_DATA", false);
                boolean dataUpdating = intent.getBooleanExtra("DATA_UPDATING", false);
                Utils.log("hasData  " + hasData);
                Utils.log("updating " + dataUpdating);
                if (hasData) {
                    // While data is being uploaded, a toast is shown instead of opening the list.
                    if (dataUpdating) {
                        showToast(MapActivity.this.getString(R.string.data_is_being_uploaded));
                    } else {
                        Intent featureIntent = new Intent(MapActivity.this.getBaseContext(), FeatureListActivity.class);
                        startActivityForResult(featureIntent, FEATURE_BROADCAST);
                    }
                } else {
                    showToast(getString(R.string.no_data_has_been_found));
                }
            } else if (intent.getAction().equals("dk.le34.gismo.GET_FEATURE_FAILED")) {
                showLogs("Brodcast: dk.le34.gismo.GET_FEATURE_FAILED");
                if (getFeatureProgressDialog != null) {
                    getFeatureProgressDialog.dismiss();
                    getFeatureProgressDialog = null;
                }
                showToast(getString(R.string.server_not_responding));
            } else if (intent.getAction().equals("dk.le34.gismo.REDRAW_LAYER")) {
                int layerId = intent.getIntExtra("LAYER", -1);
                int metaDataId = intent.getIntExtra("META", -1);
                ArrayList<String> errorGroupIDs = intent.getStringArrayListExtra("GROUP_IDS");

                showLogs("Brodcast: dk.le34.gismo.REDRAW_LAYER");
                // Only with an initialized map: the layer for that WFS-T feature is redrawn, the
                // upload is marked redrawn, its points move to history and its attribute values
                // are deleted, and then local points are redrawn. Group IDs in the extra mean some
                // data was not synchronized.
                if (gismoMapView.isInitialized()) {
                    gismoMapView.clearMap();
                    gismoMapView.redrawLayerByWFSTFeatureID(layerId);

                    DataAccess dataAccessObject = new DataAccess(getBaseContext());
                    String token = m_Pref.getString("TOKEN", "");
                    dataAccessObject.setUploadRedrawn(metaDataId);

                    if (errorGroupIDs != null && errorGroupIDs.size() > 0) {
                        showToast(getString(R.string.data_was_not_synchronized));
                    }

                    dataAccessObject.madeGeoPointHistory(metaDataId, token);
                    dataAccessObject.deleteAttributeValuesByMetaDataId(metaDataId, token);
                    redrawMap();
                }
            } else if (intent.getAction().equals("dk.le34.gismo.LOGGER")) {
                showLogs("Brodcast: dk.le34.gismo.LOGGER");
            } else if (intent.getAction().equals("dk.le34.gismo.NO_LOGGER")) {
                showLogs("Brodcast: dk.le34.gismo.NO_LOGGER");
                redrawMap();
                tjekBuffer();
            } else if (intent.getAction().equals("dk.le34.gismo.NO_DATA_TO_SYNC")) {
                removeStickyBroadcast(intent);

                showLogs("Brodcast: dk.le34.gismo.NO_DATA_TO_SYNC");
                showToast(getString(R.string.no_data_to_synchronize));

                redrawMap();
                tjekBuffer();
            } else if (intent.getAction().equals("dk.le34.gismo.MARK_FOR_SYNC_FAILED")) {
                showLogs("Brodcast: dk.le34.gismo.MARK_FOR_SYNC_FAILED");
                showToast(getString(R.string.poor_internet_connection));

                redrawMap();
                tjekBuffer();
            } else if (intent.getAction().equals("dk.le34.gismo.TRY_UPLOAD_FINISHED")) {
                showLogs("Brodcast: dk.le34.gismo.TRY_UPLOAD_FINISHED");
                redrawMap();
                tjekBuffer();
            } else if (intent.getAction().equals("dk.le34.gismo.UPLOAD_INFO")) {
                showLogs("Brodcast: dk.le34.gismo.UPLOAD_INFO");
                tjekBuffer();
            }
        }
    };

    /**
     * Draws the newest tracked stretch as part of the follow-me line. An empty list draws nothing,
     * and an unknown feature is reported but the stretch is still drawn.
     */
    private void doLogning(List<Location> points, Location parentNode, int fid, String lgi, int dataDictionaryId, String token) {
        showLogs("doLogning");
        if (points.size() == 0) {
            return;
        }

        Feature feature = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(fid);
        if (feature == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(findViewById(android.R.id.content), R.string.configuration_problem_detected, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                }
            });
            CrashlyticsUtils.logE(new Exception("feature with featureID: " + fid + " dataDictionaryID: " + dataDictionaryId + " token: " + token + " does not exists " + new Gson().toJson(GlobalState.getAppConfiguration().CurrentAppConfiguration)));
        }

        List<OLPoint> olPoints = new ArrayList<>();

        // The connector point, when present, comes first, so the new stretch joins the line
        // already drawn.
        if(parentNode != null) {
            olPoints.add(new OLPoint(parentNode.getLatitude(), parentNode.getLongitude(), parentNode.getAltitude()));
        }
        for(Location location : points) {
            olPoints.add(new OLPoint(location.getLatitude(), location.getLongitude(), location.getAltitude()));
        }

        gismoMapView.drawFollowMeLine(new OLLine(olPoints));
    }

    /**
     * Zooms once to the last saved geometry after the map has been reloaded.
     */
    private void checkLastSaved() {
        // The zoom runs only on the first call after a reload, and only if a saved extent exists.
        // Either way isLocationUpdating is cleared, so later calls do nothing.
        if (isLocationUpdating && GlobalState.mapHelper.centerOnClickMap.size() > 0) {
            if (gismoMapView != null) {
                gismoMapView.zoomToExtent(GlobalState.mapHelper.centerOnClickMap);
                Log.d("CURRENT_LOC", "zoomToExtent2");
            }
            isLocationUpdating = false;
        } else {
            isLocationUpdating = false;
        }
    }

    /**
     * Rotates the compass button to follow the map, first cancelling any animation still running
     * from the previous event; that animation is kept in the button's tag.
     */
    @Subscribe
    public void onMapRotatedEvent(MapRotatedEvent event) {
        showLogs("onMapRotatedEvent");
        ObjectAnimator oldAnimator = (ObjectAnimator) compassFAB.getTag();
        if (oldAnimator != null) {
            oldAnimator.cancel();
        }

        // A rotation of exactly 0 hides the compass; the old animation was already cancelled
        // above.
        if (event.rotationRadians == 0) {
            // Hide north arrow.
            compassFAB.setVisibility(View.INVISIBLE);
            return;
        }

        compassFAB.setVisibility(View.VISIBLE);

        float rotationDegrees = (float) Math.toDegrees(event.rotationRadians);

        float fromDegrees = previousRotationDegrees;
        float toDegrees = rotationDegrees;
        // When the raw difference is 180° or more, one end is shifted by 360° so the needle turns
        // the short way. Example: going from 350° to 10° gives 340 + 180 = 520, which is at least
        // 360, and since 350 > 180 it animates 350 to 370. Going from 10° to 350° animates 370 to
        // 350.
        if (Math.abs(rotationDegrees - previousRotationDegrees) + 180 >= 360) {
            if (previousRotationDegrees > 180) {
                toDegrees += 360;
            } else {
                fromDegrees += 360;
            }
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(compassFAB, "rotation", fromDegrees, toDegrees);
        // Uses the platform's medium animation duration. The animator is stored in the tag so the
        // next event can cancel it.
        animator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        compassFAB.setTag(animator);
        previousRotationDegrees = rotationDegrees;
        animator.start();
    }

    /**
     * Dragging drops any tracking mode, and both the icon and the map follow that change. While a
     * line is tracked, the center marker is redrawn at the last fix.
     */
    @Subscribe
    public void onMapDraggedEvent(MapDraggedEvent event) {
        showLogs("onMapDraggedEvent");
        if (trackingType != IOLMap.TRACKING_NO_TRACKING) {
            trackingType = IOLMap.TRACKING_NO_TRACKING;
            updateUI();
            gismoMapView.setTrackingType(trackingType);
            if (m_IsRunning && previousLocation != null) {
                Log.d("CURRENT_LOC", "drawCenter5");
                gismoMapView.drawCenter(previousLocation);
            }
        }
    }

    /**
     * Asks the server which layers lie in the box, matches the returned references to the map's
     * overlay layers and offers those in a layer chooser. An empty match shows the server's
     * message; errors show the status text or a connection message.
     */
    @Subscribe
    public void onNewBBox(BBOXEvent event) {
        showLogs("onNewBBox");
        String token = m_Pref.getString("TOKEN", "");
        int dataDictionaryID = m_Pref.getInt("DATA_DICTIONARY_ID", 0);

        final GetMapLayerListRequest requestModel = new GetMapLayerListRequest(token, dataDictionaryID, new double[]{event.xmin, event.ymin, event.xmax, event.ymax});

        gismoService.getMapLayerList(requestModel).enqueue(new retrofit2.Callback<GetMapLayerListResult.GetMapLayerListResultWrapper>() {
            @Override
            public void onResponse(Call<GetMapLayerListResult.GetMapLayerListResultWrapper> call, Response<GetMapLayerListResult.GetMapLayerListResultWrapper> response) {
                if (response.isSuccessful()) {
                    final GetMapLayerListResult.GetMapLayerListResultWrapper mapLayerListResultWrapper = response.body();
                    // Status 0 is success; a null body or any other status falls through to the
                    // error snackbars.
                    if (mapLayerListResultWrapper != null && mapLayerListResultWrapper.result.statusCode == 0) {
                        final List<Layer> layersToShow = new ArrayList<Layer>();
                        final List<Layer> layers = new ArrayList<Layer>(gismoMapView.getOverLayers());
                        {
                            for (String referenceID : mapLayerListResultWrapper.result.layerReferenceList) {
                                for (Layer layer : layers) {
                                    if (referenceID.equals(layer.getBboxReference())) {
                                        layersToShow.add(layer);
                                    }
                                }
                            }

                            if (layersToShow.size() == 0) {
                                Snackbar.make(findViewById(android.R.id.content), mapLayerListResultWrapper.result.noLayersMessage, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(android.R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        })
                                        .show();
                                return;
                            }

                            Collections.sort(layersToShow, new Comparator<Layer>() {
                                @Override
                                public int compare(Layer o1, Layer o2) {
                                    if (o1.isVisible() && o2.isVisible()) {
                                        return 0;
                                    } else if (o1.isVisible() && !o2.isVisible()) {
                                        return 1;
                                    } else {
                                        return -1;
                                    }
                                }
                            });

                            LayerChooserDialog fragment = new LayerChooserDialog();
                            fragment.setLayers(new MapLayers(new ArrayList<Layer>(), layersToShow), new LayerChooserDialog.LayerChooserListener() {
                                @Override
                                public void onLayersSaved() {
                                    // On save, BBOX layers that were not offered are hidden, and
                                    // each offered layer gets the visibility chosen in the dialog.
                                    for (Layer bboxLayer : layers) {
                                        if (bboxLayer.isBBoxLayer()) {
                                            boolean hide = true;
                                            for (Layer showLayer : layersToShow) {
                                                if (showLayer.getBboxReference().equals(bboxLayer.getBboxReference())) {
                                                    hide = false;
                                                    break;
                                                }
                                            }
                                            if (hide) {
                                                gismoMapView.setLayerVisible(bboxLayer, false);
                                            }
                                        }
                                    }

                                    for (Layer showLayer : layersToShow) {
                                        gismoMapView.setLayerVisible(showLayer, showLayer.isVisible());
                                    }
                                }
                            });
                            fragment.show(MapActivity.this.getSupportFragmentManager(), "LayerDialog");
                        }
                    } else {
                        if (mapLayerListResultWrapper == null) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.poor_internet_connection, Snackbar.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), mapLayerListResultWrapper.result.statusText, Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // An unsuccessful HTTP response shows its message.
                    Snackbar.make(findViewById(android.R.id.content), response.message(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<GetMapLayerListResult.GetMapLayerListResultWrapper> call, Throwable t) {
                Snackbar.make(findViewById(android.R.id.content), t.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                CrashlyticsUtils.logE(t);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the crosshair takes no layout space when hidden.
     */
    private void setCrosshairVisible(boolean visible) {
        showLogs("setCrosshairVisible");
        crosshairImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
