package dk.le34.gismo3.network.retrofit;

import dk.le34.gismo3.network.WebAccess;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OKHttpDependency {

    /**
     * Public and mutable; whatever is assigned here is returned by provideOKHttp instead of a new
     * client.
     */
    public static OkHttpClient client;

    /**
     * Builds the client once and reuses it afterwards; both read and connect time out after 60
     * seconds.
     */
    public static OkHttpClient provideOKHttp(){

        if (client != null) {
            return client;
        }

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE); // Change Level to display logging

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(WebAccess.CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(WebAccess.CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(interceptor);

        // With -Dgismo.server=http://127.0.0.1:8080 every call goes to that server instead (scheme,
        // host and port replaced; path and query kept). It is read for each call.
        builder.addInterceptor(chain -> {
            HttpUrl server = HttpUrl.parse(System.getProperty("gismo.server", ""));
            if (server == null) {
                return chain.proceed(chain.request());
            }
            return chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                    .build());
        });
        return client = builder.build();
    }
}
