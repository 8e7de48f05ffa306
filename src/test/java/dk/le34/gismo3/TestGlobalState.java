package dk.le34.gismo3;

import org.robolectric.util.ReflectionHelpers;

import dk.le34.gismo3.utilities.PreferencesHelper;

/**
 * The app's Application for the tests (robolectric.properties). Robolectric makes a new
 * application for each test but keeps static fields, so PreferencesHelper's preferences are
 * taken again from this application, as a new process would.
 */
public class TestGlobalState extends GlobalState {

    @Override
    public void onCreate() {
        super.onCreate();
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "sharedPreferences", PreferencesHelper.getDefaultPreferences());
    }
}
