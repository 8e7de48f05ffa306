/*
 * Holds one app configuration: cache and zoom settings, a data dictionary of features, feature
 * themes, add-ons and point-info layers. The lookup methods scan these lists linearly by feature
 * ID. Logging is compared with each feature's Name_Mapped to single out one feature, which
 * hasLogning and getLogningId look for and hasFeatures leaves out. Every method that reads
 * DataDictionary needs it to be set.
 */
package dk.le34.gismo3.data;

import java.util.ArrayList;

public class AppConfig {
    public int Id;
    public String Name;
    public String Created;
    public int Version;
    public String Changed;
    public int AllowCache;
    public int MinCacheZoomLevel;
    public int MaxCacheZoomLevel;
    public int Precision;
    public int DefaultZoomLevel;
    public DataDictionary DataDictionary;
    public String Logging;

    public ArrayList<FeatureTheme> FeatureThemes = new ArrayList<FeatureTheme>();
    public ArrayList<FeatureAddOn> FeatureAddOns = new ArrayList<FeatureAddOn>();
    /**
     * Starts as null, unlike the two lists above, so readers must check for null before iterating.
     */
    public ArrayList<PointInfoLayer> PointInfoLayers = null;

    @Override
    public String toString() {
        return Name;
    }

    /**
     * Returns the first theme for the feature, or null if there is none. getFeatureThemes returns
     * all of them.
     */
    public FeatureTheme getFeatureTheme(int featureId) {
        for (FeatureTheme theme : FeatureThemes) {
            if(theme.FeatureId==featureId){
                return theme;
            }
        }
        return null;
    }

    /**
     * Returns a new list on each call. It is empty, never null, when no theme has this feature ID.
     */
    public ArrayList<FeatureTheme> getFeatureThemes(int featureId) {
        ArrayList<FeatureTheme> themes = new ArrayList<>();
        for(FeatureTheme theme : FeatureThemes) {
            if(theme.FeatureId==featureId){
                themes.add(theme);
            }
        }
        return themes;
    }

    public boolean hasLogning() {
        for (Feature feature : DataDictionary.Features) {
            if(feature.Name_Mapped.equals(Logging)){
                return true;
            }
        }
        return false;
    }

    public boolean hasFeatures() {
        for (Feature feature : DataDictionary.Features) {
            // True only if some feature other than the one named by Logging allows geometry
            // creation.
            if(!feature.Name_Mapped.equals(Logging)  && feature.GeometryCreationAllowed){
                return true;
            }
        }
        return false;
    }

    public Feature getFeature(int featureId) {
        for (Feature feature : DataDictionary.Features) {
            if(feature.ID==featureId){
                return feature;
            }
        }
        return null;
    }

    public int getLogningId() {
        for (Feature feature : DataDictionary.Features) {
            if(feature.Name_Mapped.equals(Logging)){
                return feature.ID;
            }
        }
        // Returns -1 when no feature's Name_Mapped equals Logging.
        return -1;
    }
}
