/*
 * Builds a Gson that honours @Since and @Until version annotations up to version 1.0.
 */
package dk.evbefen.openlayers3.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
    private static final double GSON_VERSION = 1.0;

    public static Gson createDefaultGson() {
        return new GsonBuilder().setVersion(GSON_VERSION).create();
    }
}
