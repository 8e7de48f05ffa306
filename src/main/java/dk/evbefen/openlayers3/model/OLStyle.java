/*
 * Holds one image source URL for a style, immutable once built.
 */
package dk.evbefen.openlayers3.model;

public class OLStyle {
    public final String imgSrcUrl;

    public OLStyle(String imgSrcUrl) {
        this.imgSrcUrl = imgSrcUrl;
    }
}
