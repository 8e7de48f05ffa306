/*
 * Gson model of the app-version reply, where the server nests the result object under the key
 * GetLatestAppVersionResult. The static nested wrapper mirrors that outer layer, and callers read
 * its result field to reach the status code, status text and version number.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLatestAppVersionResult {

    @Expose @SerializedName("StatusCode") public final int statusCode;
    @Expose @SerializedName("StatusText") public final String statusText;
    @Expose @SerializedName("Version") public final int version;

    public GetLatestAppVersionResult(int statusCode, String statusText, int version) {
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.version = version;
    }

    /**
     * Declared static, so it can be created without an enclosing GetLatestAppVersionResult
     * instance.
     */
    public static class GetLatestAppVersionResultWrapper {
        @Expose @SerializedName("GetLatestAppVersionResult") public final GetLatestAppVersionResult result;

        public GetLatestAppVersionResultWrapper(GetLatestAppVersionResult result) {
            this.result = result;
        }
    }
}
