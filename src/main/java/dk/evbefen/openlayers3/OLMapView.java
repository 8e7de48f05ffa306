/*
 * Hosts a web map page inside a WebView and drives it from Java. initializeWebView must run first,
 * because it creates the WebView and the message sender that almost every other method uses. init
 * then registers the JavaScript bridge and loads the page, and initializeMap sends the
 * configuration and layers once server map info is available. Commands go out through the message
 * sender, while answers from the page come back through the bridge, which is given this view's
 * event bus and center-callback list. Location updates are routed by the tracking bit flags into
 * heading rotation, following or plain position drawing.
 */
package dk.evbefen.openlayers3;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.squareup.otto.Bus;

import dk.evbefen.gismo.data.GeometryType;
import dk.evbefen.openlayers.R;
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
import dk.evbefen.openlayers3.network.model.Control;
import dk.evbefen.openlayers3.network.model.GetMapInfoResult;
import dk.evbefen.openlayers3.network.model.Layer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose only child is the map WebView, added in initializeWebView and removed again
 * in clean.
 */
public class OLMapView extends FrameLayout implements IOLMap {
    /**
     * Name under which the bridge object is exposed to page scripts, so they reach it as a global
     * called Android.
     */
    private static final String ANDROID_JAVASCRIPT_INTERFACE_NAME = "Android";
    public static final String OL_30_URL = "https://maps.mapservice.example/MobileMap/ol3v8_4/index.html";
    public static final String OL_30_URL_DEBUG = "https://maps.mapservice.example/MobileMap/ol3v8_4/index.html";
    private static final String SYNCED_LINE_STYLE_NAME = "syncedLineStyle";
    private static final String SYNCED_POINT_STYLE_NAME = "syncedPointStyle";
    private static final String SYNCED_POLYGON_STYLE_NAME = "syncedPolygonStyle";
    private static final String SYNCING_LINE_STYLE_NAME = "syncingLineStyle";
    public static int ACCURACY_BAD = 163;
    public static int ACCURACY_MEDIUM = 48;
    public static int ACCURACY_NO_ACCURACY;
    /**
     * Handed to OLJSInterface in initMap. requestCenterMapPosition appends to this same list, so
     * the bridge sees each pending request.
     */
    private List<OnMapCenterCallback> centerCallbacks = new ArrayList<>();
    /**
     * Kept so that a new heading update can cancel a rotation that is still animating.
     */
    private ValueAnimator bearingAnimator;
    /**
     * Reset by initMap and set only at the end of a successful initializeMap.
     */
    private boolean isMapInitialized = false;
    /**
     * While true, this view intercepts and consumes every touch, so the WebView child receives
     * none.
     */
    private boolean isTouchInputBlocked = false;
    private boolean alwaysDrawCurrentLocation = false;
    /**
     * Both lists are replaced in initializeMap. getBaseLayers and getOverLayers hand out these
     * live lists.
     */
    private List<Layer> baseLayers = new ArrayList();
    private List<Layer> overLayers = new ArrayList();
    private OLJSInterface jsInterface;
    private OLJavascriptMessageSender jsMessageSender;
    protected WebView webView;
    protected OLWebViewClient webViewClient;
    /**
     * Written only by newLocation when tracking is on. rotateMap reads it as the previous position
     * for the bearing animation.
     */
    private Location lastLocation = null;
    private int trackingType = TRACKING_NO_TRACKING;
    private boolean loadDefaultLayers = true;
    /**
     * Last script passed to loadJavascriptToWebView, used to skip an identical repeat.
     */
    String lastShowJavaScript = "";

    public OLMapView(Context context) {
        super(context);
    }

