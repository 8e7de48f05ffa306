/*
 * Gson data object for one attribute value sent to the server. Each field is written under the
 * JSON key in its SerializedName annotation, and Expose marks it for inclusion when the Gson
 * instance only serializes exposed fields.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttributeValueModel {

    @Expose @SerializedName("AttributeId") private int attributeID;
    @Expose @SerializedName("MimeType") private String mimeType;
    @Expose @SerializedName("GroupId") private String groupID;
    @Expose @SerializedName("Value") private String value;
    /**
     * The Java field date maps to the key CreatedOnDevice and is passed through as a string in
     * whatever format the caller supplies.
     */
    @Expose @SerializedName("CreatedOnDevice") private String date;

    public AttributeValueModel(int attributeID, String mimeType, String groupID, String value, String date) {
        this.attributeID = attributeID;
        this.mimeType = mimeType;
        this.groupID = groupID;
        this.value = value;
        this.date = date;
    }
}
