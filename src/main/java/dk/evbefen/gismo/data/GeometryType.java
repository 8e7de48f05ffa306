package dk.evbefen.gismo.data;

/**
 * Geometry kinds a map can be asked for; the names match the type strings of the registrations.
 */
public enum GeometryType {
    ANY,
    POINT,
    LINE,
    POLYGON
}
