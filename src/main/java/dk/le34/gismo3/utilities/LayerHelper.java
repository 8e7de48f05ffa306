/*
 * Saves and loads the default layer lists for the main map and the edit map in shared preferences.
 * Lists are kept per data dictionary: each preference key holds a JSON map from data dictionary ID
 * to layer list, written and read with the app's default Gson. The current dictionary ID is read
 * from preferences on every call, defaulting to 0.
 */
package dk.le34.gismo3.utilities;

import com.google.gson.reflect.TypeToken;

import dk.evbefen.openlayers3.network.model.Layer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerHelper {

    public static List<Layer> getDefaultMainLayers() {
        return getDefaultLayers(PreferencesHelper.KEY_DEFAULT_MAIN_MAP_LAYERS);
    }

    public static List<Layer> getDefaultEditLayers() {
        return getDefaultLayers(PreferencesHelper.KEY_DEFAULT_EDIT_MAP_LAYERS);
    }

    public static void storeDefaultMainLayers(List<Layer> defaultLayers) {
        storeDefaultLayers(PreferencesHelper.KEY_DEFAULT_MAIN_MAP_LAYERS, defaultLayers);
    }

    public static void storeDefaultEditLayers(List<Layer> defaultLayers) {
        storeDefaultLayers(PreferencesHelper.KEY_DEFAULT_EDIT_MAP_LAYERS, defaultLayers);
    }

    /**
     * Returns a new empty list when nothing is stored for the key or for the current dictionary
     * ID. Otherwise the list comes from a fresh parse, so changing it has no effect until it is
     * stored again.
     */
    private static List<Layer> getDefaultLayers(String key) {
        String layerJson = PreferencesHelper.getString(key, null);
        if (layerJson == null) {
            return new ArrayList<>();
        }
        Map<Integer, List<Layer>> layers = getLayersFromPrefs(layerJson);
        List<Layer> preferencesLayerList = layers.get(getDataDictionaryID());
        if (preferencesLayerList == null) {
            return new ArrayList<>();
        }
        return preferencesLayerList;
    }

    /**
     * Read-modify-write that keeps other dictionaries' lists and replaces only the current ID's
     * entry. With {3:[A]} stored and ID 5, storing [B] yields {3:[A], 5:[B]}.
     */
    private static void storeDefaultLayers(String key, List<Layer> layerList) {
        String layerJson = PreferencesHelper.getString(key, null);
        int dataDictionaryID = getDataDictionaryID();
        Map<Integer, List<Layer>> layers;
        if (layerJson == null) {
            layers = new HashMap<>();
        } else {
            layers = getLayersFromPrefs(layerJson);
        }
        layers.put(dataDictionaryID, layerList);
        String layerJsonWithAdditionalLayerList = GsonHelper.createDefaultGson().toJson(layers);
        PreferencesHelper.edit().putString(key, layerJsonWithAdditionalLayerList).apply();
    }

    private static Map<Integer, List<Layer>> getLayersFromPrefs(String layerJson) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson turns the JSON object's
        // string keys back into Integer keys.
        Type layerType = new TypeToken<Map<Integer, List<Layer>>>() {
        }.getType();
        return GsonHelper.createDefaultGson().fromJson(layerJson, layerType);
    }

    private static int getDataDictionaryID() {
        return PreferencesHelper.getInt(PreferencesHelper.KEY_DATA_DICTIONARY_ID, 0);
    }

    /**
     * Dropping both keys removes the stored lists of every data dictionary at once.
     */
    public static void clearDefaults() {
        PreferencesHelper.edit().remove(PreferencesHelper.KEY_DEFAULT_EDIT_MAP_LAYERS).remove(PreferencesHelper.KEY_DEFAULT_MAIN_MAP_LAYERS).apply();
    }
}
