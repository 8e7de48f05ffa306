package dk.le34.gismo3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.ExternalStorageHelper;
import dk.le34.gismo3.utilities.FeatureDatabaseHelper;

/** Registrations saved as the app's screens save them, and Gismo3Service's broadcasts, for the upload tests. */
public final class UploadDriver {
    private UploadDriver() {
    }

    /** On Wi-Fi (Robolectric's default network is a slow mobile one), logs on as anne and chooses configuration 4201 "Drikkevand Nord" as the configuration screen does. */
    public static void chooseDrikkevandNord() throws Exception {
        AppDriver.wifi();
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
    }

    /** Starts Gismo3Service with this category and the extras, as the app's screens do. */
    public static void start(String category, Intent extras) {
        AppDriver.app().startService(new Intent(extras).setClass(AppDriver.app(), Gismo3Service.class).addCategory(category));
    }

    /** The broadcasts with these actions from now on, in order. */
    public static List<Intent> record(String... actions) {
        List<Intent> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        AppDriver.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    public static long count(List<Intent> received, String action) {
        return received.stream().filter(intent -> intent.getAction().equals(action)).count();
    }

    /**
     * Saves a registration of the feature in the current configuration: its points (lat, lon,
     * lat, lon, ...) as MapActivity.saveAndJumpToFeature stores them, then the attribute values
     * (attribute id, value, ...) as FeatureActivity stores them. A photo value ("image") also
     * gets the camera's file. Returns the group id.
     */
    public static String register(int featureId, String wfstAction, String wfstFeatureId, double[] latLons, Object... values) throws Exception {
        DataAccess da = new DataAccess(AppDriver.app());
        Feature feature = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(featureId);
        String group = Utils.getUID();
        String token = AppDriver.prefs().getString("TOKEN", "");
        for (int i = 0; i < latLons.length; i += 2) {
            da.addGeoPoint(latLons[i], latLons[i + 1], 4.0, featureId, group, i / 2, "", 4201, wfstAction, wfstFeatureId, token,
                    false, null, null, feature.Type, 12.0, 3.0, 0.0, 0.0);
        }
        for (int i = 0; i < values.length; i += 2) {
            int id = (Integer) values[i];
            Attribute attribute = feature.Attributes.stream().filter(a -> a.ID == id).findFirst().get();
            AttributeValue value = new AttributeValue();
            value.AttributeValue = (String) values[i + 1];
            if (value.AttributeValue.equals("image")) {
                value.AttributeValue = Integer.toString(attribute.ID);
                value.MimeType = "image";
                Files.write(photo(group, attribute.ID).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            }
            FeatureDatabaseHelper.addDataForSync(new FeatureModel(value, attribute, true), da, group, 4201, token, wfstAction,
                    wfstFeatureId, GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeatureThemes(featureId));
        }
        return group;
    }

    /** The local file of a photo attribute of a registration. */
    public static File photo(String group, int attributeId) {
        ExternalStorageHelper helper = new ExternalStorageHelper();
        return new File(helper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES), group + "_" + attributeId);
    }
}
