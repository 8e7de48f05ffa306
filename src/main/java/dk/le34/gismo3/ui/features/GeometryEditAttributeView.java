/*
 * Shows a geometry attribute as a small map of its points inside a feature list row, and opens a
 * map editor for the geometry when the attribute allows it. On first use, onBindView starts the
 * map web view. Once it reports ready, loadMap fetches map configuration from the server, finds a
 * map centre, applies layers and draws the points. A map that is already initialized is only
 * cleared and redrawn. setMapLayers copies visibility from the default edit layer list onto the
 * map's layers, and the last bound map is kept so onActivityDestroyed can release it.
 */
package dk.le34.gismo3.ui.features;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import dk.evbefen.openlayers3.IOLMap;
import dk.evbefen.openlayers3.js.MapConfiguration;
import dk.evbefen.openlayers3.network.ActionCall;
import dk.evbefen.openlayers3.network.model.GetMapInfoRequestModel;
import dk.evbefen.openlayers3.network.model.Layer;
import dk.evbefen.openlayers3.network.model.MapInfoResponse;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.activity.BaseActivity;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.GeometryAttribute;
import dk.le34.gismo3.data.parcel.MapEditParcel;
import dk.le34.gismo3.network.retrofit.RetrofitAdapter;
import dk.le34.gismo3.network.retrofit.services.GIS34MobileService;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.ui.mapedit.activities.MapEditActivity;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.GismoMapViewHelper;
import dk.le34.gismo3.utilities.LayerHelper;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GeometryEditAttributeView extends AttributeView {

    protected class ViewHolder extends FeatureViewHolder {
        @BindView(R.id.attribute_geometry_map)
        protected IOLMap mapView;

        @BindView(R.id.attribute_header_ic_edit)
        protected ImageView editIcon;

        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Service that loadMap uses to request map configuration; each view object creates its own.
     */
    private GIS34MobileService gismoService = new RetrofitAdapter().getMobileService();
    private Context context;
    /**
     * Map of the most recently bound holder. Only this one is released in onActivityDestroyed, and
     * it is nulled after release.
     */
    private IOLMap mapView;

    public GeometryEditAttributeView(Context context) {
        super();
        this.context = context;
    }

    @Override
    FeatureViewHolder onCreateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.attribute_geometry_edit, parent, false);

        return new ViewHolder(view);
    }

    @Override
    void onBindView(FeatureViewHolder holder, final FeatureModel featureModel) {
        super.onBindView(holder, featureModel);
        final ViewHolder viewHolder = (ViewHolder) holder;
        final GeometryAttribute geometryAttribute = (GeometryAttribute) featureModel.attribute;
        final GismoMapViewHelper gismoMapViewHelper = new GismoMapViewHelper(
                viewHolder.mapView);
        // Load up the map here
        final String token = PreferencesHelper.getString("TOKEN", "");
        // Token, email and dictionary id come from stored preferences, falling back to empty
        // strings and 0. They feed both the map info request and the editor parcel.
        final String email = PreferencesHelper.getString("EMAIL", "");
        final int data_dictionary_id = PreferencesHelper.getInt("DATA_DICTIONARY_ID", 0);
        mapView = viewHolder.mapView;

        // Initialization is asynchronous, so loadMap runs only from the init callback after the
        // web view reports ready. An already initialized map, as in a recycled holder, skips the
        // server round trip and is cleared, redrawn and zoomed directly.
        if(!viewHolder.mapView.isInitialized()){
            viewHolder.mapView.initializeWebView(viewHolder.itemView.getContext().getApplicationContext());
            viewHolder.mapView.init("https://map-host.example/MobileMap/ol3v8_4/index.html",null, new ActionCall<Boolean>() {
                @Override
                public void call(Boolean param) {
                    loadMap(viewHolder, geometryAttribute, gismoMapViewHelper, token, data_dictionary_id);
                }
            });
        }
        else{
            viewHolder.mapView.clearMap();
            gismoMapViewHelper.drawPointsOnMap(geometryAttribute.getRuteGeoPoints());
            viewHolder.mapView.zoomToExtent();
            // Default edit layers are applied only when the list is non-empty; otherwise the map
            // keeps its current layer visibility. This differs from loadMap, which falls back to a
            // default layer.
            List<Layer> layers = LayerHelper.getDefaultEditLayers();
            if(!layers.isEmpty()){
                setMapLayers(layers,viewHolder);
            }
        }

        viewHolder.editIcon.setVisibility(geometryAttribute.isGeometryUpdateAllowed ? View.VISIBLE : View.GONE);

        //region updateGeometryListener
        View.OnClickListener clickListener = null;
        // When updates are not allowed the listener stays null, and setting null below replaces
        // any listener a recycled holder kept from an earlier bind.
        if (geometryAttribute.isGeometryUpdateAllowed) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor is started through the event bus because this view holds no
                    // activity; the activity that handles the event supplies itself. The result
                    // comes back under EDIT_REQUEST_CODE.
                    GlobalState.getAppInsatnce().getDefaultBus().post(new BaseActivity.EventRunWithActivity() {
                        @Override
                        public void run(AppCompatActivity appCompatActivity) {
                            // The parcel takes the group id from the first point, so the attribute
                            // must have at least one point by the time the icon is tapped.
                            new MapEditActivity.Launcher().startActivityForResult(
                                    appCompatActivity,
                                    new MapEditParcel(
                                            token,
                                            email,
                                            data_dictionary_id,
                                            geometryAttribute.feature.Type,
                                            geometryAttribute.feature.ID,
                                            geometryAttribute.getRuteGeoPoints().get(0).GroupId,
                                            geometryAttribute.feature.Tema,
                                            geometryAttribute.getRuteGeoPoints()
                                    ),
                                    FeatureRecyclerAdapter.EDIT_REQUEST_CODE);
                        }
                    });

                }
            };
        }

        viewHolder.editIcon.setOnClickListener(clickListener);

        //endregion
    }

    /**
     * Runs once the map web view is ready. It clears the map, blocks touch input on it, and sets
     * the SSL choice from the MAP_SSL preference, defaulting to a boolean resource, before making
     * the request.
     */
    private void loadMap(final ViewHolder viewHolder, final GeometryAttribute geometryAttribute, final GismoMapViewHelper gismoMapViewHelper, String token, int data_dictionary_id){
                viewHolder.mapView.clearMap();
                viewHolder.mapView.blockTouchInput(true);
                Log.d("PointAltitute", "calling api");

                viewHolder.mapView.useSSLMapConnection(PreferenceManager.getDefaultSharedPreferences(GlobalState.getAppInsatnce()).getBoolean(
                        "MAP_SSL",
                        GlobalState.getAppInsatnce().getResources().getBoolean(R.bool.default_map_ssl)
                ));
                // The dictionary id is sent as a decimal string, so 12 becomes "12". On a network
                // failure only the error is logged, and the map stays cleared.
                gismoService.getMapInfo(new GetMapInfoRequestModel(token, Integer.toString(data_dictionary_id))).enqueue(new Callback<MapInfoResponse>() {
                    @Override
                    public void onResponse(Call<MapInfoResponse> call, final Response<MapInfoResponse> response) {
                        // The response is handled by posting onto the item view's message queue. A
                        // map centre is then fetched, because initializeMap needs one together
                        // with the response body.
                        viewHolder.itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.getMapCenter(viewHolder.itemView.getContext(), new Utils.OnLastLocation() {
                                    @Override
                                    public void onLocationFetch(MapConfiguration.MapCenter mapCenter) {
                                        // Both conditions must hold: an HTTP success and a true
                                        // result from initializeMap. Short-circuit evaluation
                                        // means response.body() is read only after isSuccessful
                                        // passes.
                                        if(response.isSuccessful() && viewHolder.mapView.initializeMap(response.body().getGetMapInfoResult(),mapCenter)){
                                            Log.d("PointAltitute", "success");

                                            // The icon is shown again, as onBindView sets it,
                                            // only when geometry updates are allowed.
                                            viewHolder.editIcon.setVisibility(geometryAttribute.isGeometryUpdateAllowed ? View.VISIBLE : View.GONE);
                                            List<Layer> layers = LayerHelper.getDefaultEditLayers();

                                            // With no default edit layers, the map falls back to
                                            // its default layer with server overlays turned off.
                                            // Otherwise visibility comes from the saved list.
                                            if(layers.isEmpty()){
                                                gismoMapViewHelper.setDefaultLayer();
                                                gismoMapViewHelper.disableServerOverlays();
                                            } else {
                                                setMapLayers(layers, viewHolder);
                                            }
                                            Log.d("PointAltitute", "altitute api " + (geometryAttribute.getRuteGeoPoints().isEmpty() ? "no points" : geometryAttribute.getRuteGeoPoints().get(0).altitude));
                                            // This overload with two false flags differs from the
                                            // one-argument call used for an already initialized
                                            // map in onBindView.
                                            gismoMapViewHelper.drawPointsOnMap(geometryAttribute.getRuteGeoPoints(), false, false);
                                            viewHolder.mapView.zoomToExtent();
                                        }else{
                                            // INVISIBLE, unlike GONE, keeps the icon's space in
                                            // the header while hiding it after a failed load.
                                            viewHolder.editIcon.setVisibility(View.INVISIBLE);
                                            Log.d("PointAltitute", "fail");

                                            CrashlyticsUtils.logE(new Exception("Map could not be loaded in GeometryEditAttributeView"));
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<MapInfoResponse> call, Throwable t) {
                        CrashlyticsUtils.logE(t);
                    }
                });

    }

    /**
     * Visibility is matched by name. For each base or overlay layer, the first default layer with
     * an equal name sets its flag, and TextUtils.equals treats two nulls as equal. Every layer is
     * then pushed to the map, matched or not, and unmatched ones keep their own flag. Example: map
     * layer "Roads" is visible and default "Roads" is hidden, so Roads ends up hidden on the map.
     */
    private void setMapLayers(List<Layer> layers, ViewHolder viewHolder){
        List<Layer> allLayers = Lists.newArrayList(Iterables.concat(viewHolder.mapView.getBaseLayers(),viewHolder.mapView.getOverLayers()));
        for(Layer layer : allLayers){
            for(Layer defaultLayer : layers){
                if(TextUtils.equals(defaultLayer.getName(), layer.getName())){
                    layer.setVisible(defaultLayer.isVisible());
                    break;
                }
            }
            viewHolder.mapView.setLayerVisible(layer,layer.isVisible());
        }
    }
    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();

        // The null check and the reset make a second call a no-op, and leave nothing to release
        // when no map was ever bound.
        if(mapView!=null){
            mapView.clearMap();
            mapView.clearLayers();
            mapView.clean();
            mapView = null;
        }
    }


    @Override
    AttributeType getAttributeType() {
        return AttributeType.GEOMETRY_EDIT;
    }

    @Override
    protected boolean isViewHolderInstanceCorrect(FeatureViewHolder holder) {
        return holder instanceof ViewHolder;
    }
}
