/*
 * Holds one point that Gson reads from JSON under the keys lat, lon and alt; it only has getters,
 * and a key missing from the JSON leaves its value at 0.0.
 */
package dk.evbefen.gismo.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A point as the map page sends it.
 */
public class PointModel {
    @SerializedName("lat")
    @Expose
    private double lat;
    @SerializedName("lon")
    @Expose
    private double lon;
    @SerializedName("alt")
    @Expose
    private double alt;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getAlt() {
        return alt;
    }
}
