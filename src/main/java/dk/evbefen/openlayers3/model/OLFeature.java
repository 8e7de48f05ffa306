/*
 * Pairs a feature's GeoJSON string with a styles map string, both immutable.
 */
package dk.evbefen.openlayers3.model;

public class OLFeature {
    public final String geoJSON;
    public final String stylesMap;

    public OLFeature(String geoJSON, String stylesMap) {
        this.geoJSON = geoJSON;
        this.stylesMap = stylesMap;
    }
}
