/*
 * Gson-mapped reply from a GeoServer call: the JSON keys StatusKode, GEOServerResponse and
 * StatusTekst fill the three private fields, which the getters only read.
 */
package dk.le34.gismo3.data.retrofit;

import com.google.gson.annotations.SerializedName;

public class GeoServerResponse {
    @SerializedName("StatusKode")
    private int statusCode;

    @SerializedName("GEOServerResponse")
    private String geoResponse;

    @SerializedName("StatusTekst")
    private String statusTekst;

    public String getGeoResponse() {
        return geoResponse;
    }

    public String getStatusTekst() {
        return statusTekst;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Wrapper for replies that nest the status object under GetFeatureResult; getResponse()
     * returns null when that key is missing from the JSON.
     */
    public static class GetFeatureResponse {
        @SerializedName("GetFeatureResult")
        private GeoServerResponse response;

        public GeoServerResponse getResponse() {
            return response;
        }
    }
}
