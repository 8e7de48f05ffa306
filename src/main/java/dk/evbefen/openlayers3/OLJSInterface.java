/*
 * Receives calls from the map page's script and turns them into Java-side notifications. Each
 * @JavascriptInterface method parses its arguments, often from JSON through Gson, and then posts
 * an event on the Otto bus, invokes a single registered listener, or does both. Pending center
 * requests live in a list handed in by the creator, and that list is drained after each reply.
 * clean() drops the bus and the move-started callback, after which the bus-only methods return
 * without doing anything.
 */
package dk.evbefen.openlayers3;

import android.location.Location;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;

import dk.evbefen.gismo.data.EditedGeometry;
import dk.evbefen.gismo.data.PointModel;
import dk.evbefen.openlayers3.callbacks.OnLayerWithParamFound;
import dk.evbefen.openlayers3.callbacks.OnMapCenterCallback;
import dk.evbefen.openlayers3.callbacks.OnMapClickedListener;
import dk.evbefen.openlayers3.callbacks.OnMapMoveStartedCallback;
import dk.evbefen.openlayers3.callbacks.OnMapRotatedCallback;
import dk.evbefen.openlayers3.events.BBOXEvent;
import dk.evbefen.openlayers3.events.FeaturePointsReceivedEvent;
import dk.evbefen.openlayers3.events.GeometryHistoryChangedEvent;
import dk.evbefen.openlayers3.events.MapClickedEvent;
import dk.evbefen.openlayers3.events.MapDraggedEvent;
import dk.evbefen.openlayers3.events.MapRotatedEvent;
import dk.evbefen.openlayers3.model.GeometryHistory;
import dk.evbefen.openlayers3.model.ProjectedPoint;
import dk.evbefen.openlayers3.utils.GsonHelper;

import java.lang.reflect.Type;
import java.util.List;

class OLJSInterface {

    private Gson gson;
    private Bus bus;
    private List<OnMapCenterCallback> centerCallbacks;
    private OnMapRotatedCallback mapRotatedCallback;
    private OnMapMoveStartedCallback moveStartedCallback;
    private OnMapClickedListener mapClickedListener;
    public OnLayerWithParamFound layerWithParamListener = null;

    /**
     * The list is kept by reference, not copied, so entries the creator adds later are seen by
     * onNewCenterLocation, and clearing it there also empties the creator's list.
     */
    OLJSInterface(Bus bus, List<OnMapCenterCallback> centerCallbacks) {
        this.bus = bus;
        this.centerCallbacks = centerCallbacks;
        gson = GsonHelper.createDefaultGson();
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onMapClicked(String projection, double lat, double lon, double mouseScreenPx, double mouseScreenPy) {
        if(bus == null) {
            return;
        }
        ProjectedPoint modelCoordinates = new ProjectedPoint(projection, mouseScreenPy, mouseScreenPx);
        ProjectedPoint screenCoordinates = new ProjectedPoint(projection, lat, lon);
        MapClickedEvent event = new MapClickedEvent(MapClickedEvent.SINGLE_CLICK, modelCoordinates, screenCoordinates);
        bus.post(event);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void sendEditedFeaturePoints(String pointsJSON) {
        if(bus == null) {
            return;
        }
        Log.d("MAP PERFORMANCE", "Received Points " + pointsJSON.toString());
        // The JSON must map onto EditedGeometry; the parsed object is wrapped in an event rather
        // than handed to a listener, so any bus subscriber can react to it.
        EditedGeometry editedGeometry = gson.fromJson(pointsJSON, EditedGeometry.class);
        FeaturePointsReceivedEvent event = new FeaturePointsReceivedEvent(editedGeometry);
        bus.post(event);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onNewCenterLocation(String point) {
        if(centerCallbacks == null) {
            return;
        }
        // One parsed point answers every waiting request; each callback gets its own new Location
        // filled with the latitude, longitude and altitude from that point.
        PointModel pointModel = gson.fromJson(point, PointModel.class);
        for(OnMapCenterCallback centerCallback : centerCallbacks) {
            Location location = new Location("");
            location.setLatitude(pointModel.getLat());
            location.setLongitude(pointModel.getLon());
            location.setAltitude(pointModel.getAlt());
            centerCallback.onNewCenter(location);
        }
        // Clearing after the loop makes each request one-shot: a callback waiting when this reply
        // arrives fires once and is not called again on the next center report.
        centerCallbacks.clear();
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void mapRotated(double rotation) {
        // The direct callback runs before the bus event, and each is skipped on its own when
        // absent, so a rotation still reaches whichever one is set.
        if(mapRotatedCallback != null) {
            mapRotatedCallback.mapRotated( rotation);
        }
        if(bus != null) {
            bus.post(new MapRotatedEvent(rotation));
        }
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onMapMoveStarted() {
        // Here the bus is notified before the callback, the reverse of the order in mapRotated.
        if(bus != null) {
            bus.post(new MapDraggedEvent());
        }
        if(moveStartedCallback != null) {
            moveStartedCallback.onMapMoveStarted();
        }
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onMapFeatureClicked(String featuresListJSON) {
        if(mapClickedListener == null) {
            return;
        }
        // An anonymous TypeToken subclass keeps the List<Integer> type that erasure would lose, so
        // Gson yields Integer elements; for example "[0,3]" becomes the indexes 0 and 3.
        Type listType = new TypeToken<List<Integer>>(){}.getType();
        List<Integer> featuresIndexes = gson.fromJson(featuresListJSON, listType);
        mapClickedListener.onFeatureClicked(featuresIndexes);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void geometryHistoryChanged(String historyJSON) {
        if(bus == null) {
            return;
        }
        GeometryHistory history = gson.fromJson(historyJSON, GeometryHistory.class);
        GeometryHistoryChangedEvent event = new GeometryHistoryChangedEvent(history);
        bus.post(event);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onCurrentBBOX(String projection, double minx, double miny, double maxx, double maxy) {
        if(bus == null) {
            return;
        }
        // The projection argument is not carried into the event; only the four bounds are.
        BBOXEvent event = new BBOXEvent(minx, miny, maxx, maxy);
        bus.post(event);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void onLayerWithParamFound(String url, String paramName) {
        // This listener is a public field set from outside rather than through a setter, and while
        // it is null the result is dropped.
        if(layerWithParamListener == null) return;
        layerWithParamListener.onLayerWithParamFound(url, paramName);
    }

    public void setMoveStartedCallback(OnMapMoveStartedCallback moveStartedCallback) {
        this.moveStartedCallback = moveStartedCallback;
    }

    /**
     * Only the bus and the move-started callback are released; the rotation, click and layer
     * listeners and the center list stay set and keep firing.
     */
    public void clean() {
        bus = null;
        moveStartedCallback = null;
    }

    public void setMapRotatedCallback(OnMapRotatedCallback mapRotatedCallback) {
        this.mapRotatedCallback = mapRotatedCallback;
    }

    public void setMapClickedListener(OnMapClickedListener mapClickedListener) {
        this.mapClickedListener = mapClickedListener;
    }
}
