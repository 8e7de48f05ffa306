/*
 * Creates and migrates the local SQLite database le34.db. onCreate builds every table at the
 * current schema in one pass, and onUpgrade brings an older file up step by step, each step keyed
 * to the old version number. The geo_point table and its buffer copy share one column list through
 * createGeoPointTable. Because that helper always writes the full current column set, a table it
 * creates already holds columns that later upgrade steps also try to add. The version-9 and
 * version-10 steps handle this overlap, one with a version guard and one with a swallowed
 * exception.
 */
package dk.le34.gismo3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GismoDBHelper extends SQLiteOpenHelper {

    // Database name and version
    public static final String DB_NAME = "le34.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files; add a matching
     * step there and the same column to onCreate or createGeoPointTable.
     */
    private static final int DB_VERSION = 11;
    // Table names in le34.db
    public static final String GEO_POINT_TABLE_NAME = "geo_point";
    public static final String ATTRIBUTE_VALUE_TABLE_NAME = "attribute_value";
    public static final String GEO_POINT_TABLE_NAME_BUFFER = "geo_point_buffer";

    public GismoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses "if not exists" throughout, so running onCreate again on an existing file leaves
        // tables and data unchanged.
        db.execSQL("create table if not exists uploads (metadata_id int not null, finished int not null, redraw int not null);");

        // Both point tables get the identical full schema, including every column the upgrade
        // steps add later.
        createGeoPointTable("geo_point", db); // main geo point table
        createGeoPointTable(GEO_POINT_TABLE_NAME_BUFFER, db); // buffer geo point table

        db.execSQL("create table if not exists attribute_value (av_id integer primary key , attribute_id int not null, groupid varchar(36) not null, attr_value text not null, created_on_device char(19) not null, upload int not null, meta_data_id int not null, attr_mime_type varchar(100) not null, data_dictionary_id int not null, wfst_action varchar(20) not null, wfst_feature_id varchar(50) not null, token varchar(50) not null);");
        db.execSQL("create table if not exists feature_add_on (feature_id int not null, tracing int not null, data_dictionary_id int not null, email varchar(50) not null);");
        db.execSQL("create table if not exists theme (feature_id int not null, attribute_id int not null, attribute_value varchar(60) not null, color_icon varchar(255) not null, data_dictionary_id int not null, email varchar(50) not null);");
        db.execSQL("create table if not exists app_config (AllowCache int not null, Changed varchar(20) not null, Created varchar(20) not null, Id int not null, Logging varchar(30) not null, MaxCacheZoomLevel int not null, MinCacheZoomLevel int not null, Name varchar(50) not null, Precision int not null, Version int not null, email varchar(50) not null, DefaultZoomLevel int not null);");
        db.execSQL("create table if not exists pointinfo_layers (layer_name varchar(100) not null, layer_wrapper_id int not null, layer_reference_id int not null, wfs_feature_name varchar(100) not null, data_dictionary_id int not null, email varchar(50) not null);");
        db.execSQL("create table if not exists pointinfo_attributes (layer_reference_id int not null, attr_id int not null, attr_name varchar(100) not null, attr_use_as_header int not null, attr_display_only_as_header int not null, attr_caption varchar(50) not null, attr_value varchar(50) not null, attr_type varchar(10) not null, data_dictionary_id int not null, email varchar(50) not null);");
        db.execSQL("create table if not exists data_dictionary (Description varchar(100) not null, FullName varchar(50) not null, FullName_Mapped varchar(50) not null, ID int not null, email varchar(50) not null);");
        // The delete-allowed column defaults to 1, matching the value the version-3 upgrade gives
        // existing rows.
        db.execSQL("create table if not exists feature (id int not null, data_dictionary_id int not null, name varchar(100) not null, name_mapped varchar(100) not null, type varchar(50) not null, wfst_feature int not null, geometry_creation_allowed int not null, geometry_update_allowed int not null, email varchar(50) not null, " + DBFields.GEOMETRY_DELETE_ALLOWED + " int DEFAULT 1);");
        db.execSQL("create table if not exists attribute (id int not null, feature_id int not null, alias varchar(60) not null, conditional_attribute varchar(60) not null, conditional_operator varchar(60) not null, conditional_value varchar(60) not null, label varchar(60) not null, name varchar(100) not null, name_mapped varchar(100) not null, oncreation varchar(60) not null, onupdate varchar(60) not null, attribute_type varchar(60) not null, email varchar(50) not null);");
        db.execSQL("create table if not exists file_attribute (id int not null, mime_type varchar(60) not null, length int not null, email varchar(50) not null);");
        db.execSQL("create table if not exists text_attribute (id int not null, default_value varchar(60) not null, length int not null, email varchar(50) not null);");
        db.execSQL("create table if not exists numeric_attribute(id int not null, decimal_percision int not null, min_value double not null, max_value double not null, default_value double not null, email varchar(50) not null);");
        db.execSQL("create table if not exists menu_attribute_item(id int not null, name varchar(60) not null, default_value int not null, email varchar(50) not null, display_name TEXT DEFAULT '');");
        db.execSQL("create table if not exists checkbox_attribute (id int not null, checked varchar(5) not null, text varchar(60) not null, email varchar(50) not null);");
        db.execSQL("create table if not exists label_attribute (id int not null, text varchar(60) not null, email varchar(50) not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: every block whose threshold exceeds oldVersion runs in order, so
        // upgrading from 7 applies the version-8, 9 and 10 steps.
        if (oldVersion == newVersion) return;
        // No block needs to run for version 0 files beyond this one; each step only adds columns
        // with defaults, so existing rows keep working.
        if (oldVersion < 1) {
            db.execSQL("ALTER TABLE " + "menu_attribute_item" + " ADD COLUMN " + "display_name" + " TEXT DEFAULT ''");
        }
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + "geo_point" + " ADD COLUMN " + "is_from_tracking" + " integer DEFAULT 0");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + "feature" + " ADD COLUMN " + DBFields.GEOMETRY_DELETE_ALLOWED + " integer DEFAULT 1");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + "geo_point" + " ADD COLUMN " + "is_counted" + " integer DEFAULT 1");
        }
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE " + "geo_point" + " ADD COLUMN " + "is_history" + " integer DEFAULT 0");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE " + "geo_point" + " ADD COLUMN " + "inner_boundary_groupid" + " TEXT DEFAULT ''");
        }
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + "geo_point" + " ADD COLUMN " + "polygon_member_id" + " TEXT DEFAULT ''");
        }
        // Files from before version 8 have no buffer table; it is created here with the complete
        // current column list.
        if (oldVersion < 8) {
            createGeoPointTable(GEO_POINT_TABLE_NAME_BUFFER, db); // buffer geo point table
        }
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE " + "geo_point" + " ADD COLUMN " + "geometry_type" + " TEXT DEFAULT ''");
            // Only a buffer table that already existed before this upgrade needs geometry_type;
            // one just created by the version-8 step already has it, and adding it again would
            // fail.
            if (oldVersion >= 8) {
                db.execSQL("ALTER TABLE " + GEO_POINT_TABLE_NAME_BUFFER + " ADD COLUMN " + "geometry_type" + " TEXT DEFAULT ''");
            }
        }
        // For a file at version 7, geo_point receives all four columns here, while the buffer
        // table created moments earlier already has altitude, so its first ALTER throws and the
        // exception is discarded inside addNewParams.
        if (oldVersion < 10) {
            addNewParams(db, GEO_POINT_TABLE_NAME);
            addNewParams(db, GEO_POINT_TABLE_NAME_BUFFER);
        }
        // Only a file exactly at version 10 takes this path: the buffer table is dropped with all
        // its rows and recreated empty from the current schema.
        if (oldVersion == 10 && newVersion >= 11) {
            db.execSQL("DROP TABLE " + GEO_POINT_TABLE_NAME_BUFFER);
            createGeoPointTable(GEO_POINT_TABLE_NAME_BUFFER, db); // buffer geo point table
        }
    }

    /**
     * Adds altitude, altitude_accuracy, direction and speed with default 0.0; any exception is
     * ignored, and a failure on one statement skips the remaining ones for that table.
     */
    private void addNewParams(SQLiteDatabase db, String tableName) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "altitude" + " double DEFAULT 0.0");
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "altitude_accuracy" + " double DEFAULT 0.0");
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "direction" + " double DEFAULT 0.0");
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + "speed" + " double DEFAULT 0.0");
        } catch (Exception ignore) {
        }
    }

    /**
     * Single source of the point table schema, used both for new files and for the buffer table
     * during upgrades; the "if not exists" clause makes it a no-op when the table is already
     * present.
     */
    private void createGeoPointTable(String tableName, SQLiteDatabase db) {
        db.execSQL(
                "create table if not exists "
                        + tableName
                        + " "
                        + "( p_id integer primary key, feature_id int not null, latitude double not null, longitude double not null, accuracy double not null, created_on_device char(19) not null, groupid varchar(36) not null, upload int not null, order_in_group int not null, tema varchar(255) not null, meta_data_id int not null, data_dictionary_id int not null, wfst_action varchar(20) not null, wfst_feature_id varchar(50) not null, token varchar(50) not null, "
                        + "is_from_tracking" + " int DEFAULT 0, "
                        + "is_counted" + " integer DEFAULT 1, "
                        + "is_history" + " integer DEFAULT 0, "
                        + "inner_boundary_groupid" + " TEXT DEFAULT '', "
                        + "polygon_member_id" + " TEXT DEFAULT '', "
                        + "geometry_type" + " TEXT DEFAULT '', "
                        + "altitude" + " double not null, "
                        + "altitude_accuracy" + " not null, "
                        + "direction" + " double not null, "
                        + "speed" + " double not null"
                        + ");"

        );
    }
}
