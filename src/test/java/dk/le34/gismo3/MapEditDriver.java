package dk.le34.gismo3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.evbefen.openlayers3.OLMapView;
import dk.le34.gismo3.activity.FeatureActivity;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.ui.mapedit.activities.MapEditActivity;

/**
 * Opens the edit map as the attribute form does (the geometry row's edit icon), playing the map
 * page's side through the page's JavaScript interface "Android".
 */
public final class MapEditDriver {
    private MapEditDriver() {
    }

    /**
     * Stores an unsent registration of the feature with the points (latitude, longitude pairs) as
     * the map screen stores it; returns its group id.
     */
    public static String storeRegistration(int featureId, String type, double... latLon) {
        String group = Utils.getUID();
        String member = "POLYGON".equals(type) ? Utils.getUID() : null;
        String token = PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("TOKEN", "");
        DataAccess dataAccess = new DataAccess(AppDriver.app());
        for (int i = 0; i < latLon.length; i += 2) {
            dataAccess.addGeoPoint(latLon[i], latLon[i + 1], 5, featureId, group, i / 2, "", 4201, "", "", token,
                    false, null, member, type, 12, 0, 0, 0);
        }
        return group;
    }

    /** The attribute form in edit mode for the stored registration, as the local list opens it. */
    public static ActivityController<FeatureActivity> openForm(int featureId, String group, AttributeValue... values) {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putInt("FEATURE_ID", featureId)
                .putString("GROUP_ID", group).commit();
        RuteGeoPoint item = new RuteGeoPoint();
        item.GroupId = group;
        item.Attributes = new ArrayList<>(Arrays.asList(values));
        Intent intent = new Intent(AppDriver.app(), FeatureActivity.class).putExtra("EDIT_MODE", true)
                .putExtra(FeatureActivity.RUTE_GEO_POINT_EXTRA_KEY, Parcels.wrap(item));
        return Robolectric.buildActivity(FeatureActivity.class, intent).setup();
    }

    /**
     * Taps the form's geometry edit icon and opens the edit map it starts for result (request 323),
     * its page loaded; GetMapInfo then goes to the map server.
     */
    public static ActivityController<MapEditActivity> openEditMap(FeatureActivity form) throws Exception {
        AppDriver.click(form.findViewById(R.id.attribute_header_ic_edit));
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        if (started == null || started.requestCode != 323) {
            throw new AssertionError("the form started no edit map");
        }
        RecordingWebView.CALLS.clear();
        ActivityController<MapEditActivity> controller = Robolectric.buildActivity(MapEditActivity.class, started.intent).setup();
        MapDriver.finishPageLoad(map(controller.get()));
        return controller;
    }

    /** The form of a stored polygon registration (feature 105, configuration 4201) and its edit map, loaded. */
    public static ActivityController<MapEditActivity> openPolygon() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        String group = storeRegistration(105, "POLYGON", 55.70, 12.50, 55.70, 12.52, 55.72, 12.52, 55.72, 12.50);
        ActivityController<MapEditActivity> edit = openEditMap(openForm(105, group).get());
        waitForMap(edit.get());
        return edit;
    }

    public static void waitForMap(MapEditActivity edit) throws Exception {
        if (!AppDriver.waitFor(() -> map(edit).isInitialized(), 10000)) {
            throw new AssertionError("edit map not initialized");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static OLMapView map(MapEditActivity activity) {
        return MapDriver.find(activity.getWindow().getDecorView(), OLMapView.class);
    }

    /** The page's answer with the feature's outer points (latitude, longitude pairs), as JSON. */
    public static String points(String extra, double... latLon) {
        StringBuilder json = new StringBuilder("{" + extra + "\"isValidGeometry\":true,\"geometries\":[{\"outerPoints\":[");
        for (int i = 0; i < latLon.length; i += 2) {
            json.append(i > 0 ? "," : "").append("{\"lat\":").append(latLon[i]).append(",\"lon\":").append(latLon[i + 1]).append("}");
        }
        return json.append("]}]}").toString();
    }

    /** The texts of the snackbars shown in the activity, oldest first. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
