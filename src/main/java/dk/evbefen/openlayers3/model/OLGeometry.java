/*
 * Base for geometries; each subclass renders itself as a WKT string.
 */
package dk.evbefen.openlayers3.model;

public abstract class OLGeometry {

    public abstract String toWKT();
}
