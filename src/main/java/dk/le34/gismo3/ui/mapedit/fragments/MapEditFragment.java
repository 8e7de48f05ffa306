/*
 * Shows a web-based map for editing the geometry passed in as a MapEditParcel, and sends the
 * edited points back over the application's default bus. onViewCreated registers a private bus and
 * starts the map. The MapLoadedEvent that follows triggers loadMap, which fetches map info from
 * the mobile service, initializes the map and runs configureMap to apply saved layers and draw the
 * configured points. Point requests come back as FeaturePointsReceivedEvent and are routed by
 * request ID: an answer to startPointAddingMode starts point adding mode, and any other answer is
 * turned into a PointsReceivedEvent. Shared state is addingModePoints, which is null outside
 * adding mode, plus polygonMemberID and polygonHoleID, which tag the points added at the
 * crosshair.
 */
package dk.le34.gismo3.ui.mapedit.fragments;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.evbefen.gismo.data.EditedPointsModel;
import dk.evbefen.gismo.data.GeometryType;
import dk.evbefen.gismo.data.PointModel;
import dk.evbefen.openlayers.events.MapLoadedEvent;
import dk.evbefen.openlayers3.IOLMap;
import dk.evbefen.openlayers3.callbacks.OnMapCenterCallback;
import dk.evbefen.openlayers3.callbacks.WebClientOnUrlOverride;
import dk.evbefen.openlayers3.events.FeaturePointsReceivedEvent;
import dk.evbefen.openlayers3.events.GeometryHistoryChangedEvent;
import dk.evbefen.openlayers3.events.MapClickedEvent;
import dk.evbefen.openlayers3.js.MapConfiguration;
import dk.evbefen.openlayers3.model.GeometryHistory;
import dk.evbefen.openlayers3.network.model.GetMapInfoRequestModel;
import dk.evbefen.openlayers3.network.model.Layer;
import dk.evbefen.openlayers3.network.model.MapInfoResponse;
import dk.evbefen.openlayers3.utils.OLUrlHelper;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.data.parcel.MapEditParcel;
import dk.le34.gismo3.dialog.layer.LayerChooserDialog;
import dk.le34.gismo3.network.retrofit.RetrofitAdapter;
import dk.le34.gismo3.network.retrofit.services.GIS34MobileService;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.GismoMapViewHelper;
import dk.le34.gismo3.utilities.JTSHelper;
import dk.le34.gismo3.utilities.LayerHelper;
import dk.le34.gismo3.utilities.TurboBus;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapEditFragment extends Fragment {

    /**
     * Bundle key for the parcel-wrapped MapEditParcel. onCreate unwraps it from the arguments set
     * by newInstance.
     */
    public static final String KEY_CONFIGURATION = "map_configuration";

    /**
     * Private bus handed to the map in init. The map posts its loaded, points and history events
     * here. The fragment registers in onViewCreated and unregisters in onDestroyView.
     */
    private final Bus bus = new TurboBus();

    /**
     * Passed with getPoints by startPointAddingMode, so onPointsReceivedEvent can tell an
     * adding-mode answer from a save answer.
     */
    private static final int START_ADDING_POINT_REQUEST_ID = 1;

    private GIS34MobileService gismoMobileService = new RetrofitAdapter().getMobileService();

    @BindView(R.id.map_view)
    protected IOLMap mapView;

    @BindView(R.id.map_edit_crosshair)
    protected ImageView crosshair;

    @BindView(R.id.map_edit_zoom_view_group)
    protected ViewGroup zoomContainer;

    /**
     * The first entry of getRuteGeoPoints() is read with get(0) as the template for new points, so
     * the configuration must hold at least one point.
     */
    private MapEditParcel mapConfiguration;

    /**
     * Null means the fragment is not in adding mode. clearAddingMode resets it to null, and
     * onPointsReceivedEvent fills it with the map's current points.
     */
    private List<RuteGeoPoint> addingModePoints;

    private MapFragmentCallbacks callback;

    /**
     * Tags the polygon that crosshair points belong to. onAddNewPolygonClicked replaces it with a
     * fresh UID.
     */
    private String polygonMemberID;

    /**
     * Stays null until onAddNewHoleClicked. While it is set, added points are placed in that hole.
     */
    private String polygonHoleID;

    private GismoMapViewHelper gismoMapViewHelper;

    public static MapEditFragment newInstance(Bundle args) {
        MapEditFragment fragment = new MapEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MapEditFragment() {
        // Gives the first polygon a member ID before onAddNewPolygonClicked is ever called.
        polygonMemberID = Utils.getUID();
    }


    @OnClick(R.id.all_points)
    protected void onPointClick() {
        // The TypeToken supplies the generic list type, so Gson serializes each element as a
        // RuteGeoPoint. The resulting JSON array text is shown in a long toast.
        JsonElement element = new Gson().toJsonTree(mapConfiguration.getRuteGeoPoints(),
                new TypeToken<List<RuteGeoPoint>>() {
                }.getType());

        Toast.makeText(getActivity(), element.getAsJsonArray().toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // The parcel is unwrapped only when no configuration is held yet. getArguments() must be
        // non-null here, as newInstance ensures.
        if (mapConfiguration == null) {
            mapConfiguration = Parcels.unwrap(arguments.getParcelable(KEY_CONFIGURATION));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_edit_view, container, false);
        ButterKnife.bind(this, view);
        GlobalState.isFromEditAttr = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before init, so the MapLoadedEvent posted after init reaches this
        // fragment.
        bus.register(this);
        gismoMapViewHelper = new GismoMapViewHelper(mapView);
        mapView.initializeWebView(GlobalState.getAppInsatnce());
        mapView.init(OLUrlHelper.getDefaultURL(), bus);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The layers menu is inflated only once the map is initialized. configureMap calls
        // invalidateOptionsMenu, so this runs again after the map has loaded.
        final boolean initialized = mapView.isInitialized();
        if (initialized) {
            inflater.inflate(R.menu.menu_map_fragment, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.layers_menu_item) {
            LayerChooserDialog dialog = LayerChooserDialog.newInstance();
            // On save, the listener persists base and overlay layers together and then applies
            // each layer's visibility to the map.
            dialog.setLayers(mapView.getMapLayers(), new LayerChooserDialog.LayerChooserListener() {
                @Override
                public void onLayersSaved() {
                    //Save layers
                    List<Layer> updatedLayers = Lists.newArrayList(Iterables.concat(mapView.getBaseLayers(), mapView.getOverLayers()));
                    // configureMap reads these stored layers on the next load and matches them to
                    // map layers by name.
                    LayerHelper.storeDefaultEditLayers(updatedLayers);
                    //Update the map
                    for (Layer layer : updatedLayers) {
                        mapView.setLayerVisible(layer, layer.isVisible());
                    }
                }
            });

            dialog.show(getActivity().getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroyView() {
        Log.d("MAP PERFORMANCE", "GEMETRY CLEAN MAP");

        // Unregistering before clearing the map keeps map events from reaching a fragment whose
        // views are being torn down.
        bus.unregister(this);
        mapView.clearMap();
        mapView.clearLayers();
        mapView.clean();
        super.onDestroyView();
    }

    @OnClick(R.id.map_edit_zoom_in)
    public void onZoomInClicked() {
        zoomIn();
    }

    @OnClick(R.id.map_edit_zoom_out)
    public void onZoomOutClicked() {
        zoomOut();
    }

    /**
     * Reloads the map by recreating the parent activity.
     */
    public void reloadMap() {
        getActivity().recreate();
    }

    public void requestPointsFromMap() {

        // The validity check runs only in adding mode, against the configured type. Outside adding
        // mode, the map's own geometry is requested directly. An invalid adding-mode geometry
        // posts an indefinite error snackbar event, and no points are requested.
        if (null == addingModePoints || JTSHelper.checkIfGeometryIsValid(new ArrayList<>(
                addingModePoints), mapConfiguration.getType())) {
            // No request ID is passed here. onPointsReceivedEvent sends every answer other than
            // START_ADDING_POINT_REQUEST_ID to savePointAndFinish.
            mapView.getPoints(GeometryType.ANY);
        } else {
            GlobalState.getAppInsatnce().getDefaultBus().post(
                    new MapOnErrorSnackBarEvent(getResources().getString(R.string.invalid_geometry), Snackbar.LENGTH_INDEFINITE));
        }
    }

    public void startPolygonDeleteMode() {
        // Leaving adding mode first hides the crosshair and publishes zero history steps before
        // the map changes mode.
        clearAddingMode();
        mapView.startPolygonDeleteMode();
    }

    public void setEditableMode(boolean isRemoveMode) {
        // Adding mode is left first, then isRemoveMode is handed to the map unchanged.
        clearAddingMode();
        mapView.setRemoveMode(isRemoveMode);
    }

    public void setCallback(MapFragmentCallbacks callback) {
        this.callback = callback;
    }

    /**
     * Requests the current points from the map; the answer switches the fragment into point adding mode.
     */
    public void startPointAddingMode() {
        mapView.getPoints(GeometryType.ANY, START_ADDING_POINT_REQUEST_ID);
    }

    public void onAddNewPointClicked() {
        // The map center becomes the new point. The callback does nothing when not in adding mode,
        // because addingModePoints is null then.
        mapView.requestCenterMapPosition(new OnMapCenterCallback() {
            @Override
            public void onNewCenter(Location location) {
                if (null == addingModePoints) {
                    return;
                }
                RuteGeoPoint ruteGeoPoint = new RuteGeoPoint();
                // The first configured point is the template: the new point copies its Type, and
                // for polygons its GroupId.
                RuteGeoPoint firstPointInGeometry = mapConfiguration.getRuteGeoPoints().get(0);
                ruteGeoPoint.Accuracy = location.getAccuracy();
                ruteGeoPoint.Latitude = location.getLatitude();
                ruteGeoPoint.Longitude = location.getLongitude();
                ruteGeoPoint.altitude = location.getAltitude();

                ruteGeoPoint.Type = firstPointInGeometry.Type;

                String geometryGroupID = firstPointInGeometry.GroupId;
                // Only polygons get member, group and hole tags. Points of any other type carry
                // just coordinates, accuracy and type.
                if (TextUtils.equals("POLYGON", firstPointInGeometry.Type)) {
                    if (!TextUtils.isEmpty(geometryGroupID)) {
                        //if the geometry consist of existing points add the same group ID
                        ruteGeoPoint.GroupId = geometryGroupID;
                    }
                    // By default the point joins the current polygonMemberID. In hole mode this is
                    // overridden below.
                    if (!TextUtils.isEmpty(polygonMemberID)) {
                        ruteGeoPoint.setPolygonMemberID(polygonMemberID);
                    }

                    // In hole mode, the point must lie inside a polygon already among
                    // addingModePoints, and that polygon's member ID replaces the current one. If
                    // no polygon is found, a warning is posted and the point is discarded.
                    if (!TextUtils.isEmpty(polygonHoleID)) {
                        ruteGeoPoint.setInnerBoundaryID(polygonHoleID);
                        String polygonMemberIDOfClickedPoint = JTSHelper.getPolygonMemberIDOfClickedPoint
                                (ruteGeoPoint, new ArrayList<RuteGeoPoint>(addingModePoints));
                        if (TextUtils.isEmpty(polygonMemberIDOfClickedPoint)) {
                            // The snackbar event and resource lookup are moved onto the UI thread
                            // before posting.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GlobalState.getAppInsatnce().getDefaultBus().post(new
                                            MapOnErrorSnackBarEvent(getResources().getString(R.string
                                            .warning_hole_outside_polygon), Snackbar.LENGTH_INDEFINITE));
                                }
                            });
                            return;
                        } else {
                            ruteGeoPoint.setPolygonMemberID(polygonMemberIDOfClickedPoint);
                        }
                    }
                }

                // The point is appended last, which is the one revertGeometryChanges removes
                // first.
                addingModePoints.add(ruteGeoPoint);
                redrawAddingModePoints();
            }
        });
    }

    /**
     * Clears the map and redraws all adding points, then restarts adding mode on the map. It then
     * publishes the list size as the history count, so after 3 added points the undo count is 3.
     */
    private void redrawAddingModePoints() {
        mapView.clearMap();
        gismoMapViewHelper.drawPointsOnMap(addingModePoints, true, true);
        mapView.startPointAddingMode();
        //Publish the new number of history steps
        GlobalState.getAppInsatnce().getDefaultBus().post(
                new GeometryHistoryChangedEvent(new GeometryHistory(addingModePoints.size())));
    }

    public void onAddNewPolygonClicked() {
        // Starting a new polygon gives it a fresh member ID and leaves hole mode, so the next
        // points form a new outer ring.
        polygonMemberID = Utils.getUID();
        polygonHoleID = null;
    }

    public void onAddNewHoleClicked() {
        // The new hole ID stays in effect until onAddNewPolygonClicked clears it.
        polygonHoleID = Utils.getUID();
    }

    @Subscribe
    public void onMapClicked(MapClickedEvent event) {

    }

    /**
     * Setting the list to null makes onAddNewPointClicked ignore centers and makes
     * revertGeometryChanges fall back to the map's undo. The crosshair must be bound when this
     * runs.
     */
    private void clearAddingMode() {
        if (addingModePoints != null) {
            addingModePoints.clear();
            addingModePoints = null;
        }
        GlobalState.getAppInsatnce().getDefaultBus().post(
                new GeometryHistoryChangedEvent(new GeometryHistory(0)));
        crosshair.setVisibility(View.GONE);
    }

    private void configureMap() {
        List<Layer> defaultEditLayers = LayerHelper.getDefaultEditLayers();

        // Reads the MAP_SSL preference, falling back to the default_map_ssl resource.
        boolean isSSL = PreferenceManager
                .getDefaultSharedPreferences(GlobalState.getAppInsatnce())
                .getBoolean("MAP_SSL", getResources().getBoolean(R.bool.default_map_ssl));
        mapView.useSSLMapConnection(isSSL);

        // With no saved layers, the default layer is used and server overlays are disabled.
        // Otherwise each map layer takes the visibility of the first saved layer with the same
        // name. Layers with no match keep their current visibility, which is still reapplied.
        if (defaultEditLayers.isEmpty()) {
            gismoMapViewHelper.setDefaultLayer();
            gismoMapViewHelper.disableServerOverlays();
        } else {
            List<Layer> newLayers = Lists.newArrayList(Iterables.concat(mapView.getBaseLayers(), mapView.getOverLayers()));
            for (Layer layer : newLayers) {
                for (Layer layerOnFile : defaultEditLayers) {
                    if (TextUtils.equals(layerOnFile.getName(), layer.getName())) {
                        layer.setVisible(layerOnFile.isVisible());
                        break;
                    }
                }
                mapView.setLayerVisible(layer, layer.isVisible());
            }
        }
        // Draws the geometry being edited from the configuration.
        gismoMapViewHelper.drawPointsOnMap(mapConfiguration.getRuteGeoPoints(), true, true);

        // Intercepts URL navigation in the map. A dialog for the URL is shown on the UI thread,
        // and true is returned to mark the URL as handled.
        mapView.setUrlOverride(new WebClientOnUrlOverride() {
            @Override
            public boolean onUrlOverride(final String urlToOverride) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.createURLOverrideDialog(getActivity(), urlToOverride).show();
                    }
                });
                return true;
            }
        });

        mapView.initRemoveAndEditMode(false);
        mapView.zoomToExtent();

        // The callback is optional. It must be set through setCallback before the map finishes
        // loading, or this notification is missed.
        if (callback != null) {
            callback.onMapReady();
        }
        zoomContainer.setVisibility(View.VISIBLE);
        // Rebuilds the options menu so onCreateOptionsMenu can add the layers item now that the
        // map is set up.
        getActivity().invalidateOptionsMenu();
    }

    private void loadMap() {
        // The dictionary ID is sent as a decimal string, so 42 becomes "42", alongside the
        // configuration's token.
        gismoMobileService.getMapInfo(new GetMapInfoRequestModel(mapConfiguration.getToken(),
                Integer.toString(mapConfiguration.getDictionaryID())))
                .enqueue(new Callback<MapInfoResponse>() {
                    @Override
                    public void onResponse(Call<MapInfoResponse> call, final Response<MapInfoResponse> response) {
                        mapView.postOnMap(new Runnable() {
                            @Override
                            public void run() {
                                // A failed response, or a network failure (onFailure passes no
                                // response), shows an indefinite snackbar whose action calls
                                // loadMap again.
                                if (response != null && response.isSuccessful()) {
                                    // The map center is fetched first, then the map is initialized
                                    // with the service result. A false return is only logged and
                                    // is not retried.
                                    Utils.getMapCenter(getActivity(), new Utils.OnLastLocation() {
                                        @Override
                                        public void onLocationFetch(MapConfiguration.MapCenter center) {
                                            if (mapView.initializeMap(response.body()
                                                    .getGetMapInfoResult(), center)) {
                                                configureMap();
                                            } else {
                                                CrashlyticsUtils.logE(new Exception("Could not load map in " +
                                                        "MapEditFragment"));
                                            }
                                        }
                                    });
                                } else {
                                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                                            R.string.map_configuration_error, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.reload_map, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    loadMap();
                                                }
                                            }).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<MapInfoResponse> call, Throwable error) {
                        CrashlyticsUtils.logE(error);
                        // Passing a null response sends network failures down the same path as an
                        // unsuccessful response: a snackbar with a reload action.
                        onResponse(call, null);
                    }
                });
    }

    /**
     * This call will only be made after {@link IOLMap#init(String, Bus)} has been called
     *
     * @param event
     */
    @Subscribe
    public void onMapLoadedEvent(MapLoadedEvent event) {
        loadMap();
    }

    @Subscribe
    public void onPointsReceivedEvent(FeaturePointsReceivedEvent event) {
        // Only answers to startPointAddingMode carry this ID. Every other answer is treated as a
        // request to save.
        if (event.editedGeometry.getRequestID() == START_ADDING_POINT_REQUEST_ID) {
            final List<RuteGeoPoint> points = transformOLPointToRuteGeoPOINT(event);
            // A rejected geometry has posted its error, and adding mode does not start.
            if (null == points) {
                return;
            }
            // The list starts with the map's current points, so new points extend them and the
            // validity check covers the whole geometry.
            addingModePoints = points;
            mapView.startPointAddingMode();
            // The crosshair and the AddingModeEnabled post are changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    crosshair.setVisibility(View.VISIBLE);
                    GlobalState.getAppInsatnce().getDefaultBus().post(new AddingModeEnabled());
                }
            });
        } else {
            savePointAndFinish(event);
        }
    }

    @Subscribe
    public void onHistoryChanged(GeometryHistoryChangedEvent geoHistoryChangedEvent) {
        // Re-posts map history changes from the private bus onto the default bus so listeners
        // outside the fragment see them.
        GlobalState.getAppInsatnce().getDefaultBus().post(geoHistoryChangedEvent);
    }

    private void savePointAndFinish(FeaturePointsReceivedEvent event) {
        final List<RuteGeoPoint> editedRuteGeoPoints = transformOLPointToRuteGeoPOINT(event);
        // A null result means transformOLPointToRuteGeoPOINT already posted its error event.
        if (null == editedRuteGeoPoints) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GlobalState.getAppInsatnce().getDefaultBus().post(new PointsReceivedEvent(editedRuteGeoPoints));
            }
        });
    }

    /**
     * Transform the geometry to {@link RuteGeoPoint}
     *
     * @param event the event holding the edited geometry
     * @return the geometrical points of the event, or null if the geometry is not usable
     */

    private List<RuteGeoPoint> transformOLPointToRuteGeoPOINT(FeaturePointsReceivedEvent event) {

        // Every geometry is appended to one list, so a multi-part edit comes back as one flat list
        // of points. The first failing geometry rejects the whole result.
        List<RuteGeoPoint> finalList = new ArrayList<RuteGeoPoint>();

        // An invalid geometry posts a PointsReceivedEvent that carries only an error message.
        if (!event.editedGeometry.isValidGeometry()) {
            GlobalState.getAppInsatnce().getDefaultBus().post(new PointsReceivedEvent(GlobalState.getAppInsatnce()
                    .getString(R.string.map_edit_error_invalid_geometry)));
            return null;
        }
        List<EditedPointsModel> geometricsFeature = event.editedGeometry.getGeometries();
        // The first configured point supplies the identity fields that every converted point
        // copies.
        RuteGeoPoint defaultPoint = mapConfiguration.getRuteGeoPoints().get(0);
        for (EditedPointsModel points : geometricsFeature) {
            List<PointModel> geoPoints = points.getOuterPoints();
            // Polygon handling applies when the configured type equals the enum name of
            // GeometryType.POLYGON.
            if (TextUtils.equals(mapConfiguration.getType(), GeometryType.POLYGON.name())) {
                // Any outer ring with fewer than three points rejects the result. This error is
                // posted on the UI thread.
                if (geoPoints.size() < 3) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlobalState.getAppInsatnce().getDefaultBus().post(
                                    new PointsReceivedEvent(GlobalState.getAppInsatnce().getString(R.string.map_edit_error_polygon)));
                        }
                    });
                    return null;
                }

                // This local shadows the field and gets a fresh UID for each outer ring. For
                // example, a polygon with 4 outer points and one 3-point hole yields 7 points
                // sharing member ID M, and the 3 hole points also share hole ID H.
                String polygonMemberID = Utils.getUID();
                for (PointModel geoPoint : geoPoints) {
                    finalList.add(createRouteGeoPointFromOLPoint(defaultPoint, geoPoint, null, polygonMemberID));
                }

                for (List<PointModel> holePoints : points.getInnerPoints()) {
                    String holeGeometryID = Utils.getUID();
                    for (PointModel holePoint : holePoints) {
                        finalList.add(createRouteGeoPointFromOLPoint(defaultPoint, holePoint, holeGeometryID, polygonMemberID));
                    }
                }
            } else {
                // For non-polygon types, every geometry must contain at least one point, or an
                // error event is posted and null is returned.
                if (geoPoints.size() == 0) {
                    GlobalState.getAppInsatnce().getDefaultBus().post(new PointsReceivedEvent(GlobalState.getAppInsatnce()
                            .getString(R.string.map_edit_error_must_have_point)));
                    return null;
                }
                for (PointModel geoPoint : geoPoints) {
                    finalList.add(createRouteGeoPointFromOLPoint(defaultPoint, geoPoint, null, null));
                }
            }
        }
        return finalList;
    }

    /**
     * Coordinates come from the map and the type from the configuration. All other identity fields
     * are copied from the template point. The hole and member IDs are set only when they are
     * non-null.
     */
    private RuteGeoPoint createRouteGeoPointFromOLPoint(RuteGeoPoint defaultPoint, PointModel geoPoint,
                                                        String innerBoundaryID, String polygonMemberID) {
        RuteGeoPoint editedPoint = new RuteGeoPoint();
        editedPoint.Longitude = geoPoint.getLon();
        editedPoint.Latitude = geoPoint.getLat();
        editedPoint.altitude = geoPoint.getAlt();
        editedPoint.GroupId = defaultPoint.GroupId;
        editedPoint.FeatureId = defaultPoint.FeatureId;
        editedPoint.WFSTFeatureId = defaultPoint.WFSTFeatureId;
        editedPoint.Type = mapConfiguration.getType();
        editedPoint.Tema = defaultPoint.Tema;
        editedPoint.WFSTAction = defaultPoint.WFSTAction;
        editedPoint.Timestamp = defaultPoint.Timestamp;
        editedPoint.Token = defaultPoint.Token;
        if (innerBoundaryID != null) {
            editedPoint.setInnerBoundaryID(innerBoundaryID);
        }
        if (polygonMemberID != null) {
            editedPoint.setPolygonMemberID(polygonMemberID);
        }
        return editedPoint;
    }

    public void zoomIn() {
        mapView.zoomIn();
    }

    public void zoomOut() {
        mapView.zoomOut();
    }

    /**
     * In adding mode with points, the last added point is removed and the map redrawn, lowering
     * the history count, for example from 5 to 4. Because the list starts with the map's existing
     * points, these can be removed too. Outside adding mode, the map's own undo is used.
     */
    public void revertGeometryChanges() {
        if (addingModePoints != null && addingModePoints.size() > 0) {
            addingModePoints.remove(addingModePoints.size() - 1);
            redrawAddingModePoints();
        } else {
            mapView.revertLastChange();
        }
    }

    public interface MapFragmentCallbacks {
        void onMapReady();
    }

    /**
     * Result event on the default bus. It carries either points with an empty errorMessage, or an
     * errorMessage with null points.
     */
    public static class PointsReceivedEvent {

        public final String errorMessage;

        public final List<RuteGeoPoint> points;

        /**
         * This constructor is package-private, so only code in this package can post a successful
         * result. The public constructor carries an error.
         */
        PointsReceivedEvent(List<RuteGeoPoint> points) {
            this.points = points;
            this.errorMessage = "";
        }

        public PointsReceivedEvent(String errorMessage) {
            this.points = null;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Bus event posted when point adding mode has been enabled,
     * so controls can be adapted.
     */
    public static class AddingModeEnabled {

    }

    /**
     * Asks a listener on the default bus to show a snackbar. snackBarLength holds a Snackbar
     * duration constant such as LENGTH_INDEFINITE.
     */
    public static class MapOnErrorSnackBarEvent {
        public final String message;
        public final int snackBarLength;

        public MapOnErrorSnackBarEvent(String message, int length) {
            this.message = message;
            this.snackBarLength = length;
        }
    }
}
