/*
 * Turns Java calls into script URLs for the map page and passes each one to
 * OLMapView.callJSFromWeView. Nearly every method follows the same steps: return if the view has
 * been cleared, pick the page function name, format its arguments as literal text and join them
 * with prepareFunctionCall into a string like javascript:name(a,b);. Text values are quoted
 * through makeString, numbers and booleans go in as their Java string form, and objects go in as
 * Gson JSON. Layer names are checked by isReference because they are inserted unquoted as script
 * expressions. After clear(), every call is a no-op.
 */
package dk.evbefen.openlayers3;

import com.google.gson.Gson;

import dk.evbefen.openlayers3.js.MapConfiguration;
import dk.evbefen.openlayers3.model.OLFeature;
import dk.evbefen.openlayers3.model.OLPoint;
import dk.evbefen.openlayers3.utils.GsonHelper;

import java.util.List;

class OLJavascriptMessageSender {

    /**
     * Prefix for the javascript call.
     */
    private static final String JS_FUNCTION_START = "javascript:";
    /**
     * Together with the prefix, these pieces give the shape javascript:name(a,b); with no space
     * after the commas.
     */
    private static final String JS_FUNCTION_PARAMS_OPENER = "(";
    private static final String JS_FUNCTION_PARAMS_SEPARATOR = ",";
    private static final String JS_FUNCTION_END = ");";

    private static final String TAG = "OLJSSender";

    /**
     * A plain Gson used only to turn single strings into quoted, escaped literals; objects go
     * through GsonHelper's configured instance instead.
     */
    private static final Gson STRING_ENCODER = new Gson();

    /**
     * Set once in the constructor and only ever nulled by clear(), so a cleared sender cannot be
     * reattached.
     */
    private OLMapView olMapView;

    OLJavascriptMessageSender(OLMapView olMapView) {
        this.olMapView = olMapView;
    }

    // Java-JS interaction

    //JS function: setVisibleLayer(String layerId, boolean visible)
    public void setVisibleLayer(String layerId ,boolean visible) {
        if(olMapView == null) return;
        String methodName = "setVisibleLayer";
        String visibleAsString = Boolean.toString(visible);
        // Only the layer id is quoted; the boolean becomes the bare word true or false.
        String body = prepareFunctionCall(methodName, makeString(layerId), visibleAsString);
        olMapView.callJSFromWeView(body);
    }

    //JS function: addLayer(name, layerId, index)
    public void addLayer(String name, int index) {
        if(olMapView == null) return;
        // The call is skipped silently when the name is not a dotted identifier path, because the
        // name is written into the script unquoted.
        if(!isReference(name)) return;
        String methodName = "addLayer";
        String indexAsString = Integer.toString(index);
        // The name is passed twice, once as a bare reference and once as a quoted id:
        // addLayer("roads", 2) sends javascript:addLayer(roads,"roads",2);.
        String body = prepareFunctionCall(methodName, name, makeString(name), indexAsString);
        olMapView.callJSFromWeView(body);
    }

    //JS function: addLayer(name, layerId)
    public void addLayer(String name) {
        if(olMapView == null) return;
        if(!isReference(name)) return;
        String methodName = "addLayer";
        String body = prepareFunctionCall(methodName, name, makeString(name));
        olMapView.callJSFromWeView(body);
    }

