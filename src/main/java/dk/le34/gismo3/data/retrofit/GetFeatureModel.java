/*
 * Request body that Gson serializes for a feature query: an access token, a bounding box given by
 * its lower-left and upper-right longitude/latitude corners, a spatial reference name under srs,
 * and the WFS-T objects to query.
 */
package dk.le34.gismo3.data.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFeatureModel {
    @SerializedName("token")
    private String token;

    @SerializedName("ll_lon")
    private double llLon;

    @SerializedName("ll_lat")
    private double llLat;

    @SerializedName("ur_lon")
    private double urLon;

    @SerializedName("ur_lat")
    private double urLat;

    @SerializedName("srs")
    private String srs;

    @SerializedName("wfst_objects")
    private List<WfstObject> wfstObjects;

    /**
     * The constructor takes the object list before srs, unlike the field order, so check argument
     * order at call sites.
     */
    public GetFeatureModel(String token, double llLon, double llLat, double urLon, double urLat, List<WfstObject> wfstObjects, String srs) {
        this.token = token;
        this.llLon = llLon;
        this.llLat = llLat;
        this.urLon = urLon;
        this.urLat = urLat;
        this.wfstObjects = wfstObjects;
        this.srs = srs;
    }
}
