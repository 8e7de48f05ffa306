/*
 * Outer JSON envelope; the payload sits under "GetMapInfoResult", and the getter returns null if
 * that key is missing.
 */
package dk.evbefen.openlayers3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapInfoResponse {

    @SerializedName("GetMapInfoResult")
    @Expose
    private GetMapInfoResult getMapInfoResult;

    /**
     * @return The getMapInfoResult
     */
    public GetMapInfoResult getGetMapInfoResult() {
        return getMapInfoResult;
    }

}
