/*
 * Gson fills this with one outer point list plus any number of inner point lists.
 */
package dk.evbefen.gismo.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EditedPointsModel {
    @SerializedName("outerPoints")
    @Expose
    private List<PointModel> outerPoints;
    @SerializedName("innerPoints")
    @Expose
    private List<List<PointModel>> innerPoints = new ArrayList<>();

    public List<PointModel> getOuterPoints() {
        return outerPoints;
    }

    /**
     * Gives a fresh empty list when JSON sets innerPoints to null, so callers can loop without a
     * null check.
     */
    public List<List<PointModel>> getInnerPoints() {
        return innerPoints == null ? new ArrayList<List<PointModel>>() : innerPoints;
    }
}
