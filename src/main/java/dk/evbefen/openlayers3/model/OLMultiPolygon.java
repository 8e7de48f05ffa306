package dk.evbefen.openlayers3.model;

import dk.evbefen.openlayers3.OLWKTWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A representation of a multi-polygon in OL3. A multi-polygon is made out of several
 * polygons in OL3. This is a wrapper for those polygons.
 * @see OLPolygon
 */
public class OLMultiPolygon extends OLGeometry{

	//We use a map here, because we dont really care much about the order that these are in.
	//however we do have to access them by random, and thus a list is not a good solution.
	private Map<String, OLPolygon> polygons = new HashMap<>();

	/**
	 * Reusing a hashcode replaces the polygon stored under it, so keys stay unique.
	 */
	public void addPolygon(OLPolygon olPolygon, String hashcode){
		polygons.put(hashcode,olPolygon);
	}

	public OLPolygon getPolygonByID(String hashcode) {
		return polygons.get(hashcode);
	}

	/**
	 * Returns a new list, but its order follows the HashMap and is not fixed.
	 */
	public List<OLPolygon> getPolygons(){
		return new ArrayList<>(polygons.values());
	}

	/**
	 * Closes the multipolygon. (iterates over the MultiPolygon, and closes each polygon.)
	 * @see OLPolygon#closePolygon()
	 */
	public void closeMultipolygon(){
		//we need to close each polygon so that we don't have any issues on the framework.
		for (OLPolygon polygon : polygons.values()) {
			// Each polygon needs at least one outer point, or closePolygon throws.
			polygon.closePolygon();
		}
	}

	/**
	 * Creates a WKT String to make a complete MULTIPOLYGON() in WKT format.
	 * @return WKT representation of the polygon.
	 */
	@Override
	public String toWKT() {
		return OLWKTWriter.writeMultiPolygon(this);
	}
}