    public void zoomToExtent() {
        if(olMapView == null) return;
        //JS function: zoomToExtent()
        String methodName = "zoomToExtent";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void initMap(MapConfiguration configuration) {
        if(olMapView == null) return;
        //JS function: init() or initWithConfiguration(configuration)
        String methodName = "init";
        String body = "";
        // A null configuration selects the no-argument init(); otherwise the suffix gives
        // initWithConfiguration, with the configuration's JSON passed as an object literal
        // argument.
        if(configuration == null) {
            body = prepareFunctionCall(methodName);
        } else {
            methodName = methodName + "WithConfiguration";
            body = prepareFunctionCall(methodName, GsonHelper.createDefaultGson().toJson(configuration));
        }

        olMapView.callJSFromWeView(body);
    }

    public void drawSyncingFeature(String wkt, String styleName) {
        if(olMapView == null) return;
        //JS function: drawSyncingFeature(wkt, styleName)
        String methodName = "drawSyncingFeature";
        // styleName is inserted as it is and must already be a valid script expression; only
        // wkt is quoted.
        String body = prepareFunctionCall(methodName, makeString(wkt), styleName);
        olMapView.callJSFromWeView(body);
    }

    public void drawSyncingLineFeature(String type, String syncingJSON) {
        if(olMapView == null) return;
        //JS function: drawSyncingLineFeature(type, syncingJSON)
        String methodName = "drawSyncingLineFeature";
        // syncingJSON is inserted raw, so it must already be valid script text such as a JSON
        // object or array; only type is quoted.
        String body = prepareFunctionCall(methodName, makeString(type), syncingJSON);
        olMapView.callJSFromWeView(body);
    }

    public void drawPolygon(String polygonWKT) {
        if(olMapView == null) return;
        //JS function: drawPolygon(data)
        String methodName = "drawPolygon";
        // Like the syncing calls, this WKT is quoted, so the page receives a string it must
        // parse itself.
        String body = prepareFunctionCall(methodName, makeString(polygonWKT));
        olMapView.callJSFromWeView(body);
    }

    public void drawLine(String lineWKT) {
        if(olMapView == null) return;
        //JS function: drawLine(data)
        String methodName = "drawLine";
        String body = prepareFunctionCall(methodName, makeString(lineWKT));
        olMapView.callJSFromWeView(body);
    }

    public void drawPoint(String pointWKT) {
        if(olMapView == null) return;
        //JS function: drawPoint(data)
        String methodName = "drawPoint";
        String body = prepareFunctionCall(methodName, makeString(pointWKT));
        olMapView.callJSFromWeView(body);
    }

    public void setPointDeleting(boolean pointDeleting) {
        if(olMapView == null) return;
        //JS function: setDeleteModeEnabled(pointDeleting: bool)
        String methodName = "setDeleteModeEnabled";
        String body = prepareFunctionCall(methodName, Boolean.toString(pointDeleting));
        olMapView.callJSFromWeView(body);
    }

    public void addJavascript(String script) {
        if(olMapView == null) return;
        //JS function: addJavascript(script)
        String methodName = "addJavascript";
        // The script text is inserted unquoted, so the page evaluates it as an argument expression
        // and addJavascript receives its value, not its source.
        String body = prepareFunctionCall(methodName, script);
        olMapView.callJSFromWeView(body);
    }

    public void startPointEditing() {
        if(olMapView == null) return;
        //JS function: startPointEditingInteraction()
        String methodName = "startPointEditingInteraction";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void requestFeaturePoints(int featureID) {
        if(olMapView == null) return;
        //JS function: getCoordinatesOfTheVisibleFeature2(featureID)
        String methodName = "getCoordinatesOfTheVisibleFeature2";
        // The id is sent as a bare number; the no-argument overload below calls the same page
        // function without one.
        String body = prepareFunctionCall(methodName, Integer.toString(featureID));
        olMapView.callJSFromWeView(body);
    }

    public void requestFeaturePoints() {
        if(olMapView == null) return;
        //JS function: getCoordinatesOfTheVisibleFeature2()
        String methodName = "getCoordinatesOfTheVisibleFeature2";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void clearLayers() {
        if(olMapView == null) return;
        //JS function: clearLayers()
        String methodName = "clearLayers";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void clearCurrentPosition() {
        if(olMapView == null) return;
        //JS function: clearPoint()
        String methodName = "clearPoint";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void clearFollowMeLine() {
        if(olMapView == null) return;
        //JS function: clearFollowMeLine()
        String methodName = "clearFollowMeLine";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void clearPointLayer() {
        if(olMapView == null) return;
        //JS function: clearPointLayer()
        String methodName = "clearPointLayer";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void redrawLayer(String layerID) {
        if(olMapView == null) return;
        //JS function: refreshLayer(layerID)
        String methodName = "refreshLayer";
        // Unlike addLayer, the layer id here is quoted and is not checked by isReference.
        String body = prepareFunctionCall(methodName, makeString(layerID));
        olMapView.callJSFromWeView(body);
    }

    public void setCQLFilter(String layerName, String CQLFilterName, String CQLFilter) {
        if(olMapView == null) return;
        if(!isReference(layerName)) return;
        //JS function: setCQLFilter(layerName, CQLFilterName, CQLFilter)
        String methodName = "setCQLFilter";
        // layerName goes in as a bare reference, while the filter name and value are quoted
        // strings.
        String body = prepareFunctionCall(methodName, layerName, makeString(CQLFilterName), makeString(CQLFilter));
        olMapView.callJSFromWeView(body);
    }

    public void setCQLFilter(String layerName, String CQLFilterName, int CQLFilter) {
        if(olMapView == null) return;
        if(!isReference(layerName)) return;
        //JS function: setCQLFilter(layerName, CQLFilterName, CQLFilter)
        String methodName = "setCQLFilter";
        // This overload differs only in sending the filter value as a bare number, for example 42
        // rather than "42".
        String body = prepareFunctionCall(methodName, layerName, makeString(CQLFilterName), Integer.toString(CQLFilter));
        olMapView.callJSFromWeView(body);
    }

    public void drawTracking(String wkt, boolean rotated) {
        if(olMapView == null) return;
        //JS function: drawTracking(wkt, rotated)
        String methodName = "drawTracking";
        // rotated follows the quoted WKT as the bare word true or false.
        String body = prepareFunctionCall(methodName, makeString(wkt), Boolean.toString(rotated));
        olMapView.callJSFromWeView(body);
    }

    public void setBearing(double rotation) {
        if(olMapView == null) return;
        //JS function: setBearing(rotation)
        String methodName = "setBearing";
        String body = prepareFunctionCall(methodName, Double.toString(rotation));
        olMapView.callJSFromWeView(body);
    }

    public void setAndDrawCenter(double lat, double lon) {
        if(olMapView == null) return;
        //JS function: setAndDrawCenter(lat, lon)
        String methodName = "setAndDrawCenter";
        // Double.toString always keeps a decimal point, for example 55.6 and 12.0, so both values
        // arrive as number literals.
        String body = prepareFunctionCall(methodName, Double.toString(lat), Double.toString(lon));
        olMapView.callJSFromWeView(body);
    }

    public void drawCenter(String pointWKT) {
        if(olMapView == null) return;
        // A separate clearPoint call is sent first, so two script URLs go out per call, in this
        // order; that call makes its own null check.
        clearCurrentPosition();
        //JS function: drawCurrentLocation(pointWKT)
        String methodName = "drawCurrentLocation";
        String body = prepareFunctionCall(methodName, makeString(pointWKT));
        olMapView.callJSFromWeView(body);
    }

    public void getCenter() {
        if(olMapView == null) return;
        //JS function: getCenter()
        String methodName = "getCenter";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void startPointAddingMode() {
        if(olMapView == null) return;
        //JS function: startPointAddingMode()
        String methodName = "startPointAddingMode";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    /**
     * Dropping the view makes every later call return at its first check; nothing here clears the
     * page itself.
     */
    public void clear() {
        olMapView = null;
    }

    public void startPolygonDeleteMode() {
        if(olMapView == null) return;
        //JS function: startDeletePolygonMode()
        String methodName = "startDeletePolygonMode";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void zoomOut() {
        if(olMapView == null) return;
        //JS function: zoomOut()
        String methodName = "zoomOut";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void zoomIn() {
        if(olMapView == null) return;
        //JS function: zoomIn()
        String methodName = "zoomIn";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void addFeature(OLFeature olFeature) {
        if(olMapView == null) return;
        //JS function: addTaskToPoint(feature)
        String methodName = "addTaskToPoint";
        // The whole feature is serialized by GsonHelper's Gson and passed as an object literal.
        String body = prepareFunctionCall(methodName, GsonHelper.createDefaultGson().toJson(olFeature));
        olMapView.callJSFromWeView(body);
    }

    public void markFeatureWithColor(int color, double[] point) {
        if(olMapView == null) return;
        //JS function: markTaskWithColor(color, point)
        String methodName = "markTaskWithColor";
        String colorString = Integer.toString(color);
        // color is written as a signed decimal, so an ARGB int like 0xFFFF0000 arrives as -65536;
        // the point array becomes a JSON array such as [12.5,55.7].
        String body = prepareFunctionCall(methodName, colorString, GsonHelper.createDefaultGson().toJson(point));
        olMapView.callJSFromWeView(body);
    }

    public void setClickReturnFeature(boolean returnFeature) {
        if(olMapView == null) return;
        //JS function: setClickReturnFeature(bool returnFeature)
        String methodName = "setClickReturnFeature";
        String returnFeatureString = Boolean.toString(returnFeature);
        String body = prepareFunctionCall(methodName, returnFeatureString);
        olMapView.callJSFromWeView(body);
    }

    public void setClickReturnCoordinates(boolean returnCoordinates) {
        if(olMapView == null) return;
        //JS function: setClickReturnCoordinates(bool returnCoordinates)
        String methodName = "setClickReturnCoordinates";
        String returnCoordinatesString = Boolean.toString(returnCoordinates);
        String body = prepareFunctionCall(methodName, returnCoordinatesString);
        olMapView.callJSFromWeView(body);
    }

    public void revertLastGeometryChange() {
        if(olMapView == null) return;
        //JS function: revertGeometry()
        String methodName = "revertGeometry";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void requestCurrentBBOX() {
        if(olMapView == null) return;
        //JS function: getCurrentBBOX()
        String methodName = "getCurrentBBOX";
        String body = prepareFunctionCall(methodName);
        olMapView.callJSFromWeView(body);
    }

    public void zoomToExtent(List<OLPoint> points) {
        if(olMapView == null) return;
        //JS function: zoomToExtentWithPoints(points:Array[]);
        String methodName = "zoomToExtentWithPoints";
        // The point list is serialized by the configured Gson into a JSON array literal.
        String body = prepareFunctionCall(methodName, GsonHelper.createDefaultGson().toJson(points));
        olMapView.callJSFromWeView(body);
    }

    public void setZoomLevel(final int zoom) {
        if(olMapView == null) return;
        //JS function: setZoomLevel(number)
        String methodName = "setZoomLevel";
        String body = prepareFunctionCall(methodName, Integer.toString(zoom));
        olMapView.callJSFromWeView(body);
    }

    public void findLayerWithParam(List<String> layersToSearch) {
        if(olMapView == null) return;
        //JS function: findLayerWithParam(layers:Array[String])
        String methodName = "findLayerWithParam";
        // The names become a JSON array of strings, for example ["a","b"].
        String body = prepareFunctionCall(methodName, GsonHelper.createDefaultGson().toJson(layersToSearch));
        olMapView.callJSFromWeView(body);
    }

    // Helpers

    private String prepareFunctionCall(String name, String... params) {
        // Parameters are appended as given, with no quoting or escaping, so callers must make each
        // one a valid script expression. With no params the result is javascript:name(); and with
        // one param there is no trailing comma.
        StringBuilder builder = new StringBuilder();
        builder.append(JS_FUNCTION_START);
        builder.append(name);
        builder.append(JS_FUNCTION_PARAMS_OPENER);
        for(int i = 0; i < params.length; i++) {
            final String param = params[i];
            builder.append(param);
            if(i < params.length - 1) {
                builder.append(JS_FUNCTION_PARAMS_SEPARATOR);
            }
        }
        builder.append(JS_FUNCTION_END);
        return builder.toString();
    }

    private String makeString(String source) {
        // Gson renders the value as a double-quoted literal with quotes and backslashes escaped;
        // String.valueOf turns null into the four letters null, so a null argument arrives as the
        // quoted text "null".
        return STRING_ENCODER.toJson(String.valueOf(source));
    }

    private boolean isReference(String name) {
        if(name == null || name.isEmpty()) return false;
        // The -1 limit keeps empty pieces, so names with a leading, trailing or doubled dot, such
        // as "a." or "a..b", fail the empty-part check.
        for(String part : name.split("\\.", -1)) {
            // Each piece must begin with a Java identifier start character and continue with
            // identifier parts, so "layers.roads" passes while "1st" or "my-layer" fails.
            if(part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) return false;
            for(int i = 1; i < part.length(); i++) {
                if(!Character.isJavaIdentifierPart(part.charAt(i))) return false;
            }
        }
        return true;
    }
}
