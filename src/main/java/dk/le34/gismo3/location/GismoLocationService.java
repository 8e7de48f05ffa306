/*
 * Receives fused location fixes, drops those whose accuracy misses a Remote Config threshold,
 * caches the last one, and posts each accepted fix as a LocationChangedEvent on the shared Otto
 * bus. While tracking is on, which is set by a launcher intent extra or by the "IS_RUNNING"
 * preference at creation, accepted fixes also go through a PublishSubject. There they are buffered
 * into one-second batches on the computation scheduler. Each fix in a batch is stored through
 * DataAccess with a logging order, feature and group read from preferences, and then a
 * RouteRedrawEvent is posted per batch. The launcher class builds the start and stop intents that
 * onStartCommand reads.
 */
package dk.le34.gismo3.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.evbefen.openlayers3.events.LocationChangedEvent;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.parcel.AppConfigurationParcel;
import dk.le34.gismo3.location.message.RequestLocationUpdate;
import dk.le34.gismo3.utilities.CrashlyticsUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Service for tracking users location.
 * Foreground tracking is started or stopped through {@link GismoLocationServiceLauncher},
 * which passes {@link #FOREGROUND_TRACKING_KEY} as an intent extra.
 */
public class GismoLocationService extends Service {

    private static final String NOTIFICATION_CHANNEL_ID = "tracking_notification";

    public static class UnSubscribeFromLocationTrackingEvent {

    }

    public static final int FOREGROUND_NOTIFICATION_ID = 9;

    public static final String FOREGROUND_TRACKING_KEY = "startForeground";
    // Interval for location updates
    private static final long LOCATION_UPDATE_INTERVAL = 100L; //100ms

    private Bus bus = GlobalState.getAppInsatnce().getDefaultBus();

    private Location lastLocation = null;
    private SharedPreferences prefs;
    /**
     * Fed from the fused callback on the main looper and consumed by the buffered subscription
     * created in initializeTracking.
     */
    private PublishSubject<Location> locationPublisher = PublishSubject.create();
    private Subscription locationSub;
    /**
     * Last location of the previous batch, passed with the next RouteRedrawEvent so the drawn
     * route joins across batches.
     */
    private Location lastConnector = null;
    @Subscribe
    public void onUnSubscribeCalled(UnSubscribeFromLocationTrackingEvent event) {
        // Stops only the logging pipeline; the fused callback stays registered, so
        // LocationChangedEvent posts continue.
        locationSub.unsubscribe();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bus.register(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        /*
         * Notification channel needed by the foreground service on API 26+.
         */

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(NOTIFICATION_CHANNEL_ID, getResources().getString(R.string.tracking_notification_name),
                                NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        /*
         * Restart tracking if was enabled before service destroy.
         */
        if (prefs.getBoolean("IS_RUNNING", false)) {
            initializeTracking();
        }

        // Location updates are requested whether or not tracking is on, because the callback also
        // serves LocationChangedEvent listeners.
        createLocationProvider();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed a sticky service brings a null intent, and a plain
        // start through statrtService has no extra; both leave tracking as it is.
        if (intent == null || !intent.hasExtra(FOREGROUND_TRACKING_KEY)) {
            return START_STICKY;
        }

        boolean shouldStart = intent.getBooleanExtra(FOREGROUND_TRACKING_KEY, false);
        if (shouldStart) {
            initializeTracking();

        } else {
            unSubscribeLocation();
            // Passing true also removes the tracking notification.
            stopForeground(true);
        }
        return START_STICKY;
    }

    private void initializeTracking() {
        try {
            // Cleared so the first batch of a new session is not joined to the previous route.
            lastConnector = null;
            /*
             * Here we call the open activity
             * on notification click
             */
            PendingIntent contentIntent = PendingIntent.getActivity
                    (this, 0, getPackageManager().getLaunchIntentForPackage("dk.geonote.drikkevand"), 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(NOTIFICATION_CHANNEL_ID, getResources().getString(R.string.tracking_notification_name), NotificationManager.IMPORTANCE_HIGH);


                notificationChannel.setDescription(NOTIFICATION_CHANNEL_ID);
                mNotifyMgr.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }

            Notification notification = mBuilder.setSmallIcon(R.drawable.ic_tracking_notification)
                    .setContentIntent(contentIntent)
                    .setContentTitle(getString(R.string.notification_title))
                    .setColor(ContextCompat.getColor(this,R.color.color_accent))
                    .setSmallIcon((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? R.mipmap.ic_launcher : R.drawable.ic_tracking_notification)
            .setLights(Color.RED, 3000, 3000).setPriority(Notification.PRIORITY_HIGH).build();


            // Below API 26 the notification is built but never shown, since startForeground is
            // only called here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            }

            /*
             *  Unsubscribe if already has subscriber.
             */

                    unSubscribeLocation();

            // The old subscription is disposed just above so that two pipelines never log the same
            // fix twice. buffer emits a list every second, or sooner once 1000 fixes are
            // collected; with no fixes it emits an empty list, which the size check below handles.
            // Example: three fixes within one second arrive here as one list of three.
            locationSub = locationPublisher
                    .observeOn(Schedulers.computation())
                    .subscribeOn(Schedulers.computation())
                    .buffer(1, TimeUnit.SECONDS, 1000)
                    .subscribe(new Action1<List<Location>>() {
                        @Override
                        public void call(List<Location> locations) {
                            for (Location location : locations) {
                                // Preferences are reread per fix because doLogning advances the
                                // logging order in them; with two stored fixes in one batch, the
                                // first is stored at order 5 and writes 6, and the second then
                                // reads 6.
                                boolean isSubTracking = prefs.getInt("MODE", 0) == 3;
                                String token = prefs.getString("TOKEN", "");
                                int startLocationDatadictionaryId = prefs.getInt("DATA_DICTIONARY_ID", -1);
                                int loggingOrder;
                                String groupId;
                                int featureId;
                                if (isSubTracking) {
                                    loggingOrder = prefs.getInt("SUB_LOGNING_ORDER", 0);
                                    featureId = prefs.getInt("SUB_LOGNING_FEATURE_ID", 0);
                                    groupId = prefs.getString("SUB_LOGNING_GROUP_ID", "");
                                } else {
                                    loggingOrder = prefs.getInt("LOGNING_ORDER", 0);
                                    featureId = prefs.getInt("LOGNING_FEATURE_ID", 0);
                                    groupId = prefs.getString("LOGNING_GROUP_ID", "");
                                }
                                // A feature id of 0 or -1 means nothing is logged, yet the fix
                                // still goes into the RouteRedrawEvent below.
                                if (featureId == -1 || featureId == 0)
                                    continue;
                                doLogning(location, loggingOrder, featureId, groupId, startLocationDatadictionaryId, token, isSubTracking);
                            }
                            if (locations.size() > 0) {
                                // The connector is null for the first batch after
                                // initializeTracking.
                                bus.post(new GismoLocationService.RouteRedrawEvent(locations, lastConnector));
                                lastConnector = locations.get(locations.size() - 1);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            // An error ends the Rx subscription, so no further batches are logged
                            // until initializeTracking runs again.
                            CrashlyticsUtils.logE(e);
                        }
                    });

        } catch (Exception e) {
            // Exceptions are logged and not rethrown; if one is thrown before the subscription is
            // made, any earlier subscription stays in place.
            Log.e("LogTrack", "tracking not started", e);
        }

    }

    private void unSubscribeLocation() {
        // Works before the first initializeTracking, when locationSub is still null, and after an
        // earlier unsubscribe.
        if (locationSub != null && !locationSub.isUnsubscribed())
            locationSub.unsubscribe();
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        unSubscribeLocation();
        if (locationProviderApi != null) {
            // Detaches the callback so the provider stops delivering to a destroyed service.
            locationProviderApi.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Subscribe
    public void requestLocationUpdate(RequestLocationUpdate update) {
        // Answers a request by reposting the cached fix; nothing is posted before the first
        // accepted fix.
        if (lastLocation != null) {
            bus.post(new LocationChangedEvent(lastLocation));
        }
    }


    private FusedLocationProviderClient locationProviderApi;
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A value of -1 turns the filter off. With 20, a fix with 25 m or exactly 20 m
            // accuracy is dropped and one with 15 m is kept.
            final double minimumAccuracyMeters = FirebaseRemoteConfig.getInstance().getDouble("minimum_accuracy_required_android");

            if (minimumAccuracyMeters != -1 && locationResult.getLastLocation().getAccuracy() >= minimumAccuracyMeters)
                return;

            lastLocation = locationResult.getLastLocation();

            // Only a running tracking subscription observes the subject, so fixes outside tracking
            // are not queued for logging.
            if (locationPublisher.hasObservers())
                locationPublisher.onNext(locationResult.getLastLocation());

            bus.post(new LocationChangedEvent(locationResult.getLastLocation()));

            super.onLocationResult(locationResult);
        }
    };

    private void createLocationProvider() {
        locationProviderApi = new FusedLocationProviderClient(this);
        // Parsed as metres, default "10"; doLogning reads the same value again as its storing
        // threshold.
        String distanceStyle = prefs.getString("DISTANCE_STYLE", "10");
        float DISPLACEMENT = Float.parseFloat(distanceStyle);

        // Removes any earlier registration of the same callback before the new request.
        locationProviderApi.removeLocationUpdates(locationCallback);
        locationProviderApi.requestLocationUpdates(
                LocationRequest.create()
                        .setInterval(LOCATION_UPDATE_INTERVAL)
                        .setSmallestDisplacement(DISPLACEMENT)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                locationCallback,
                Looper.myLooper());
    }


    /**
     * Runs on a computation thread from the buffered subscription. The local lastLocation shadows
     * the field and is the last point stored for this dictionary, group and token, not the last
     * fix received. On success it stores the point and advances the logging order for the current
     * mode.
     */
    private void doLogning(Location location, int loggingOrder, int featureId, String groupId, int dataDictionaryId, String token, boolean isSubTracking) {
        Log.d("LogTrack", "location ");
        if (location != null) {
            Log.d("LogTrack", location.getLatitude() + ", " + location.getLongitude());
            DataAccess dataAccess = new DataAccess(getBaseContext());

            String distanceStyle = prefs.getString("DISTANCE_STYLE", "10");
            float DISPLACEMENT = Float.parseFloat(distanceStyle);

            Location lastLocation = dataAccess.getLastLocation(dataDictionaryId, groupId, token);
            float distance = 0;
            if (lastLocation != null)
                distance = lastLocation.distanceTo(location);
            // The first point for this dictionary, group and token is always stored. Later points
            // need the distance, truncated to whole metres, to exceed the threshold. With "10",
            // 10.9 m is ignored and 11.2 m is stored.
            if (lastLocation == null || (int) distance > (int) DISPLACEMENT) {

                // With no configuration the color and feature stay empty, so geometryType and mode
                // are also empty; otherwise "#ff0000" is kept when the theme lookup throws.
                AppConfigurationParcel cfg = GlobalState.getAppConfiguration();
                String color;
                Feature f = null;

                if (cfg == null) {
                    CrashlyticsUtils.logE(new Exception("App config is null while logging user location"));
                    color = "";
                } else {
                    color = "#ff0000";
                    try {
                        color = cfg.CurrentAppConfiguration.getFeatureTheme(featureId).ColorIcon;
                    } catch (Exception e) {
                    }
                    f = cfg.CurrentAppConfiguration.getFeature(featureId);
                }

                String mode = "";
                String geometryType = "";

                if (f != null) {
                    geometryType = f.Type;
                    // A positive WFSTFeature marks the point with the "CREATE" mode.
                    if (f.WFSTFeature > 0)
                        mode = "CREATE";
                }
                // Sent once for each point about to be stored.
                sendBroadcast(new Intent("dk.le34.gismo.LOGGER"));

                double verticalAccuracy = 0;
                // Vertical accuracy is read only from API 26 and stays 0 below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    verticalAccuracy = location.getVerticalAccuracyMeters();
                }
                dataAccess.addGeoPoint(location.getLatitude(), location.getLongitude(), location.getAccuracy(), featureId, groupId, loggingOrder, color, dataDictionaryId, mode, "", token, true, null, null, geometryType, location.getAltitude(), verticalAccuracy, location.getBearing(), location.getSpeed());

                // Written after the point is stored, under the key of the current mode; order 5
                // becomes 6 for the next fix.
                if (isSubTracking)
                    prefs.edit().putInt("SUB_LOGNING_ORDER", loggingOrder + 1).apply();
                else
                    prefs.edit().putInt("LOGNING_ORDER", loggingOrder + 1).apply();
            } else {
                Utils.log("Ignorer punkt");
            }
        }
    }

    /**
     * routePoints is the buffered batch list itself; connectorPoint is null for the first batch of
     * a session.
     */
    public static class RouteRedrawEvent {
        public final List<Location> routePoints;
        public final Location connectorPoint;

        public RouteRedrawEvent(List<Location> routePoints, Location connectorPoint){
            this.routePoints = routePoints;
            this.connectorPoint = connectorPoint;
        }
    }

    /**
     * Holds no state; each method builds a fresh intent for the service.
     */
    public static class GismoLocationServiceLauncher {
        public void statrtService(Context context) {
            // Sends no tracking extra, so onStartCommand only keeps the service running.
            context.startService(getServiceIntent(context));
        }

        public void startServiceForegroundTracking(Context context) {
            foregroundService(true, context);

        }

        public void stopForeground(Context context) {
            foregroundService(false, context);
        }

        private Intent getServiceIntent(Context context) {
            return new Intent(context, GismoLocationService.class);
        }

        private void foregroundService(boolean start, Context context) {
            Intent serviceIntent = getServiceIntent(context);
            serviceIntent.putExtra(FOREGROUND_TRACKING_KEY, start);
            Log.d("LogTrack", start ? "start track " : "stop track ");
            // Only a start promises startForeground; a stop goes to the already running service.
            if (start && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }

    }
}
