package dk.le34.gismo3;

import android.location.Location;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.otto.Bus;

import dk.le34.gismo3.data.MapHelper;
import dk.le34.gismo3.data.parcel.AppConfigurationParcel;
import dk.le34.gismo3.network.retrofit.RetrofitAdapter;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.PreferencesHelper;
import dk.le34.gismo3.utilities.TurboBus;

import java.util.ArrayList;

/**
 * Application subclass holding process-wide state: a static instance published in onCreate, the
 * app configuration, the network adapter, the event bus, a list of tracked threads and several
 * static flags. onCreate builds these in order before anything else uses them. getAppConfiguration
 * reaches the configuration through the static instance, so it only works after onCreate has run.
 */
public class GlobalState extends MultiDexApplication {

    public static GlobalState sAppInsatnce;

    private AppConfigurationParcel appConfiguration;

    public ArrayList<Thread> allRunningThread = new ArrayList<>();

    /**
     * Interrupts each live tracked thread and then empties the list, dropping dead or null entries
     * too; an interrupt only asks a thread to stop. Any exception during the loop is swallowed.
     */
    public void removeAllBackgroundCalls() {

        try {

            // Iterate over a copy so that removing from the list does not break the loop
            for (Thread thread : new ArrayList<>(allRunningThread)) {
                if (thread != null && thread.isAlive()) {


                    thread.interrupt();

                }
                allRunningThread.remove(thread);
            }
        } catch (Exception ignored) {
        }
    }

    private RetrofitAdapter mRetrofitAdapter;
    private Bus defaultBus;

    public static MapHelper mapHelper = new MapHelper(new ArrayList<>(), true);

    public static String CustomerUserService = "https://mobapp.mapvendor.example/CustomerUserServiceV2";

    public static boolean isFromEditAttr = false;
    public static boolean isAppTracking = false;

    public static int CurrentFeaturePos = 0;
    public Location lastKnownLocation;

    @Override
    public void onCreate() {

        super.onCreate();

        // The configuration exists before the instance is published, so getAppConfiguration never
        // sees a null configuration after that point.
        appConfiguration = new AppConfigurationParcel();

        sAppInsatnce = this;

        defaultBus = new TurboBus();

        mRetrofitAdapter = new RetrofitAdapter();
        // The adapter is configured here once, before callers can fetch it through
        // getRetrofitAdapter.
        mRetrofitAdapter.setup();

        // Removes the stored restore entry on every process start.
        PreferencesHelper.edit().remove("APP_CONFIG_RESTORE").apply();

        // Defaults are set before fetching so that remote config values exist even if the fetch
        // has not finished or fails.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }


    public static GlobalState getAppInsatnce() {
        return sAppInsatnce;
    }

    public static String LockDB = "LOCK";
    public static String LockUpload = "LOCK_UPLOOAD";

    public static boolean isMapRefresh = false;

    public RetrofitAdapter getRetrofitAdapter() {
        return mRetrofitAdapter;
    }

    public Bus getDefaultBus() {
        return defaultBus;
    }

    /**
     * Dereferences the static instance, which throws a NullPointerException if called before
     * onCreate.
     */
    public static AppConfigurationParcel getAppConfiguration() {
        return getAppInsatnce().appConfiguration;
    }

    public void restoreAppConfiguration(final AppConfigurationParcel appConfiguration) {
        // A null configuration is logged and ignored, so the current configuration is kept.
        if (appConfiguration == null) {
            final Exception exception = new Exception("Restoring null configuration");
            CrashlyticsUtils.logE(exception);
        } else {
            this.appConfiguration = appConfiguration;
        }
    }
}
