/*
 * Request body whose two JSON fields both have constant initial values and no setters, so every
 * default-constructed instance sends the same app name and OS.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLatestAppVersionRequest {

    @Expose @SerializedName("app_name") private String appName = "dk.geonote.drikkevand";
    @Expose @SerializedName("os") private String os = "android";

}
