/*
 * Request body for the map info call: an immutable token and dictionary id, written under the keys
 * "token" and "data_dictionary_id".
 */
package dk.evbefen.openlayers3.network.model;

import com.google.gson.annotations.SerializedName;

public class GetMapInfoRequestModel {
    @SerializedName("token")
    public final String token;

    @SerializedName("data_dictionary_id")
    public final String dataDictionaryID;

    public GetMapInfoRequestModel(String token, String dataDictionaryID) {
        this.token = token;
        this.dataDictionaryID = dataDictionaryID;
    }
}
