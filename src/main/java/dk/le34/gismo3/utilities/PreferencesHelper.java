/*
 * Central access to the app's default shared preferences: it defines the key names used across the
 * app, caches one SharedPreferences instance and wraps its getters and editor. The cached instance
 * is set while the class initialises, and getting it first runs a migration step that clears old
 * settings and fills defaults from the preference XML. Some numeric settings are stored as strings
 * and parsed to int on read.
 */
package dk.le34.gismo3.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;

import java.util.Map;

public class PreferencesHelper {

    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_PASSWORD = "PASSWORD";
    public static final String KEY_TOKEN = "TOKEN";

    public static final String KEY_USE_SSL = "MAP_SSL";
    /**
     * Shares its string with KEY_TRACKING_GROUP_ID, so both constants read and write the same
     * entry.
     */
    public static final String TRACKING_GROUP_ID = "LOGNING_GROUP_ID";
    public static final String IS_TRACKING = "IS_RUNNING";

    public static final String KEY_DATA_DICTIONARY_ID = "DATA_DICTIONARY_ID";
    public static final String KEY_GROUP_ID = "GROUP_ID";
    public static final String KEY_FEATURE_TYPE_IN_MAP = "FEATURE_TYPE";
    public static final String FEATURE_ID = "FEATURE_ID";

    public static final String KEY_MAP_CURRENT_MODE = "MODE";

    public static final String KEY_MINIMAL_DISTANCE = "DISTANCE_STYLE";

    public static final String APP_CONFIG_RESTORE_POINT = "APP_CONFIG_RESTORE";

    public static final String KEY_SETTINGS_REMEMBER_LAST_VALUE = "REMEMBER_STYLE";
    public static final String KEY_SETTINGS_ORIENTATION = "ORIENTATION_STYLE";
    public static final String KEY_SETTINGS_QUICKLIST = "QUICKLIST_STYLE";
    public static final String KEY_SETTINGS_CLEAR_AFTER_SYNCHRONIZING = "CLEAR_STYLE";

    public final static String KEY_SETTINGS_MAP_CLICK_TOLERANCE = "click_tolerance_key";
    public final static String KEY_SHOW_REGISTRATION_COUNTER = "REGISTRATION_COUNTER_VISIBILITY";
    public final static String KEY_SHOW_ADDITIONAL_DEBUG_INFO = "DISPLAY_DEBUG_INFORMATION";

    public final static String KEY_DEFAULT_MAIN_MAP_LAYERS = "MAIN_MAP_LAYERS";
    public final static String KEY_DEFAULT_EDIT_MAP_LAYERS = "EDIT_MAP_LAYERS";

    public final static String STORED_BUFFER = "stored_buffer";

    /**
     * Prefixes for per-field keys. KEY_REMEMBER_DATE_PREFIX is itself a prefix of
     * KEY_REMEMBER_DATE_DB_PREFIX, so matching stored keys by the shorter prefix also catches keys
     * built with the longer one.
     */
    public final static String KEY_REMEMBER_NUMMER_PREFIX = "NUMMER_";
    public final static String KEY_REMEMBER_EDIT_PREFIX = "EDIT_";
    public final static String KEY_REMEMBER_MENU_PREFIX = "MENU_";
    public final static String KEY_REMEMBER_DATE_PREFIX = "DATE_";
    public final static String KEY_REMEMBER_DATE_DB_PREFIX = "DATE_DB_";
    public final static String KEY_REMEMBER_TIME_PREFIX = "TIME_";
    public final static String KEY_REMEMBER_CHECKBOX_PREFIX = "CHECKBOX_";

    public final static String KEY_USER_GUIDE_URL = "KEY_USER_GUIDE_URL";

    /**
     * Stored schema version read by upgradePreference; a missing value counts as 1.
     */
    public static final String KEY_PREFERENCES_VERSION = "preferencesVersion";
    /**
     * Version that upgradePreference records after migrating from version 1.
     */
    private static final int PREFERENCE_VERSION = 2;

    public final static String KEY_TRACKING_GROUP_ID = "LOGNING_GROUP_ID";
    public final static String KEY_TRACKING_FEATURE_ID = "LOGNING_FEATURE_ID";
    public final static String KEY_TRACKING_ORDER = "LOGNING_ORDER";

    public final static String KEY_SUB_TRACKING_GROUP_ID = "SUB_LOGNING_GROUP_ID";
    public final static String KEY_SUB_TRACKING_FEATURE_ID = "SUB_LOGNING_FEATURE_ID";
    public final static String KEY_SUB_TRACKING_ORDER = "SUB_LOGNING_ORDER";

    /**
     * Filled once, when the class is first used, so the migration in getDefaultPreferences runs
     * before any getter here reads a value.
     */
    private static SharedPreferences sharedPreferences = getDefaultPreferences();

    /**
     * Runs the migration on every call, not only the first, then returns the default preferences
     * of the application context.
     */
    public static SharedPreferences getDefaultPreferences() {
        upgradePreference();
        return PreferenceManager.getDefaultSharedPreferences(GlobalState.getAppInsatnce());
    }

    public static Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    public static int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public static SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public static long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * The orientation setting is kept as a string. A missing entry gives 0, and a non-numeric one
     * makes parseInt throw NumberFormatException.
     */
    public static int getOrientation() {
        return Integer.parseInt(sharedPreferences.getString(KEY_SETTINGS_ORIENTATION, Integer
                .toString(0)));
    }

    public static int getTolerance() {
        // The fallback comes from a string resource, so it goes through the same parse as a stored
        // value.
        String defaultTolerance = GlobalState.getAppInsatnce().getString(R.string.default_click_tolerance_value);
        return Integer.parseInt(sharedPreferences.getString(KEY_SETTINGS_MAP_CLICK_TOLERANCE, defaultTolerance));
    }

    public static boolean isRegistrationCounterVisible() {
        return getBoolean(KEY_SHOW_REGISTRATION_COUNTER, false);
    }

    public static boolean isDebugVisible() {
        return getBoolean(KEY_SHOW_ADDITIONAL_DEBUG_INFO, false);
    }

    private Context getContext() {
        return GlobalState.getAppInsatnce();
    }


    /**
     * Version 2 returns at once. Version 1, which is also assumed when nothing is stored, removes
     * four old settings and records version 2; any other version skips the removals. Defaults from
     * the preference XML are then applied, and these fill only keys that have no value yet.
     */
    private static void upgradePreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalState.getAppInsatnce());
        int preferenceVersion = prefs.getInt(PreferencesHelper.KEY_PREFERENCES_VERSION, 1);
        if (preferenceVersion == 2) {
            return;
        }
        if (preferenceVersion == 1) {
            // Each removal uses its own editor and apply; the removed keys then take their XML
            // defaults in the setDefaultValues call below.
            prefs.edit().remove(PreferencesHelper.KEY_SETTINGS_QUICKLIST).apply();
            prefs.edit().remove(PreferencesHelper.KEY_SETTINGS_ORIENTATION).apply();
            prefs.edit().remove(PreferencesHelper.KEY_SETTINGS_CLEAR_AFTER_SYNCHRONIZING).apply();
            prefs.edit().remove(PreferencesHelper.KEY_SETTINGS_REMEMBER_LAST_VALUE).apply();
            prefs.edit().putInt(PreferencesHelper.KEY_PREFERENCES_VERSION, PREFERENCE_VERSION).apply();
        }
        //upgrade the preferences
        PreferenceManager.setDefaultValues(GlobalState.getAppInsatnce(), R.xml.preference_new, true);
    }
}
