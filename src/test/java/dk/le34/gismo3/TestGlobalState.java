package dk.le34.gismo3;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import dk.le34.gismo3.data.MapHelper;
import dk.le34.gismo3.utilities.PreferencesHelper;

/**
 * The app's Application for the tests (robolectric.properties). Robolectric makes a new
 * application for each test but keeps static fields, so the statics that a new process would
 * start afresh are set as their declarations set them, and PreferencesHelper's preferences and
 * FileProvider's roots are taken again from this application.
 */
public class TestGlobalState extends GlobalState {

    @Override
    public void onCreate() {
        mapHelper = new MapHelper(new ArrayList<>(), true);
        isFromEditAttr = false;
        isAppTracking = false;
        CurrentFeaturePos = 0;
        isMapRefresh = false;
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        super.onCreate();
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "sharedPreferences", PreferencesHelper.getDefaultPreferences());
    }
}
