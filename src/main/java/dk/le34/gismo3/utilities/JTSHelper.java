/*
 * Geometry checks on route points, built on JTS: one method finds which polygon member contains a
 * tapped point, and the other tells whether a buffer of points forms a valid point, line or
 * polygon. Both use a GeometryFactory with a floating precision model and map each point to a
 * Coordinate with longitude as x and latitude as y. Validating a polygon goes through the
 * OpenLayers model, WKT text and a JTS WKTReader, so holes count there, while hit testing uses
 * outer boundaries only.
 */
package dk.le34.gismo3.utilities;

import android.text.TextUtils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.WKTReader;

import dk.evbefen.openlayers3.OLWKTWriter;
import dk.evbefen.openlayers3.model.OLMultiPolygon;
import dk.evbefen.openlayers3.model.OLPoint;
import dk.evbefen.openlayers3.model.OLPolygon;
import dk.le34.gismo3.data.RuteGeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JTSHelper {

    /**
     * Returns the member ID of the first outer ring found to contain the click, or null when no
     * ring does or the list is null or empty. Members are visited in HashMap order, so overlapping
     * members give no fixed winner.
     */
    public static String getPolygonMemberIDOfClickedPoint(RuteGeoPoint clickCoordinate, List<RuteGeoPoint> polygonList) {
        Map<String, List<Coordinate>> polygonMap = new HashMap<String, List<Coordinate>>();
        if (polygonList != null) {
            for (RuteGeoPoint polygonCoordinate : polygonList) {
                // Points with an inner boundary ID belong to holes and are skipped, so a click
                // inside a hole still counts as inside its member.
                if (TextUtils.isEmpty(polygonCoordinate.getInnerBoundaryID())) {
                    List<Coordinate> polygonMemberCoordinateList = polygonMap.get(polygonCoordinate.getPolygonMemberID());
                    if (polygonMemberCoordinateList == null) {
                        polygonMemberCoordinateList = new ArrayList<Coordinate>();
                        polygonMap.put(polygonCoordinate.getPolygonMemberID(), polygonMemberCoordinateList);
                    }
                    // Points keep their list order within each member, and that order becomes the
                    // ring's vertex order.
                    polygonMemberCoordinateList.add(new Coordinate(polygonCoordinate.Longitude, polygonCoordinate.Latitude));
                } else {
                    // ignore inner boundary points
                }
            }
        }
        GeometryFactory gf = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING));
        String polygonMemberID = null;
        for (String key : polygonMap.keySet()) {
            List<Coordinate> coordinateList = polygonMap.get(key);
            // Closes the ring by repeating the first vertex. A member with points A, B, C becomes
            // A, B, C, A, which is the four-coordinate minimum that a JTS linear ring accepts.
            coordinateList.add(coordinateList.get(0));
            Coordinate[] coordinates = coordinateList.toArray(new Coordinate[coordinateList.size()]);
            Polygon polygon = gf.createPolygon(coordinates);
            Point clickPoint = gf.createPoint(new Coordinate(clickCoordinate.Longitude, clickCoordinate.Latitude));
            // within is false for a point lying exactly on the ring's edge, so a click on a border
            // selects no member.
            if (clickPoint.within(polygon)) {
                polygonMemberID = key;
                break;
            }
        }
        return polygonMemberID;
    }

    /**
     * Returns true for every POINT and checks LINE and POLYGON with JTS isValid. Any other feature
     * type, null included, is logged and returns false, and geometry errors are caught and
     * reported as false rather than thrown.
     */
    public static boolean checkIfGeometryIsValid(List<RuteGeoPoint> bufferList, String featureType) {
        GeometryFactory gf = new GeometryFactory(new PrecisionModel(PrecisionModel.FLOATING));
        if (TextUtils.equals(featureType, "POINT")) {
            return true;
        } else if (TextUtils.equals(featureType, "LINE")) {
            Coordinate[] coord = new Coordinate[bufferList.size()];
            for (int i = 0; i < bufferList.size(); i++) {
                RuteGeoPoint ge = bufferList.get(i);
                coord[i] = new Coordinate(ge.Longitude, ge.Latitude);
            }
            try {
                // A single point cannot form a LineString, so the factory throws and the catch
                // turns that into false.
                return gf.createLineString(coord).isValid();
            } catch (Exception e) {
                CrashlyticsUtils.logE(e);
                return false;
            }
        } else if (TextUtils.equals(featureType, "POLYGON")) {
            OLMultiPolygon multiPolygon = new OLMultiPolygon();
            for (RuteGeoPoint ge : bufferList) {
                OLPolygon poly = multiPolygon.getPolygonByID(ge.getPolygonMemberID());
                if (poly == null) {
                    poly = new OLPolygon();
                    multiPolygon.addPolygon(poly, ge.getPolygonMemberID()); // create a new polygon
                }
                // OLPoint takes latitude before longitude, unlike the JTS Coordinate used for
                // lines.
                OLPoint olPoint = new OLPoint(ge.Latitude, ge.Longitude, ge.altitude);
                if (TextUtils.isEmpty(ge.getInnerBoundaryID())) {
                    // then we have an outer boundary point
                    poly.addOuterBoundaryPointToPolygon(olPoint);
                } else {
                    // else we have an inner boundary point
                    poly.addInnerBoundaryPointsToPolygon(ge.getInnerBoundaryID(), olPoint);
                }
            }
            multiPolygon.closeMultipolygon();
            String wktString = OLWKTWriter.writeMultiPolygon(multiPolygon);
            try {
                WKTReader wktReader = new WKTReader(gf);
                // Parsing the written WKT lets JTS check ring closure, self-intersection and hole
                // placement in one isValid call; malformed WKT lands in the catch.
                return wktReader.read(wktString).isValid();
            } catch (Exception e) {
                CrashlyticsUtils.logE(e);
                return false;
            }
        } else {
            CrashlyticsUtils.logE(new Exception("Feature type not handled: " + featureType));
        }
        return false;
    }
}
