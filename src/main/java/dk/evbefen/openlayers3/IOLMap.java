package dk.evbefen.openlayers3;

import android.content.Context;
import android.location.Location;

import com.squareup.otto.Bus;

import dk.evbefen.gismo.data.GeometryType;
import dk.evbefen.openlayers3.callbacks.OnLayerWithParamFound;
import dk.evbefen.openlayers3.callbacks.OnMapCenterCallback;
import dk.evbefen.openlayers3.callbacks.OnMapClickedListener;
import dk.evbefen.openlayers3.callbacks.OnMapMoveStartedCallback;
import dk.evbefen.openlayers3.callbacks.OnMapRotatedCallback;
import dk.evbefen.openlayers3.callbacks.WebClientOnUrlOverride;
import dk.evbefen.openlayers3.js.MapConfiguration;
import dk.evbefen.openlayers3.model.MapLayers;
import dk.evbefen.openlayers3.model.OLFeature;
import dk.evbefen.openlayers3.model.OLLine;
import dk.evbefen.openlayers3.model.OLMultiPolygon;
import dk.evbefen.openlayers3.model.OLPoint;
import dk.evbefen.openlayers3.model.OLPolygon;
import dk.evbefen.openlayers3.network.ActionCall;
import dk.evbefen.openlayers3.network.model.GetMapInfoResult;
import dk.evbefen.openlayers3.network.model.Layer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Operations on a map shown in a web view. Methods such as requestBBOX, getPoints and
 * findLayerWithParam return nothing. They only start the request, and answers arrive later through
 * a callback or an event on the bus given to init.
 */
public interface IOLMap {
    void onMapRotation(OnMapRotatedCallback mapRotatedCallback);
    Location getLastLocation();
    void blockTouchInput(boolean block);
    void setMapClickedEventListener(OnMapClickedListener listener);
    /**
     * Sets map zoom to specified value
     * @param zoom zoom level
     */
    void setZoom(int zoom);
    void zoomToExtent(List<OLPoint> points);
    void zoomToExtent();
    void setCQLFilter(String layername, String CQLFilterName, String CQLFilter);
    /**
     * Integer form of the filter above: the value reaches the page as a number, not as quoted
     * text.
     */
    void setCQLFilter(String layername, String CQLFilterName, int CQLFilter);
    void setLayerVisible(Layer layer, boolean visible);
    void clearPointLayer();
    void clearFollowMeLine();
    void clearCurrentPolygon();
    void clearCurrentLine();
    void drawFollowMeLine(OLLine olLine);
    void drawFollowMeLine(OLLine olLine, boolean animate);
    void drawCenter(final Location loc);
    /**
     * Sets whether the current position is constantly shown.
     * @param alwaysDrawCurrentLocation true to show position
     */
    void setAlwaysDrawCurrentLocation(boolean alwaysDrawCurrentLocation);
    /**
     * Draws points on the map
     * @param olPoints The points to draw.
     */
    void drawPoints(List<OLPoint> olPoints);
    void drawSyncingPoints(List<OLPoint> olPoints);
    void drawSyncingLines(List<OLLine> olLines);
    void drawSyncingPolygons(List<OLPolygon> olPolygons);
    void drawSyncingMultiPolygons(List<OLMultiPolygon> olPolygons);
    /**
     * Draws lines on the map
     * @param olLines The lines to draw.
     */
    void drawLines(List<OLLine> olLines);
    /**
     * Draws polygons on the map
     * @param olPolygons The polygons to draw.
     */
    void drawPolygons(List<OLPolygon> olPolygons);
    /**
     * Draws multi polygons on the map
     * @param olMultiPolygons The polygons to draw.
     */
    void drawMultiPolygons(List<OLMultiPolygon> olMultiPolygons);
    void redrawLayerByWFSTFeatureID(int WFSTFeatureID);
    /**
     * The center is delivered later through the callback rather than returned.
     */
    void requestCenterMapPosition(OnMapCenterCallback callback);
    /**
     * Returns nothing; the box comes back from the page as an event on the bus.
     */
    void requestBBOX();
    void clearLayers();
    void clearMap();
    void getPoints(GeometryType geometryType);
    void getPoints(GeometryType geometryType, int featureID);
    /**
     * Updates user location on the map
     * @param loc Location object to display.
     */
    void newLocation(Location loc);
    /**
     * Pass one of TRACKING_NO_TRACKING, TRACKING_FOLLOW or TRACKING_HEADING; any other int
     * compiles just as well.
     */
    void setTrackingType(@TrackingType int trackingType);
    void setBearing(float bearing);
    void centerAtLocation(Location loc);
    void zoomOut();
    void zoomIn();
    void clean();
    void setMoveStartedCallback(OnMapMoveStartedCallback moveStartedCallback);
    void postOnMap(Runnable action);
    void setClickReturnFeature(boolean isSet);
    void setClickReturnCoordinates(boolean isSet);
    void markFeatureOnMap(int color, double[] coordinates);
    void setRemoveMode(boolean isOn);
    void startPointAddingMode();
    void startPolygonDeleteMode();
    void revertLastChange();
    void initRemoveAndEditMode(boolean removeMode);
    /**
     * Sets a URL overrider. This allows you to inspect URLs for the resources
     * being loaded, and choose to handle them in a special way.
     *
     * @param webClientOnUrlOverride An object overriding the url loader.
     */
    void setUrlOverride(WebClientOnUrlOverride webClientOnUrlOverride);
    void loadDefaultLayers(boolean loadDefaultLayers);
    /**
     * Checks if map is initialized
     * @return true if the map is initialized, false otherwise
     */
    boolean isInitialized();
    boolean initializeMap(GetMapInfoResult mapInfoResult, MapConfiguration.MapCenter initialCenter);
    boolean initializeMap(GetMapInfoResult mapInfoResult);
    void useSSLMapConnection(boolean useSSL);
    void initializeWebView(Context context);
    /**
     * Registers Otto bus to handle JS events.
     */
    void init(String url, Bus bus, final ActionCall<Boolean> actionCall);
    /**
     * Registers Otto bus to handle JS events.
     */
    void init(String url, Bus bus);
    public List<Layer> getBaseLayers();
    public List<Layer> getOverLayers();
    /**
     * The tracking modes take the distinct values 1, 2 and 4; a new mode needs a value not already
     * used.
     */
    static final int TRACKING_NO_TRACKING = 1;
    static final int TRACKING_FOLLOW = 2;
    static final int TRACKING_HEADING = 4;
    public MapLayers getMapLayers();
    void findLayerWithParam(List<String> params, OnLayerWithParamFound callback);
    /**
     * SOURCE retention drops this annotation at compile time, and it names no allowed values, so
     * nothing checks the int. It only marks where a TRACKING_* constant is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackingType { }
}
