package dk.evbefen.openlayers3;

import dk.evbefen.openlayers3.model.OLLine;
import dk.evbefen.openlayers3.model.OLMultiPolygon;
import dk.evbefen.openlayers3.model.OLPoint;
import dk.evbefen.openlayers3.model.OLPolygon;

import java.util.List;

/**
 * just a helper to allow easy creation of a WKT for us in other modules.
 */
public class OLWKTWriter {
	
	private static final String WKT_POLYGON_OPENING = "POLYGON (";
    private static final String WKT_POINT_OPENING = "POINT (";
    private static final String WKT_LINE_OPENING = "LINESTRING (";
	private static final String WKT_MULTIPOLYGON_OPENING="MULTIPOLYGON (";
	
	
	private static final String WKT_PAIR_SEPARATOR = ", ";
    private static final String WKT_COORDS_SEPARATOR = " ";
	
    private static final String WKT_POINT_ENDING = ")";
    private static final String WKT_LINE_ENDING= ")";
	private static final String WKT_POLYGON_ENDING = ")";
	private static final String WKT_MULTIPOLYGON_ENDING = ")";


    
    private static final String WKT_MULTIPOLYGON_POLYGON_OPENING = "(";
    private static final String WKT_MULTIPOLYGON_POLYGON_SEPARATOR = ",";
	private static final String WKT_MULTIPOLYGON_POLYGON_ENDING = ")";
	
	private static final String WKT_POLYGON_INNER_OPENING = "(";
	private static final String WKT_POLYGON_INNER_SEPARATOR = ",";
	private static final String WKT_POLYGON_INNER_ENDING = ")";
	
   
	
	/**
	 * Writes e.g. "POLYGON ((1 2, 3 4, 1 2))". Rings are written exactly as stored and never
	 * closed here, so call closePolygon first if closed rings are needed.
	 */
	public static String writePolygon(OLPolygon olPolygon) {
		StringBuilder wktBuilder = new StringBuilder(WKT_POLYGON_OPENING);
		buildAndAppendPolygon(olPolygon, wktBuilder);
		wktBuilder.append(WKT_POLYGON_ENDING);
		
		return wktBuilder.toString();
	}

	/**
	 * Each polygon gets its own extra parentheses, e.g. "MULTIPOLYGON (((1 2, 3 4, 1 2)),((5 6, 7
	 * 8, 5 6)))". An empty multipolygon yields "MULTIPOLYGON ()".
	 */
	public static String writeMultiPolygon(OLMultiPolygon multiPolygon) {
		StringBuilder wktBuilder = new StringBuilder(WKT_MULTIPOLYGON_OPENING);
		
		boolean isFirstPolygon=true;
		// Polygon order comes from a HashMap, so it can differ from the order the polygons were
		// added.
		for (OLPolygon olPolygon : multiPolygon.getPolygons()) {
			if (isFirstPolygon) {
				isFirstPolygon=false;
			} else {
				wktBuilder.append(WKT_MULTIPOLYGON_POLYGON_SEPARATOR);
			}
			wktBuilder.append(WKT_MULTIPOLYGON_POLYGON_OPENING);
			
			buildAndAppendPolygon(olPolygon, wktBuilder);
			
			wktBuilder.append(WKT_MULTIPOLYGON_POLYGON_ENDING);
		}
		wktBuilder.append(WKT_MULTIPOLYGON_ENDING);
		return wktBuilder.toString();
	}

    /**
     * Writes e.g. "LINESTRING (1 2, 3 4)". An empty list yields "LINESTRING ()".
     */
    public static String writeLine(List<OLPoint> pointList) {
	    StringBuilder wktLine = new StringBuilder(WKT_LINE_OPENING);
	    buildWKTPoints(pointList, wktLine);
	    wktLine.append(WKT_LINE_ENDING);
	    return wktLine.toString();
    }

    public static String writeLine(OLLine line) {
        StringBuilder wktLine = new StringBuilder(WKT_LINE_OPENING);
        buildWKTPoints(line.getLinePoints(), wktLine);
        wktLine.append(WKT_LINE_ENDING);
        return wktLine.toString();
    }

    public static String writePoint(OLPoint olPoint) {
        StringBuilder wktPoint = new StringBuilder(WKT_POINT_OPENING);
        wktPoint.append(addPoint(olPoint));
        wktPoint.append(WKT_POINT_ENDING);
        return wktPoint.toString();
    }


	/**
	 * Appends the outer ring first, then each inner ring preceded by a comma, e.g. "(1 2, 3 4),(5
	 * 6, 7 8)". The order of the inner rings is not fixed.
	 */
	private static void buildAndAppendPolygon(OLPolygon olPolygon, StringBuilder wktBuilder) {
		//we open the poly-block for the outer polygon
		wktBuilder.append(WKT_POLYGON_INNER_OPENING);
		buildWKTPoints(olPolygon.getOuterBoundaryPoints(), wktBuilder);
		wktBuilder.append(WKT_POLYGON_INNER_ENDING);
		
		List<List<OLPoint>> innerBoundaryPoints = olPolygon.getInnerBoundaryPoints();
		
		//check if there are any inner-boundary points
		if (innerBoundaryPoints.size()>0) {
			//if this is true, then we have inner points to add :)
			for (List<OLPoint> olPoints : innerBoundaryPoints) {
				//each inner ring follows the outer ring (or the previous inner ring), so it is preceded by a comma.
				wktBuilder.append(WKT_POLYGON_INNER_SEPARATOR);
				
				wktBuilder.append(WKT_POLYGON_INNER_OPENING);
				buildWKTPoints(olPoints, wktBuilder);

				wktBuilder.append(WKT_POLYGON_INNER_ENDING);
			}
		}
	}
	
	/**
	 * Build WKT points    1 2, 2 3
	 * @param wktBuilder The string builder we write into.
	 */
	private static void buildWKTPoints(List<OLPoint> olPoints, StringBuilder wktBuilder) {
		// Puts ", " only between points, never after the last one. An empty list appends nothing.
		for (int i = 0; i < olPoints.size(); i++) {
			OLPoint olPoint = olPoints.get(i);
			wktBuilder.append(addPoint(olPoint));
			
			// we dont want to add the ", " if it is the last element in the list.
			if (i<olPoints.size()-1)
				wktBuilder.append(WKT_PAIR_SEPARATOR);
		}

	}

	
	private static String addPoint(OLPoint olPoint) {
		// WKT takes x before y, so longitude comes first and altitude is dropped. For example,
		// latitude 55.6 and longitude 12.5 give "12.5 55.6".
		return olPoint.longitude+WKT_COORDS_SEPARATOR+olPoint.latitude;
	}
}
