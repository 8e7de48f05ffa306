/*
 * Gson data object for one measured point of a feature, serialized with the JSON keys named in
 * each SerializedName annotation. Only the constructor sets its values, since the class has no
 * getters or setters.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeatureGeoPoint {

    @Expose @SerializedName("FeatureId") private int featureID;
    @Expose @SerializedName("Latitude") private double latitude;
    @Expose @SerializedName("Longitude") private double longitude;
    @Expose @SerializedName("Accuracy") private double accuracy;
    /**
     * The timestamp is a plain String sent as-is under CreatedOnDevice, and this class does no
     * date formatting or validation.
     */
    @Expose @SerializedName("CreatedOnDevice") private String date;
    @Expose @SerializedName("GroupId") private String groupID;
    @Expose @SerializedName("OrderInGroup") private int orderInGroup;
    @Expose @SerializedName("Altitude") private double altitude;
    @Expose @SerializedName("AltitudeAccuracy") private double altitudeAccuracy;
    @Expose @SerializedName("Direction") private double direction;
    @Expose @SerializedName("Speed") private double speed;

    /**
     * Arguments follow the field declaration order. Many of them are adjacent doubles, so swapping
     * latitude and longitude, or altitude and accuracy, still compiles and silently sends wrong
     * values.
     */
    public FeatureGeoPoint(int featureID, double latitude, double longitude, double accuracy, String date, String groupID, int orderInGroup, double altitude, double altitudeAccuracy, double direction, double speed) {
        this.featureID = featureID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = date;
        this.groupID = groupID;
        this.orderInGroup = orderInGroup;
        this.altitude = altitude;
        this.altitudeAccuracy = altitudeAccuracy;
        this.direction = direction;
        this.speed = speed;
    }
}
