package dk.le34.gismo3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mapserver.MapServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as a user would, for the tests and the start. */
public final class AppDriver {
    private AppDriver() {
    }

    private static MapServer server;

    /** The stand-in map server, started once, with the app's HTTP client pointed at it. */
    public static MapServer server() throws Exception {
        if (server == null) {
            server = MapServer.start(0, new File("stubs/mapserver/data"));
            System.setProperty("gismo.server", server.getUrl());
        }
        return server;
    }

    /**
     * Logs on through Gismo3Service as the log on screen does (the token, e-mail and the user's
     * configurations are stored), with the privacy policy accepted and today's log on date.
     */
    public static void logOn(String email, String password) throws Exception {
        server();
        final String[] outcome = new String[1];
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                outcome[0] = intent.getAction();
            }
        }, new IntentFilter("dk.le34.gismo.LOG_ON_OK"));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("IS_PRIVACY_ACCEPTED", true)
                .putBoolean("BACKGROUND_LOCATION_DIALOG", true)
                .putString("LOG_ON_DATE", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).commit();
        app().startService(new Intent(app(), Gismo3Service.class).addCategory("dk.le34.gismo.LOG_ON")
                .putExtra("EMAIL", email).putExtra("PASSWORD", password));
        if (!waitFor(() -> outcome[0] != null, 10000)) {
            throw new AssertionError("log on failed for " + email);
        }
    }

    private static Application servicesOf;
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    /**
     * Runs the services that the app has started, as the system would: one instance of each
     * service, created at its first start (again once it has stopped itself).
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
        }
    }

    /** The running instance of the service class (created if it is not running). */
    public static ServiceController<? extends Service> service(String className) {
        if (servicesOf != app()) {
            SERVICES.clear();
            servicesOf = app();
        }
        ServiceController<? extends Service> controller = SERVICES.get(className);
        if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
            try {
                controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(className, controller);
        }
        return controller;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Makes this the device's active network (null: none). */
    public static void network(NetworkInfo network) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** The device is on Wi-Fi (Robolectric's default network is a slow mobile one, too slow for the upload). */
    public static void wifi() {
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Starts the activity that the package manager names as the launcher. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        PackageManager pm = app().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts the activity that the given one started last, or null. */
    public static ActivityController<? extends Activity> follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Runs the main looper and the started services until the condition holds or the time is up; false when it timed out. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Clicks a view and runs what the click posts. ButterKnife's click listeners ignore every click
     * until a runnable that the click posts has run.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of an alert dialog and runs what it posts. */
    public static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text views of a view tree, one a line: class, id name and text. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
