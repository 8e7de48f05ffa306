/*
 * Immutable JSON body for the layer-list call, pairing a token and a data dictionary id with a
 * bounding box array.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMapLayerListRequest {

    @Expose @SerializedName("token") public final String token;
    @Expose @SerializedName("data_dictionary_id") public final int dataDictionaryID;
    /**
     * The constructor stores the array by reference, so later changes to the caller's array appear
     * in the serialized request.
     */
    @Expose @SerializedName("bbox") public final double[] bbox;

    public GetMapLayerListRequest(String token, int dataDictionaryID, double[] bbox) {
        this.token = token;
        this.dataDictionaryID = dataDictionaryID;
        this.bbox = bbox;
    }
}
