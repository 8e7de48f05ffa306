/*
 * An immutable pair of coordinates tagged with the name of the projection they are in, all fixed
 * when it is built.
 */
package dk.evbefen.openlayers3.model;

/**
 * A point in the given projection.
 */
public class ProjectedPoint {
	public final String projection;
	public final double latitude;
	public final double longitude;

	public ProjectedPoint(String projection, double latitude, double longitude) {
		this.projection = projection;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
