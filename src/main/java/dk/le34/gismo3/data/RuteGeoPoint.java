/*
 * Holds one point with latitude, longitude, altitude, direction, speed and accuracy readings,
 * upload and WFST fields, and attached AttributeValue entries. Points order by Distance through
 * compareTo, so sorting a list of them ranks them by that value.
 */
package dk.le34.gismo3.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class RuteGeoPoint implements Comparable<RuteGeoPoint> {

    public int ID;
    public float Distance;
    public int Rute_ID;
    public String GroupId;
    public double Latitude;
    public int FeatureId;
    public double Longitude;
    public double altitude;
    public double direction;
    public String Tema;
    public String Type;
    public int Order;
    public String Token;
    public int MetaDataId;
    public String WFSTAction;
    public String WFSTFeatureId;
    public int Upload;
    public ArrayList<AttributeValue> Attributes;
    public double speed;
    public double Accuracy;
    public double altitudeAccuracy;
    public String Timestamp;

    @Expose
    protected String polygonMemberID;
    public void setPolygonMemberID(String polygonMemberID) {
        this.polygonMemberID = polygonMemberID;
    }

    public String getPolygonMemberID() {
        return this.polygonMemberID;
    }

    /**
     * True only when polygonMemberID is neither null nor empty; TextUtils.isEmpty covers both.
     */
    public boolean isMultiPolygon()
    {
        return !TextUtils.isEmpty(polygonMemberID);
    }

    @Expose
    protected String innerBoundaryID;

    public void setInnerBoundaryID(String innerBoundaryID) {
        this.innerBoundaryID = innerBoundaryID;
    }

    public String getInnerBoundaryID() {
        return this.innerBoundaryID;
    }


    @Expose
    protected int dataDictionaryID;

    public void setDataDictionaryID(int dataDictionaryID) {
        this.dataDictionaryID = dataDictionaryID;
    }

    public int getDataDictionaryID() {
        return this.dataDictionaryID;
    }

    @Expose
    protected boolean isFromTracking = false;
    @Expose
    protected boolean isCounted = false;

    public boolean isFromTracking() {
        return isFromTracking;
    }

    public void setFromTracking(boolean fromTracking) {
        isFromTracking = fromTracking;
    }

    public boolean isCounted() {
        return isCounted;
    }

    public void setCounted(boolean counted) {
        isCounted = counted;
    }

    /**
     * Strings start as empty rather than null and Attributes as an empty list, so callers can use
     * them without null checks, and the numeric ids and counters start at zero. Timestamp,
     * polygonMemberID and innerBoundaryID are not set here and stay null.
     */
    public RuteGeoPoint() {
        GroupId = "";
        Distance = 0;
        FeatureId = 0;
        Tema = "";
        Type = "";
        Order = 0;
        MetaDataId = 0;
        Upload = 0;
        WFSTAction = "";
        WFSTFeatureId = "";
        Token = "";
        Attributes = new ArrayList<>();
    }

    @Override
    public int compareTo(RuteGeoPoint o) {

        // Compares Distance only: 2.5 against 1.0 gives 1, 1.0 against 2.5 gives -1, and equal
        // values give 0. If either Distance is NaN, both tests fail and the result is -1.
        if (this.Distance == o.Distance)
            return 0;
        if (this.Distance >= o.Distance)
            return 1;
        else
            return -1;
    }
}
