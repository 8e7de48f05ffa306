/*
 * Gson model for one map control entry, read from JSON whose keys are mostly capitalised, such as
 * "Name" and "Units". The resolutions are kept as strings and the extent and scales as int arrays,
 * and each value is read through a getter with no setter. A key missing from the JSON leaves its
 * field null. The array getters return the stored arrays themselves, so a caller that edits them
 * changes this object.
 */
package dk.evbefen.openlayers3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Control {

    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Projection")
    @Expose
    private String projection;
    /**
     * Unlike the other keys, this one is matched in lower camel case, so the JSON must spell it
     * exactly "projectionConfig".
     */
    @SerializedName("projectionConfig")
    @Expose
    private String projectionConfig;
    @SerializedName("Units")
    @Expose
    private String units;
    @SerializedName("MaxResolution")
    @Expose
    private String maxResolution;
    @SerializedName("MinResolution")
    @Expose
    private String minResolution;
    /**
     * Bound to an int array, so extent values must arrive as whole JSON numbers.
     */
    @SerializedName("MaxExtent")
    @Expose
    private int[] maxExtent;
    @SerializedName("Scales")
    @Expose
    private int[] scales;

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The projection
     */
    public String getProjection() {
        return projection;
    }

    /**
     * @return The projectionConfig
     */
    public String getProjectionConfig() {
        return projectionConfig;
    }

    /**
     * @return The units
     */
    public String getUnits() {
        return units;
    }

    /**
     * @return The maxResolution
     */
    public String getMaxResolution() {
        return maxResolution;
    }

    /**
     * @return The minResolution
     */
    public String getMinResolution() {
        return minResolution;
    }

    /**
     * @return The maxExtent
     */
    public int[] getMaxExtent() {
        return maxExtent;
    }

    /**
     * @return The scales
     */
    public int[] getScales() {
        return scales;
    }
}
