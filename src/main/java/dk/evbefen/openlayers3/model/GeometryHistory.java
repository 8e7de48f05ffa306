/*
 * Holds the geometry history size; Gson's @Expose and @SerializedName map it to the JSON key
 * currentHistorySize.
 */
package dk.evbefen.openlayers3.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeometryHistory {
	/**
	 * The current size of the history.
	 */
	@SerializedName("currentHistorySize")
	@Expose
	public final int currentHistorySize;


	public GeometryHistory(int currentHistorySize) {
		this.currentHistorySize = currentHistorySize;
	}
}
