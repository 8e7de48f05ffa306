package dk.le34.gismo3.network.retrofit.services;

import dk.le34.gismo3.network.model.GetLatestAppVersionRequest;
import dk.le34.gismo3.network.model.GetLatestAppVersionResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit interface with one POST call. It sends the fixed app-version request body and receives
 * the wrapped result, resolved against the customer service base URL.
 */
public interface CustomerService {

    @POST("json/GetLatestAppVersion")
    Call<GetLatestAppVersionResult.GetLatestAppVersionResultWrapper> getLatestVersion(@Body GetLatestAppVersionRequest request);
}
