package dk.evbefen.openlayers3.events;

import dk.evbefen.openlayers3.model.GeometryHistory;

/**
 * This event is posted when the geometry history changes in the map. (Eg. add a polygon, or a point.)
 */
public class GeometryHistoryChangedEvent {
	/**
	 * The current history.
	 */
	public final GeometryHistory currentHistory;

	/**
	 * Holds the history object exactly as it was passed in.
	 */
	public GeometryHistoryChangedEvent(GeometryHistory currentHistory) {
		this.currentHistory = currentHistory;
	}
}
