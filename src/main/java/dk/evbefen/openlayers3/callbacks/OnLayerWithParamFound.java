/*
 * Callback handed a URL and a parameter name as two strings.
 */
package dk.evbefen.openlayers3.callbacks;

public interface OnLayerWithParamFound {
    void onLayerWithParamFound(String url,String paramName);
}
