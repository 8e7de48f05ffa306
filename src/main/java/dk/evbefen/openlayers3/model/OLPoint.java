/*
 * Immutable point with latitude, longitude and altitude, plus a color string, an upload int and a
 * radius. toWKT emits it through OLWKTWriter, which writes longitude before latitude.
 */
package dk.evbefen.openlayers3.model;

import dk.evbefen.openlayers3.OLWKTWriter;

/**
 * A Single point in a Polygon
 */
public class OLPoint extends OLGeometry{
	public final double latitude,longitude,altitude;
	public final String color;
	public final int upload;
	public final int radius;

	public OLPoint(double latitude, double longitude, double altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.color = "";
		this.upload = 0;
		this.radius = 0;
	}

	public OLPoint(String color, double latitude, double longitude, double altitude, int upload) {
		this.color = color;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.upload = upload;
		// Without an explicit radius, this constructor sets the radius to 5, while the
		// coordinate-only one leaves it at 0.
		this.radius = 5;
	}

	public OLPoint(String color, double latitude, double longitude, double altitude,
                   int upload, int radius ) {
		this.color = color;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.upload = upload;
		this.radius = radius;
	}

	public boolean hasSameCoordinates(OLPoint start) {
		// Compares latitude and longitude with exact ==, ignoring altitude and all other fields;
		// for example 1.0 and 1.0000001 count as different.
		return latitude==start.latitude&&longitude==start.longitude;
	}

	@Override
	public String toWKT() {
		return OLWKTWriter.writePoint(this);
	}
}
