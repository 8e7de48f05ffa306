/*
 * Gson maps a geometry reply onto this read-only holder: a list of edited point models, a validity
 * flag and a request id.
 */
package dk.evbefen.gismo.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditedGeometry {
    @SerializedName("geometries")
    @Expose
    private List<EditedPointsModel> geometries;
    @SerializedName("isValidGeometry")
    @Expose
    private boolean isValidGeometry;
    /**
     * Stays -1 when the JSON has no requestID, since Gson builds the object through the implicit
     * no-arg constructor.
     */
    @SerializedName("requestID")
    @Expose
    private int requestID = -1;

    public List<EditedPointsModel> getGeometries() {
        return geometries;
    }

    public boolean isValidGeometry() {
        return isValidGeometry;
    }

    public int getRequestID() {
        return requestID;
    }
}
