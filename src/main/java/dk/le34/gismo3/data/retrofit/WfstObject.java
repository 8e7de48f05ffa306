/*
 * Gson-serialized pair of a WFS-T id and its filter string, written as WfstId and Filter, fixed at
 * construction.
 */
package dk.le34.gismo3.data.retrofit;

import com.google.gson.annotations.SerializedName;

public class WfstObject {
    @SerializedName("WfstId")
    private int wfstID;

    @SerializedName("Filter")
    private String filter;

    public WfstObject(int wfstID, String filter) {
        this.wfstID = wfstID;
        this.filter = filter;
    }
}
