package dk.evbefen.openlayers3.model;

import dk.evbefen.openlayers3.OLWKTWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A polygon in this model are made out of a outerBoundaryPoints contour, and ONLY 1 outer circumference.
 */
public class OLPolygon extends OLGeometry{
	/**
	 * The outer boundaryPoints of the polygon.
	 * We only support one outer boundaryPoints so only one outer boundary is allowed.
	 */
	private List<OLPoint> outerBoundaryPoints=new ArrayList<>();

	/**
	 * The inner boundary of the polygons.
	 * This map is only used for book keeping. we use the map in order to get random access.
	 * to the maps.
	 */
	private Map<String,List<OLPoint>> innerBoundaryPoints =new HashMap<>();

	private boolean isUploaded =false;


	/**
	 * Adds a point to the Circumference of the polygon.
	 * The last point in the list is the last point of the polygon which the OL API will connect the
	 * line too.
	 * @param olPoint The new point to be added.
	 */
	public void addOuterBoundaryPointToPolygon(OLPoint olPoint) {
		// Points are not deduplicated, and the order they are added in defines the ring.
		outerBoundaryPoints.add(olPoint);
	}

	/**
	 * Add a inner-ring to the polygon.
	 * These will be painted as gaps in the polygon.
	 * The last point in the list is the last point of the inner-ring.
	 * @param olPoint The new point to be added to the inner-ring.
	 */
	public void addInnerBoundaryPointsToPolygon(String hashCode, OLPoint olPoint) {
		// An unknown hashCode starts a new ring, and points are appended in call order. A ring
		// therefore never exists without a point.
		List<OLPoint> olPoints= innerBoundaryPoints.get(hashCode);
		if (olPoints==null)
			olPoints=new ArrayList<>();

		olPoints.add(olPoint);
		//whether this is a new list, or an old list, we want to make sure
		//to add it again. (doesn't matter if it has the same key)
		innerBoundaryPoints.put(hashCode, olPoints);
	}

	/**
	 * Get the circumference / outer boundaryPoints of the polygon. this can be used to calculate
	 * the area. So we don't need to open the OL API for this.
	 * @return A list of points.
	 * After closePolygon() the last point in the list is equal to the first point in the list.
	 */
	public List<OLPoint> getOuterBoundaryPoints() {
		// Returns the live list, so changes made by callers alter the polygon and its WKT.
		return outerBoundaryPoints;
	}

	/**
	 * @return returns a list of each inner-ring.
	 */
	public List<List<OLPoint>> getInnerBoundaryPoints() {
		// Ring order follows HashMap key order, not insertion order. The lists returned are the
		// live rings, not copies.
		List<List<OLPoint>> innerRings = new ArrayList<>();
		Set<String> keySet = innerBoundaryPoints.keySet();

		for (String s : keySet) {
			innerRings.add(innerBoundaryPoints.get(s));
		}
		return innerRings;
	}

	/**
	 * Closes the polygon, by adding the first element to the end.
	 * (this is done for the outer boundary as well as for each inner ring.)
	 * this should only be called once at the end, rather than each time you want to add a point.
	 */
	public void closePolygon() {
		//for the outer ring we add the first element if needed.
		OLPoint firstPoint = outerBoundaryPoints.get(0);
		// The outer ring must hold at least one point, or get(0) throws. A point is added only
		// when first and last differ, so calling this again adds nothing.
		if(!firstPoint.hasSameCoordinates(outerBoundaryPoints.get(outerBoundaryPoints.size()-1)))
			outerBoundaryPoints.add(outerBoundaryPoints.get(0));

		//for each inner ring we add the first point as last point.
		for (List<OLPoint> olPoints : innerBoundaryPoints.values()) {
			// Inner rings always hold at least one point, because each is created with its first
			// point.
			OLPoint start = olPoints.get(0);
			if(!start.hasSameCoordinates(olPoints.get(olPoints.size()-1)))
				olPoints.add(olPoints.get(0));
		}
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean uploaded) {
		isUploaded = uploaded;
	}

	/**
	 * Creates a WKT String to make a complete POLYGON() in WKT format.
	 * @return WKT representation of the polygon.
	 */

	@Override
	public String toWKT() {
		// The rings are written as stored, so call closePolygon first if they must end at their
		// first point.
		return OLWKTWriter.writePolygon(this);
	}
}
