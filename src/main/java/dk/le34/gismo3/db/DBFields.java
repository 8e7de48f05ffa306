/*
 * Holds column names shared by schema creation and upgrade code.
 */
package dk.le34.gismo3.db;

public final class DBFields {
    public static final String GEOMETRY_DELETE_ALLOWED = "geometry_delete_allowed";
}
