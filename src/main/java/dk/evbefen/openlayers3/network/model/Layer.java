package dk.evbefen.openlayers3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Filled from JSON and passed between Android components through Parceler.
 */
@Parcel
public class Layer {

    @SerializedName("IsBBoxLayer")
    @Expose
    protected boolean isBBoxLayer;
    /**
     * Defaults to "" when the key is absent from the JSON.
     */
    @SerializedName("Reference")
    @Expose
    protected String bboxReference = "";
    @SerializedName("IsBaseLayer")
    @Expose
    protected boolean isBaseLayer;
    @SerializedName("JavaScript")
    @Expose
    protected String javaScript;
    @SerializedName("DisplayName")
    @Expose
    protected String displayName;
    @SerializedName("Name")
    @Expose
    protected String name;
    @SerializedName("URL")
    @Expose
    protected String uRL;
    @SerializedName("Visible")
    @Expose
    protected boolean originalVisibility;
    @SerializedName("WFSServiceFeatureType")
    @Expose
    protected int wFSServiceFeatureType;

    /**
     * Null means the visibility was never changed locally, so isVisible falls back to
     * originalVisibility.
     */
    private Boolean currentVisibility = null;


    /**
     * No-arg constructor, needed by Parceler's read and used by Gson.
     */
    public Layer() {

    }

    public Layer(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return The display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return The isBaseLayer
     */
    public boolean isBaseLayer() {
        return isBaseLayer;
    }

    /**
     * @return The javaScript
     */
    public String getJavaScript() {
        return javaScript;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The uRL
     */
    public String getURL() {
        return uRL;
    }

    /**
     * @return The current visibility, or the original one if none has been set
     */
    public boolean isVisible() {

        if (currentVisibility == null) {
            return originalVisibility;
        } else {
            return currentVisibility;
        }
    }

    /**
     * @return The WFSServiceFeatureType
     */
    public int getWFSServiceFeatureType() {
        return wFSServiceFeatureType;
    }

    /**
     * @param visible Is this layer visible or not
     */
    public void setVisible(boolean visible) {
        currentVisibility = visible;
    }

    /**
     * Visibility of this layer is set back to the original value
     */
    public void resetVisibility() {
        // Stores the original value as an explicit override instead of clearing it; isVisible
        // returns the same result either way.
        currentVisibility = originalVisibility;
    }


    /**
     * @return Whether this is a BBox layer
     */
    public boolean isBBoxLayer() {
        return isBBoxLayer;
    }


    /**
     * @return The reference
     */
    public String getBboxReference() {
        return bboxReference;
    }


}
