/*
 * Generic status reply to the upload call. Gson fills the private fields from StatusKode and
 * StatusTekst, and the empty constructor leaves them at 0 and null until then.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseObject {

    @Expose @SerializedName("StatusTekst") private String message;
    @Expose @SerializedName("StatusKode") private int statusCode;

    public ResponseObject() {}

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
