/*
 * Upload body that combines a token, a metadata id, point features and attribute values. Without
 * SerializedName annotations, the JSON keys are the field names themselves, for example
 * metadata_id.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PointUploadRequest {

    @Expose private String token;
    @Expose private String metadata_id;
    /**
     * Both lists are stored by reference, not copied.
     */
    @Expose private List<FeatureGeoPoint> features;
    @Expose private List<AttributeValueModel> attributes;

    public PointUploadRequest(String token, String metadata_id, List<FeatureGeoPoint> features, List<AttributeValueModel> attributes) {
        this.token = token;
        this.metadata_id = metadata_id;
        this.features = features;
        this.attributes = attributes;
    }
}
