package dk.le34.gismo3.network.retrofit.services;

import dk.evbefen.openlayers3.network.model.GetMapInfoRequestModel;
import dk.evbefen.openlayers3.network.model.MapInfoResponse;
import dk.le34.gismo3.data.retrofit.GeoServerResponse;
import dk.le34.gismo3.data.retrofit.GetFeatureModel;
import dk.le34.gismo3.network.model.GetMapLayerListRequest;
import dk.le34.gismo3.network.model.GetMapLayerListResult;
import dk.le34.gismo3.network.model.PointUploadRequest;
import dk.le34.gismo3.network.model.ResponseObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface for the mobile map service. The three query calls use the query service path
 * and the upload uses the separate upload service path, all as POST with a JSON body. Each method
 * returns a Call, which sends nothing until it is executed or enqueued.
 */
public interface GIS34MobileService {

    @POST("GIS34Gismo3Service.svc/json/GetMapInfo")
    Call<MapInfoResponse> getMapInfo(@Body GetMapInfoRequestModel request);

    /**
     * The reply is the wrapper type, so the layer list itself is in its result field.
     */
    @POST("GIS34Gismo3Service.svc/json/GetMapLayerList")
    Call<GetMapLayerListResult.GetMapLayerListResultWrapper> getMapLayerList(@Body GetMapLayerListRequest request);

    @POST("GIS34Gismo3Service.svc/json/GetFeature")
    Call<GeoServerResponse.GetFeatureResponse> getFeatures(@Body GetFeatureModel request);

    /**
     * The upload reply carries only a status code and a message, which are read through the
     * ResponseObject getters.
     */
    @POST("GIS34Gismo3UploadService.svc/json/UploadData")
    Call<ResponseObject> uploadDataWFS(@Body PointUploadRequest request);
}
