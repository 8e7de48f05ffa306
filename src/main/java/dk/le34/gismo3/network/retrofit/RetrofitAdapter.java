/*
 * Builds Retrofit service proxies for two base URLs, sharing one OkHttp client and a Gson
 * converter. The mobile service is created lazily on the first getMobileService call. The customer
 * service exists only after setupCustomerService has run, so getCustomerService returns null
 * before that. Each setup call builds a new Retrofit instance and replaces the previous proxy.
 */
package dk.le34.gismo3.network.retrofit;

import dk.le34.gismo3.network.retrofit.services.CustomerService;
import dk.le34.gismo3.network.retrofit.services.GIS34MobileService;
import dk.le34.gismo3.utilities.GsonHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAdapter {

    /**
     * Both base URLs end with a slash, which Retrofit requires of a base URL. The relative paths
     * in the service interfaces are resolved against them.
     */
    private static final String GIS34_MOBILE_CUSTOMER_SERVICE = "https://mobapp.mapservice.example/customeruserserviceV2/customeruserservice.svc/";
    private static final String GIS34_MOBILE_UPLOAD_SERVICE = "https://mobapp.mapservice.example/GIS34MobileServiceV2/";

    private CustomerService customerService;
    private GIS34MobileService mobileService;

    public void setup() {
        mobileService = installRetrofit(GIS34_MOBILE_UPLOAD_SERVICE).create(GIS34MobileService.class);
    }

    public void setupCustomerService() {
        customerService = installRetrofit(GIS34_MOBILE_CUSTOMER_SERVICE).create(CustomerService.class);
    }

    public GIS34MobileService getMobileService() {
        if (mobileService == null) setup();
        return mobileService;
    }

    public CustomerService getCustomerService() {
        return customerService;
    }

    /**
     * Each Retrofit built here gets its client from OKHttpDependency.provideOKHttp, which returns
     * the same cached client after the first call.
     */
    private Retrofit installRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.createDefaultGson()))
                .client(OKHttpDependency.provideOKHttp())
                .build();
    }
}
