package dk.evbefen.openlayers3.utils;

public class OLUrlHelper {

    /**
     * @return the default URL for the OL service
     */
    public static String getDefaultURL() {
        // Every part except the file ends in "/", so plain concatenation gives
        // host/service/version/index.html.
        String host = "https://mobapp.mapvendor.example/";
        String service = "Gis34MobileMap/";
        String versionPath = "ol3v8_4/";
        String indexFile = "index.html";
        return host + service + versionPath + indexFile;
    }
}
