package dk.evbefen.openlayers3.events;

/**
 * The bounds of the current map view.
 */
public class BBOXEvent {
	public final double xmin;
	public final double ymin;
	public final double xmax;
	public final double ymax;

	public BBOXEvent(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}
}
