/*
 * Converts stored route points into map shapes and hands them to an IOLMap. drawPointsOnMap groups
 * points by Type, in input order: POINT entries become standalone markers, while POLYGON and LINE
 * entries accumulate into polygons, multipolygons or lines keyed by GroupId. The finished
 * collections go to either the main drawing calls or the syncing variants. The other methods clear
 * the map, show the first base layer or hide the overlay layers.
 */
package dk.le34.gismo3.utilities;

import android.text.TextUtils;

import dk.evbefen.openlayers3.IOLMap;
import dk.evbefen.openlayers3.model.OLLine;
import dk.evbefen.openlayers3.model.OLMultiPolygon;
import dk.evbefen.openlayers3.model.OLPoint;
import dk.evbefen.openlayers3.model.OLPolygon;
import dk.evbefen.openlayers3.network.model.Layer;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.RuteGeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GismoMapViewHelper {
    public static final String TYPE_LINE = "LINE";
    public static final String TYPE_POLYGON = "POLYGON";
    public static final String TYPE_POINT = "POINT";

    private final IOLMap mapView;

    public GismoMapViewHelper(IOLMap mapView) {
        this.mapView = mapView;
    }

    public void drawPointsOnMap(final List<RuteGeoPoint> drawPoints) {
        drawPointsOnMap(drawPoints, true, false);
    }

    /**
     * drawMainFeatures picks main versus syncing layers; addUnfinishedPolygon closes every polygon
     * and multipolygon before drawing and suppresses the separate non-tracking markers.
     */
    public void drawPointsOnMap(final List<RuteGeoPoint> drawPoints, boolean drawMainFeatures, boolean addUnfinishedPolygon) {
        List<OLPoint> singlePoints = new ArrayList<>();
        Map<String, OLPolygon> polygonsMap = new HashMap<>();
        Map<String, OLMultiPolygon> multiPolygonMap = new HashMap<>();
        Map<String, OLLine> lineMap = new HashMap<>();
        List<OLPoint> nonTrackingPoints = new ArrayList<>();

        OLPolygon polygon;
        OLLine line;
        OLMultiPolygon olMultiPolygon;

        for (RuteGeoPoint point : drawPoints)
            if (point != null) {
                if (TextUtils.equals(point.Type, TYPE_POINT)) {
                    // Tablets use the OLPoint constructor with an extra argument of 15; phones use
                    // the five-argument form.
                    if (Utils.isTablet(GlobalState.getAppInsatnce())) {
                        singlePoints.add(new OLPoint(point.Tema, point.Latitude, point.Longitude, point.altitude, point.Upload, 15));
                    } else {
                        singlePoints.add(new OLPoint(point.Tema, point.Latitude, point.Longitude, point.altitude, point.Upload));
                    }
                } else if (TextUtils.equals(point.Type, TYPE_POLYGON)) {
                    // Multipolygon members are found by GroupId, then by polygon member ID, so
                    // points sharing both build one member; a new multipolygon always starts a new
                    // member.
                    if (point.isMultiPolygon()) {
                        olMultiPolygon = multiPolygonMap.get(point.GroupId);
                        if (olMultiPolygon == null) {
                            polygon = null;
                            olMultiPolygon = new OLMultiPolygon();
                            multiPolygonMap.put(point.GroupId, olMultiPolygon);
                        } else {
                            polygon = olMultiPolygon.getPolygonByID(point.getPolygonMemberID());
                        }
                    } else {
                        polygon = polygonsMap.get(point.GroupId);
                        olMultiPolygon = null;
                    }
                    if (polygon == null) {
                        polygon = new OLPolygon();
                        // A shape's uploaded flag comes from the point that creates it; any
                        // nonzero Upload counts as uploaded.
                        polygon.setUploaded(point.Upload == 0 ? false : true);
                    }

                    // Points that were not recorded by tracking are also drawn as separate points
                    OLPoint olPoint = new OLPoint(point.Tema, point.Latitude, point.Longitude, point.altitude, point.Upload);
                    if(!point.isFromTracking()) {
                        nonTrackingPoints.add(olPoint);
                    }

                    // Points without an inner boundary ID extend the outer ring; others join the
                    // inner ring keyed by that ID.
                    if (TextUtils.isEmpty(point.getInnerBoundaryID()))
                        polygon.addOuterBoundaryPointToPolygon(olPoint);
                    else {
                        polygon.addInnerBoundaryPointsToPolygon(point.getInnerBoundaryID(), olPoint);
                    }

                    // Storing back after every point is what puts a newly created polygon into
                    // polygonsMap or its multipolygon.
                    if (!point.isMultiPolygon())
                        polygonsMap.put(point.GroupId, polygon);
                    else olMultiPolygon.addPolygon(polygon, point.getPolygonMemberID());
                } else if (TextUtils.equals(point.Type, TYPE_LINE)) {
                    line = lineMap.get(point.GroupId);
                    if (line == null) {
                        line = new OLLine();
                        line.setUploaded(point.Upload == 0 ? false : true);
                    }
                    OLPoint olPoint = new OLPoint(point.Tema, point.Latitude, point.Longitude, point.altitude, point.Upload);
                    if(!point.isFromTracking()) {
                        nonTrackingPoints.add(olPoint);
                    }
                    line.addPointsToLine(olPoint);
                    lineMap.put(point.GroupId, line);
                }
            }

        // Closing runs after the loop, so each shape is closed over its full point list.
        if (addUnfinishedPolygon) {
            for (OLPolygon polygonToClose : polygonsMap.values())
                polygonToClose.closePolygon();
            for (OLMultiPolygon multiPolygonToClose : multiPolygonMap.values())
                multiPolygonToClose.closeMultipolygon();
        }

        // Non-tracking vertex markers are drawn only on the main layers and only when shapes are
        // not being closed.
        if(!addUnfinishedPolygon && drawMainFeatures && nonTrackingPoints.size() != 0) {
            mapView.drawPoints(nonTrackingPoints);
        }

        if (drawMainFeatures) {
            mapView.drawPoints(singlePoints);
            mapView.drawPolygons(new ArrayList<OLPolygon>(polygonsMap.values()));
            mapView.drawLines(new ArrayList<OLLine>(lineMap.values()));
            mapView.drawMultiPolygons(new ArrayList<OLMultiPolygon>(multiPolygonMap.values()));
        } else {
            mapView.drawSyncingPoints(singlePoints);
            mapView.drawSyncingPolygons(new ArrayList<OLPolygon>(polygonsMap.values()));
            mapView.drawSyncingLines(new ArrayList<OLLine>(lineMap.values()));
            mapView.drawSyncingMultiPolygons(new ArrayList<OLMultiPolygon>(multiPolygonMap.values()));
        }
    }

    /**
     * A null map or a null list does nothing; shapes are never closed on this path.
     */
    public void redrawPointsOnMap(List<RuteGeoPoint> drawPoints, boolean mainLayers, boolean isSyncing) {
        if (mapView == null)
            return;
        if (drawPoints != null)
            drawPointsOnMap(drawPoints, mainLayers, false);
    }

    /**
     * Only an initialized map is cleared, so calling this earlier does nothing.
     */
    public void clearMap() {
        if(mapView.isInitialized()) {
            mapView.clearLayers();
            mapView.clearFollowMeLine();
        }
    }

    /**
     * Shows the first base layer without hiding others; an empty base-layer list leaves the map
     * unchanged.
     */
    public void setDefaultLayer() {
        if (mapView.getBaseLayers().size() > 0) {
            mapView.setLayerVisible(mapView.getBaseLayers().get(0), true);
        }
    }

    public void disableServerOverlays() {
        List<Layer> layers = mapView.getOverLayers();
        for (Layer l : layers) {
            mapView.setLayerVisible(l, false);
        }
    }
}