    public OLMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public OLMapView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public OLMapView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before init and before any map command, because it creates the WebView and the
     * sender those methods use without null checks. The WebView is built from the application
     * context, not the caller's context. From Android O its renderer is marked important, and the
     * false argument keeps that priority while the view is hidden. Caching is off, so the page is
     * fetched anew on each load.
     */
    public void initializeWebView(Context context) {
        this.webView = new WebView(context.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
        addView(this.webView);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setUseWideViewPort(true);
        // Created after the settings, with a reference to this view so that its scripts are run
        // through this view.
        this.jsMessageSender = new OLJavascriptMessageSender(this);
    }

    /**
     * Loads the map page with a client that shows a dialog naming the error kind on an SSL error.
     * Both dialog buttons call cancel on the handler, so the load is not continued.
     */
    public void init(String url, Bus bus) {
        initMap(url, bus, new OLWebViewClient(bus) {
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                String sslErrorText;
                // SSL_NOTYETVALID is tested first. Any code not matched by the named checks
                // becomes cert_invalid, and only SSL_INVALID itself gets "ssl invalid".
                int primaryError = sslError.getPrimaryError();
                if (primaryError != SslError.SSL_NOTYETVALID) {
                    if (primaryError == SslError.SSL_EXPIRED) {
                        sslErrorText = "ssl expired";
                    } else if (primaryError == SslError.SSL_IDMISMATCH) {
                        sslErrorText = "ssl idmismatch";
                    } else if (primaryError == SslError.SSL_UNTRUSTED) {
                        sslErrorText = "ssl untrusted";
                    } else if (primaryError == SslError.SSL_DATE_INVALID) {
                        sslErrorText = "ssl date invalid";
                    } else if (primaryError != SslError.SSL_INVALID) {
                        sslErrorText = "cert_invalid";
                    } else {
                        sslErrorText = "ssl invalid";
                    }
                } else {
                    sslErrorText = "ssl not yet valid";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(OLMapView.this.getContext());
                builder.setTitle(OLMapView.this.getContext().getString(R.string.ssl_error_title));
                builder.setMessage(OLMapView.this.getContext().getString(R.string.ssl_error_message_line1) + ", " + sslErrorText + ". " + OLMapView.this.getContext().getString(R.string.ssl_error_message_line2));
                builder.setPositiveButton(OLMapView.this.getContext().getString(R.string.ssl_error_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                builder.setNegativeButton(OLMapView.this.getContext().getString(R.string.ssl_error_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                AlertDialog create = builder.create();
                // The dialog cannot be dismissed with back or an outside tap, so the handler is
                // resolved only by one of the two buttons.
                create.setCancelable(false);
                create.show();
            }
        });
    }

    /**
     * Same as the two-argument init, except that onInitialized is also handed to the web client;
     * the SSL dialog is identical.
     */
    public void init(String url, Bus bus, ActionCall<Boolean> onInitialized) {
        initMap(url, bus, new OLWebViewClient(bus, onInitialized) {
            public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
                String sslErrorText;
                int primaryError = sslError.getPrimaryError();
                if (primaryError != SslError.SSL_NOTYETVALID) {
                    if (primaryError == SslError.SSL_EXPIRED) {
                        sslErrorText = "ssl expired";
                    } else if (primaryError == SslError.SSL_IDMISMATCH) {
                        sslErrorText = "ssl idmismatch";
                    } else if (primaryError == SslError.SSL_UNTRUSTED) {
                        sslErrorText = "ssl untrusted";
                    } else if (primaryError == SslError.SSL_DATE_INVALID) {
                        sslErrorText = "ssl date invalid";
                    } else if (primaryError != SslError.SSL_INVALID) {
                        sslErrorText = "cert_invalid";
                    } else {
                        sslErrorText = "ssl invalid";
                    }
                } else {
                    sslErrorText = "ssl not yet valid";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(OLMapView.this.getContext());
                builder.setTitle(OLMapView.this.getContext().getString(R.string.ssl_error_title));
                builder.setMessage(OLMapView.this.getContext().getString(R.string.ssl_error_message_line1) + ", " + sslErrorText + ". " + OLMapView.this.getContext().getString(R.string.ssl_error_message_line2));
                builder.setPositiveButton(OLMapView.this.getContext().getString(R.string.ssl_error_positive_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                builder.setNegativeButton(OLMapView.this.getContext().getString(R.string.ssl_error_negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sslErrorHandler.cancel();
                    }
                });
                AlertDialog create = builder.create();
                create.setCancelable(false);
                create.show();
            }
        });
    }

    /**
     * Shared by both init overloads. A null bus is replaced by a TurboBus, so bridge events are
     * posted on the main thread. The client is set on the WebView even when it is null, but the
     * bridge and page load happen only when a client is given.
     */
    private void initMap(String url, Bus bus, OLWebViewClient webViewClient) {
        this.isMapInitialized = false;
        if (bus == null) {
            bus = new TurboBus();
        }
        this.webView.setWebViewClient(webViewClient);
        // Mixed content lets the HTTPS page load HTTP resources. From Lollipop the setter is
        // called directly; on older releases it is looked up by reflection, and any failure is
        // only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            try {
                Method method = WebSettings.class.getMethod("setMixedContentMode", new Class[]{Integer.TYPE});
                if (method != null) {
                    method.invoke(this.webView.getSettings(), new Object[]{Integer.valueOf(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)});
                    Log.i("WebSettings", "Successfully set " + "MIXED_CONTENT_COMPATIBILITY_MODE");
                } else {
                    Log.e("WebSettings", "Error getting setMixedContentMode method");
                }
            } catch (Exception e) {
                Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
            }
        }
        if (webViewClient != null) {
            this.webViewClient = webViewClient;
            // A new bridge is built on every init and given this view's own center-callback list.
            this.jsInterface = new OLJSInterface(bus, this.centerCallbacks);
            this.webView.addJavascriptInterface(this.jsInterface, ANDROID_JAVASCRIPT_INTERFACE_NAME);
            // The URL is loaded after the interface is added, so scripts on the loaded page can
            // see the Android object.
            this.webView.loadUrl(url);
        }
    }

    public void zoomToExtent() {
        this.jsMessageSender.zoomToExtent();
    }

    /**
     * Turns on point editing first, then sets the delete flag for that editing mode.
     */
    public void initRemoveAndEditMode(boolean removeMode) {
        this.jsMessageSender.startPointEditing();
        setRemoveMode(removeMode);
    }

    public void setRemoveMode(boolean removeMode) {
        this.jsMessageSender.setPointDeleting(removeMode);
    }

    public void getPoints(GeometryType geometryType) {
        this.jsMessageSender.requestFeaturePoints();
    }

    public void getPoints(GeometryType geometryType, int featureID) {
        this.jsMessageSender.requestFeaturePoints(featureID);
    }

    public void setCQLFilter(String layerName, String CQLFilterName, String CQLFilter) {
        this.jsMessageSender.setCQLFilter(layerName, CQLFilterName, CQLFilter);
    }

    public void setCQLFilter(String layerName, String CQLFilterName, int CQLFilter) {
        this.jsMessageSender.setCQLFilter(layerName, CQLFilterName, CQLFilter);
    }

    public void loadDefaultLayers(boolean loadDefaultLayers) {
        this.loadDefaultLayers = loadDefaultLayers;
    }

    /**
     * When the new type includes the no-tracking flag, the drawn position is cleared before the
     * type is stored. A missing sender skips the clear. An exception thrown by the clear is
     * swallowed and also leaves the old type in place.
     */
    public void setTrackingType(int type) {
        try {
            if (TRACKING_NO_TRACKING ==  (type & TRACKING_NO_TRACKING) && this.jsMessageSender != null) {
                this.jsMessageSender.clearCurrentPosition();
            }
            this.trackingType = type;
        } catch (Exception unused) {
        }
    }

    /**
     * Runs on the UI thread through post. When the no-tracking flag is set, it only draws the
     * position if alwaysDrawCurrentLocation is on, and it returns without updating lastLocation.
     * Otherwise heading tracking rotates the map, and follow tracking recenters it; without
     * follow, the drawn position is cleared. The location is then kept as lastLocation for the
     * next bearing animation.
     */
    public void newLocation(final Location location) {
        post(new Runnable() {
            public void run() {
                if (TRACKING_NO_TRACKING ==  (OLMapView.this.trackingType & TRACKING_NO_TRACKING)) {
                    if (OLMapView.this.alwaysDrawCurrentLocation) {
                        Log.d("CURRENT_LOC", "drawCenter6");
                        OLMapView.this.drawCenter(location);
                    }
                    return;
                }
                if (TRACKING_HEADING ==  (OLMapView.this.trackingType & TRACKING_HEADING)) {
                    OLMapView.this.rotateMap(location);
                }
                if (TRACKING_FOLLOW ==  (OLMapView.this.trackingType & TRACKING_FOLLOW)) {
                    OLMapView.this.followLocation(location);
                } else {
                    try {
                        if (OLMapView.this.jsMessageSender != null) {
                            OLMapView.this.jsMessageSender.clearCurrentPosition();
                        }
                    } catch (Exception unused) {
                    }
                }
                OLMapView.this.lastLocation = location;
            }
        });
    }

    /**
     * Posted to the UI thread. The location is written as a WKT point from latitude, longitude and
     * altitude, in that order, and sent to be drawn.
     */
    public void drawCenter(final Location location) {
        post(new Runnable() {
            public void run() {
                OLMapView.this.jsMessageSender.drawCenter(OLWKTWriter.writePoint(new OLPoint(location.getLatitude(), location.getLongitude(), location.getAltitude())));
            }
        });
    }

    /**
     * The callback is queued before the request is sent, so the bridge can find it when the page
     * answers. Each call adds one entry.
     */
    public void requestCenterMapPosition(OnMapCenterCallback onMapCenterCallback) {
        this.centerCallbacks.add(onMapCenterCallback);
        this.jsMessageSender.getCenter();
    }

    /**
     * Sets the bearing directly when there is no previous location or the bearing is unchanged.
     * Otherwise it animates from the previous bearing to the new one. A null location does
     * nothing.
     */
    private void rotateMap(Location location) {
        Log.d("CURRENT_LOC", "rotateMap");
        if (this.lastLocation == null || location == null) {
            if (location != null) {
                setBearing(location.getBearing());
                return;
            }
            return;
        } else if (this.lastLocation.getBearing() == location.getBearing()) {
            setBearing(location.getBearing());
            return;
        } else {
            // Cancelling the running animation stops two animators from writing bearings at the
            // same time.
            if (this.bearingAnimator != null) {
                this.bearingAnimator.cancel();
            }
            // When the two bearings are 180 degrees or more apart, one end is raised by 360 so the
            // animation takes the short way round. Example: from 350 to 10 the gap is 340, so the
            // end becomes 370 and the map turns 20 degrees through north. From 10 to 350 the start
            // is raised to 370 instead. Values above 360 go to setBearing unchanged.
            float startBearing = this.lastLocation.getBearing();
            float endBearing = location.getBearing();
            // Animate the shorter way round when the bearing crosses north
            if (Math.abs(endBearing - startBearing) + 180.0f >= 360.0f) {
                if (startBearing <= 180.0d) {
                    startBearing += 360.0f;
                } else {
                    endBearing += 360.0f;
                }
            }
            this.bearingAnimator = ValueAnimator.ofFloat(new float[]{startBearing, endBearing});
            // The duration is the platform's long animation time, and each animated frame goes
            // through setBearing.
            this.bearingAnimator.setDuration(getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
            this.bearingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            this.bearingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    OLMapView.this.setBearing(((Float) valueAnimator.getAnimatedValue()).floatValue());
                }
            });
            this.bearingAnimator.start();
        }
    }

    /**
     * Recenters the page on the location and draws it there in a single message. Skipped when the
     * sender or the location is missing.
     */
    private void followLocation(Location location) {
        if (this.jsMessageSender != null && location != null) {
            this.jsMessageSender.setAndDrawCenter(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Draws the tracked line without animation. Any failure is swallowed, including one caused by
     * a missing sender.
     */
    public void drawFollowMeLine(OLLine oLLine) {
        try {
            this.jsMessageSender.drawTracking(OLWKTWriter.writeLine(oLLine), false);
        } catch (Exception unused) {
        }
    }

    /**
     * The animate flag goes to the page together with the line's WKT.
     */
    public void drawFollowMeLine(OLLine oLLine, boolean animate) {
        try {
            this.jsMessageSender.drawTracking(OLWKTWriter.writeLine(oLLine), animate);
        } catch (Exception unused) {
        }
    }

    /**
     * Has no effect before init, because the bridge is created there.
     */
    public void setMoveStartedCallback(OnMapMoveStartedCallback onMapMoveStartedCallback) {
        if (this.jsInterface != null) {
            this.jsInterface.setMoveStartedCallback(onMapMoveStartedCallback);
        }
    }

    public void startPointAddingMode() {
        this.jsMessageSender.startPointAddingMode();
    }

    public void zoomOut() {
        this.jsMessageSender.zoomOut();
    }

    public void zoomIn() {
        this.jsMessageSender.zoomIn();
    }

    /**
     * The page takes radians, so degrees are converted here; for example, 90 becomes about 1.571.
     */
    public void setBearing(float bearing) {
        try {
            if (this.jsMessageSender != null) {
                this.jsMessageSender.setBearing(Math.toRadians(bearing));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Tears down in order: clears page state, detaches the bridge, removes the WebView, then loads
     * a blank page and destroys it. Any exception silently stops the remaining steps. Afterwards
     * the WebView is null, so queued script runnables skip their work, and initializeWebView must
     * run again before the view is reused.
     */
    public void clean() {
        try {
            this.jsMessageSender.clear();
            if (this.jsInterface != null) {
                this.jsInterface.clean();
            }
            this.jsInterface = null;
            removeAllViews();
            if (this.webView != null) {
                this.webView.loadUrl("about:blank");
                this.webView.destroy();
                this.webView = null;
            }
            if (this.webViewClient != null) {
                this.webViewClient = null;
            }
        } catch (Exception unused) {
        }
    }

    public void startPolygonDeleteMode() {
        this.jsMessageSender.startPolygonDeleteMode();
    }

    /**
     * Each polygon goes out as its own WKT draw call; multipolygons below use the same polygon
     * draw command.
     */
    public void drawPolygons(List<OLPolygon> list) {
        for (OLPolygon polygon : list) {
            this.jsMessageSender.drawPolygon(OLWKTWriter.writePolygon(polygon));
        }
    }

    public void drawMultiPolygons(List<OLMultiPolygon> list) {
        for (OLMultiPolygon multiPolygon : list) {
            this.jsMessageSender.drawPolygon(OLWKTWriter.writeMultiPolygon(multiPolygon));
        }
    }

    public void drawPoints(List<OLPoint> list) {
        for (OLPoint point : list) {
            this.jsMessageSender.drawPoint(OLWKTWriter.writePoint(point));
        }
    }

    /**
     * Lines are written from their point list here, while drawFollowMeLine writes the line object
     * itself.
     */
    public void drawLines(List<OLLine> list) {
        for (OLLine line : list) {
            this.jsMessageSender.drawLine(OLWKTWriter.writeLine(line.getLinePoints()));
        }
    }

    /**
     * The style name decides how the page styles each feature. Polygons, multipolygons and points
     * always use the synced style.
     */
    public void drawSyncingPolygons(List<OLPolygon> list) {
        for (OLPolygon polygon : list) {
            drawSyncingFeature(OLWKTWriter.writePolygon(polygon), SYNCED_POLYGON_STYLE_NAME);
        }
    }

    public void drawSyncingMultiPolygons(List<OLMultiPolygon> list) {
        for (OLMultiPolygon multiPolygon : list) {
            drawSyncingFeature(OLWKTWriter.writeMultiPolygon(multiPolygon), SYNCED_POLYGON_STYLE_NAME);
        }
    }

    public void drawSyncingPoints(List<OLPoint> list) {
        for (OLPoint point : list) {
            drawSyncingFeature(OLWKTWriter.writePoint(point), SYNCED_POINT_STYLE_NAME);
        }
    }

    /**
     * Uploaded lines get the synced style; all others get the syncing style.
     */
    public void drawSyncingLines(List<OLLine> list) {
        for (OLLine oLLine : list) {
            if (oLLine.isUploaded()) {
                drawSyncingFeature(OLWKTWriter.writeLine(oLLine.getLinePoints()), SYNCED_LINE_STYLE_NAME);
            } else {
                drawSyncingFeature(OLWKTWriter.writeLine(oLLine.getLinePoints()), SYNCING_LINE_STYLE_NAME);
            }
        }
    }

    private void drawSyncingFeature(String wkt, String styleName) {
        this.jsMessageSender.drawSyncingFeature(wkt, styleName);
    }

    public List<Layer> getOverLayers() {
        return this.overLayers;
    }

    /**
     * clearCurrentPolygon, clearCurrentLine, clearMap and clearLayers all send the same clear
     * command.
     */
    public void clearCurrentPolygon() {
        this.jsMessageSender.clearLayers();
    }

    public void clearCurrentLine() {
        this.jsMessageSender.clearLayers();
    }

    public void clearFollowMeLine() {
        this.jsMessageSender.clearFollowMeLine();
    }

    public void clearPointLayer() {
        this.jsMessageSender.clearPointLayer();
    }

    public void setZoom(int zoom) {
        this.jsMessageSender.setZoomLevel(zoom);
    }

    public List<Layer> getBaseLayers() {
        return this.baseLayers;
    }

    /**
     * Base layers are exclusive: making one visible hides every other base layer and tells the
     * page about each. Hiding a base layer does not show another in its place. Overlays are
     * toggled on their own. The layer's flag is set first, so the page receives the stored value.
     */
    public void setLayerVisible(Layer layer, boolean visible) {
        layer.setVisible(visible);
        if (layer.isBaseLayer()) {
            if (layer.isVisible()) {
                for (Layer layer2 : this.baseLayers) {
                    if (layer2 != layer) {
                        layer2.setVisible(false);
                        this.jsMessageSender.setVisibleLayer(layer2.getName(), layer2.isVisible());
                    }
                }
            }
            this.jsMessageSender.setVisibleLayer(layer.getName(), layer.isVisible());
            return;
        }
        this.jsMessageSender.setVisibleLayer(layer.getName(), layer.isVisible());
    }

    public boolean isInitialized() {
        return this.isMapInitialized;
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Redraws every overlay and base layer whose feature type matches, so one id can redraw
     * several layers.
     */
    public void redrawLayerByWFSTFeatureID(int wfstFeatureID) {
        for (Layer layer : this.overLayers) {
            if (layer.getWFSServiceFeatureType() == wfstFeatureID) {
                this.jsMessageSender.redrawLayer(layer.getName());
            }
        }
        for (Layer layer2 : this.baseLayers) {
            if (layer2.getWFSServiceFeatureType() == wfstFeatureID) {
                this.jsMessageSender.redrawLayer(layer2.getName());
            }
        }
    }

    public void clearMap() {
        this.jsMessageSender.clearLayers();
    }

    /**
     * Toggles focus, clicks and scroll bars on the WebView. The blocking itself comes from the
     * flag, which makes onInterceptTouchEvent take every event away from the child. The WebView
     * steps are skipped before initializeWebView or after clean.
     */
    public void blockTouchInput(boolean block) {
        this.isTouchInputBlocked = block;
        final boolean touchEnabled = !block;
        if (this.webView != null) {
            this.webView.setFocusable(touchEnabled);
            this.webView.setClickable(touchEnabled);
            this.webView.setVerticalScrollBarEnabled(touchEnabled);
            this.webView.setHorizontalScrollBarEnabled(touchEnabled);
            if (this.isTouchInputBlocked) {
                this.webView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return touchEnabled;
                    }
                });
            }
        }
    }

    /**
     * Reports no scrolling while blocked, so parents do not treat the map as scrollable.
     */
    public boolean canScrollVertically(int direction) {
        return !this.isTouchInputBlocked && super.canScrollVertically(direction);
    }

    public boolean canScrollHorizontally(int direction) {
        return !this.isTouchInputBlocked && super.canScrollHorizontally(direction);
    }

    /**
     * While blocked, intercepted touches land here and are consumed by returning true; otherwise
     * the FrameLayout default handles them.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return !this.isTouchInputBlocked || super.onTouchEvent(motionEvent);
    }

    /**
     * Returning true while blocked diverts each gesture from the WebView to onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.isTouchInputBlocked;
    }

    public void onMapRotation(OnMapRotatedCallback onMapRotatedCallback) {
        if (this.jsInterface != null) {
            this.jsInterface.setMapRotatedCallback(onMapRotatedCallback);
        }
    }

    /**
     * An empty list still produces one addFeature call; otherwise each feature is sent in list
     * order.
     */
    public void addFeaturesToMap(List<OLFeature> list) {
        if (list.isEmpty()) {
            this.jsMessageSender.addFeature(new OLFeature("", ""));
            return;
        }
        for (OLFeature feature : list) {
            this.jsMessageSender.addFeature(feature);
        }
    }

    public void markFeatureOnMap(int color, double[] coordinates) {
        this.jsMessageSender.markFeatureWithColor(color, coordinates);
    }

    public void setClickReturnFeature(boolean returnFeature) {
        this.jsMessageSender.setClickReturnFeature(returnFeature);
    }

    public void setClickReturnCoordinates(boolean returnCoordinates) {
        this.jsMessageSender.setClickReturnCoordinates(returnCoordinates);
    }

    public void setMapClickedEventListener(OnMapClickedListener onMapClickedListener) {
        if (this.jsInterface != null) {
            this.jsInterface.setMapClickedListener(onMapClickedListener);
        }
    }

    /**
     * Same as the two-argument form, with no start center.
     */
    public boolean initializeMap(GetMapInfoResult getMapInfoResult) {
        return initializeMap(getMapInfoResult, null);
    }

    /**
     * Returns false and sends nothing when the result is null or its status code is not 0. The
     * last control named map builds the configuration, and if none is found, null is sent as the
     * configuration. Minimum and maximum resolution arrive as strings and are parsed to floats.
     * Layers are split into new base and overlay lists and added in stacking order, and only then
     * is the map marked initialized.
     */
    public boolean initializeMap(GetMapInfoResult getMapInfoResult, MapConfiguration.MapCenter mapCenter) {
        if (getMapInfoResult == null || getMapInfoResult.getStatusKode().intValue() != 0) {
            return false;
        }
        MapConfiguration mapConfiguration = null;
        List<Control> controls = getMapInfoResult.getControls();
        if (controls != null) {
            for (Control control : controls) {
                if (TextUtils.equals(control.getName(), "map")) {
                    mapConfiguration = new MapConfiguration(control.getProjection(), control.getProjectionConfig(), control.getName(), Float.parseFloat(control.getMinResolution()), Float.parseFloat(control.getMaxResolution()), control.getMaxExtent(), control.getScales(), this.loadDefaultLayers, true, true, mapCenter);
                }
            }
        }
        this.jsMessageSender.initMap(mapConfiguration);
        List<Layer> layers = getMapInfoResult.getLayers();
        this.baseLayers = new ArrayList();
        this.overLayers = new ArrayList();
        // Only the first visible base layer stays visible
        boolean visibleBaseLayerFound = false;
        // Example: if base layers A and B both arrive visible, A stays visible and B is switched
        // off.
        for (Layer layer : layers) {
            if (layer.isBaseLayer()) {
                if (layer.isVisible()) {
                    if (visibleBaseLayerFound) {
                        layer.setVisible(false);
                    } else {
                        visibleBaseLayerFound = true;
                    }
                }
                this.baseLayers.add(layer);
            } else {
                this.overLayers.add(layer);
            }
        }
        // Base layers take indexes from 0 upward, every BBox overlay shares the index right after
        // them, and the other overlays follow one apart. With 3 base layers, the bases get 0, 1
        // and 2, each BBox layer gets 3, and other overlays get 4, 5 and so on.
        int overLayerIndex = this.baseLayers.size() + 1;
        int bboxLayerIndex = this.baseLayers.size();
        int baseLayerIndex = 0;
        for (Layer baseLayer : this.baseLayers) {
            addLayerToMap(baseLayer, baseLayerIndex);
            baseLayerIndex++;
        }
        for (Layer overLayer : this.overLayers) {
            if (overLayer.isBBoxLayer()) {
                addLayerToMap(overLayer, bboxLayerIndex);
            } else {
                addLayerToMap(overLayer, overLayerIndex);
                overLayerIndex++;
            }
        }
        this.isMapInitialized = true;
        return true;
    }

    /**
     * The layer's own script is evaluated before the add command, unless it repeats the previous
     * script. Visibility is sent only for visible layers.
     */
    private void addLayerToMap(Layer layer, int index) {
        loadJavascriptToWebView(layer.getJavaScript());
        this.jsMessageSender.addLayer(layer.getName(), index);
        if (layer.isVisible()) {
            this.jsMessageSender.setVisibleLayer(layer.getName(), layer.isVisible());
        }
    }

    /**
     * Unlike the getters, this returns copied lists, though the Layer objects in them are shared
     * with this view.
     */
    public MapLayers getMapLayers() {
        return new MapLayers(new ArrayList(this.baseLayers), new ArrayList(this.overLayers));
    }

    public void revertLastChange() {
        this.jsMessageSender.revertLastGeometryChange();
    }

    /**
     * Queued on the WebView's message queue; the runnable is dropped when there is no WebView.
     */
    public void postOnMap(Runnable runnable) {
        if (this.webView != null) {
            this.webView.post(runnable);
        }
    }

    /**
     * Recenters only while a WebView exists, reusing the follow path.
     */
    public void centerAtLocation(Location location) {
        if (this.webView != null) {
            Log.d("CURRENT_LOC", "centerAtLocation");
            followLocation(location);
        }
    }

    public void zoomToExtent(List<OLPoint> list) {
        this.jsMessageSender.zoomToExtent(list);
    }

    public void setAlwaysDrawCurrentLocation(boolean alwaysDrawCurrentLocation) {
        this.alwaysDrawCurrentLocation = alwaysDrawCurrentLocation;
    }

    /**
     * Handed to the web client; has no effect before init.
     */
    public void useSSLMapConnection(boolean useSSL) {
        if (this.webViewClient != null) {
            this.webViewClient.setSSL(useSSL);
        }
    }

    public void setUrlOverride(WebClientOnUrlOverride webClientOnUrlOverride) {
        if (this.webViewClient != null) {
            this.webViewClient.setOnUrlOverride(webClientOnUrlOverride);
        }
    }

    public void clearLayers() {
        this.jsMessageSender.clearLayers();
    }

    public void requestBBOX() {
        if (this.jsMessageSender != null) {
            this.jsMessageSender.requestCurrentBBOX();
        }
    }

    /**
     * The listener is stored on the bridge before the request is sent, so the answer can reach it.
     * A later call replaces it.
     */
    public void findLayerWithParam(List<String> list, OnLayerWithParamFound onLayerWithParamFound) {
        if (this.jsMessageSender != null) {
            this.jsInterface.layerWithParamListener = onLayerWithParamFound;
            this.jsMessageSender.findLayerWithParam(list);
        }
    }

    /**
     * Deduplicates only against the previous script, ignoring case: A, B, A evaluates A twice,
     * while A, A evaluates it once. The script is remembered even when it is then skipped.
     * Evaluation is posted to the UI thread, is skipped after clean, and its result is ignored.
     */
    void loadJavascriptToWebView(final String script) {
        if (!this.lastShowJavaScript.equalsIgnoreCase(script)) {
            this.lastShowJavaScript = script;
            Log.d("MAP PERFORMANCE", "loading javascript: " + script);
            post(new Runnable() {
                public void run() {
                    if (OLMapView.this.webView != null && !TextUtils.isEmpty(script)) {
                        OLMapView.this.webView.evaluateJavascript(script, new ValueCallback<String>() {
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Unlike loadJavascriptToWebView, every call is posted with no deduplication, and the string
     * goes to loadUrl on the UI thread.
     */
    void callJSFromWeView(final String javascriptUrl) {
        Log.d("MAP PERFORMANCE", "calling javascript: " + javascriptUrl);
        post(new Runnable() {
            public void run() {
                if (OLMapView.this.webView != null && !TextUtils.isEmpty(javascriptUrl)) {
                    OLMapView.this.webView.loadUrl(javascriptUrl);
                }
            }
        });
    }


    /**
     * Otto's default Bus requires posts to come from the main thread. This subclass moves a post
     * made on another thread onto the main looper, so subscribers always receive events there.
     */
    private class TurboBus extends Bus {
        private final Handler mHandler;

        private TurboBus() {
            this.mHandler = new Handler(Looper.getMainLooper());
        }

        public void post(final Object obj) {
            // On the main thread the event is delivered at once. From any other thread it is
            // queued, so it arrives later, in order with other queued posts.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(obj);
            } else {
                this.mHandler.post(new Runnable() {
                    public void run() {
                        TurboBus.super.post(obj);
                    }
                });
            }
        }
    }
}
