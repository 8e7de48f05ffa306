/*
 * Stores and reads the app's local SQLite data through GismoDBHelper: captured geo points and
 * attribute values waiting for upload, an uploads table that tracks sent batches, and per-login
 * configuration trees of features, typed attributes, themes, add-ons and point info layers. Each
 * method fetches a database from the helper, runs its statements and closes it before returning,
 * and most public ones hold GlobalState.LockDB meanwhile. Rows move by column values: new rows get
 * upload=0 and meta_data_id=0, markForUpload stamps a meta_data_id, the ReadyForUpload readers
 * load them, updateWithUpload sets upload=1, and history or delete methods retire them.
 */
package dk.le34.gismo3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.CheckboxAttribute;
import dk.le34.gismo3.data.DataDictionary;
import dk.le34.gismo3.data.DateAttribute;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.FeatureAddOn;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.FileAttribute;
import dk.le34.gismo3.data.ImageAngleAttribute;
import dk.le34.gismo3.data.LabelAttribute;
import dk.le34.gismo3.data.MenuAttribute;
import dk.le34.gismo3.data.MenuItem;
import dk.le34.gismo3.data.NumericAttribute;
import dk.le34.gismo3.data.PointInfoAttribute;
import dk.le34.gismo3.data.PointInfoLayer;
import dk.le34.gismo3.data.RedrawInfo;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.data.TextAttribute;
import dk.le34.gismo3.data.TimeAttribute;
import dk.le34.gismo3.data.UploadInfo;
import dk.le34.gismo3.db.GismoDBHelper;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.ExternalStorageHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("WeakerAccess")
public class DataAccess {

    /**
     * Column list shared by the geo point readers; callers append their own " from ... where ..."
     * clause. The order here fixes the indexes that getRuteGeoPointsFromCursor reads, from
     * feature_id at 0 to speed at 17, so adding, removing or moving a column means changing both
     * places together.
     */
    private static final String GEO_POINT_SQL =
            "select feature_id, latitude, longitude, groupid, created_on_device, tema, wfst_action, wfst_feature_id, token, " +
                    "inner_boundary_groupid, polygon_member_id, geometry_type, upload, is_from_tracking, altitude, altitude_accuracy, direction, speed";
    /**
     * Subfolder of the external cache directory that both zipFiles and dumpTable write into.
     */
    public static final String DUMP_DIR_NAME = "dump";
    /**
     * Format string with one %s, filled with the cache path when that path comes back empty.
     */
    public static final String CACHE_DIR_DOES_NOT_EXISTS_ERROR_MESSAGE = "Path %s does not exists";

    /**
     * Created once in the constructor; every method gets its SQLiteDatabase from this helper
     * through getWritableDB or getRedableDB rather than keeping a database open between calls.
     */
    private GismoDBHelper dbHelper;

    public DataAccess(Context context) {
        // The helper is built while holding the same lock that guards the database reads and
        // writes below.
        synchronized (GlobalState.LockDB) {
            initDB(context);
        }
    }

    private void initDB(Context context) {
        dbHelper = new GismoDBHelper(context);
    }

    /**
     * Returns true when a pending change exists for the given WFS-T feature id, dictionary and
     * token. Geo points count whenever they are not history, whatever their upload state;
     * attribute values count only while upload is still 0. The second query runs only when the
     * first finds nothing, so one matching geo point is enough.
     */
    public boolean changeExsits(String wfstFeatureId, int dataDictionaryId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            // The dictionary id is an int and is written straight into the SQL; the string values
            // go in as bound arguments.
            String query = "select p_id from geo_point where wfst_feature_id = ? and is_history=0 " +
                    "and data_dictionary_id=" + dataDictionaryId + " and token=?";
            Cursor cursor = db.rawQuery(query, new String[]{wfstFeatureId, token});
            boolean hasRows = cursor.moveToFirst();
            cursor.close();
            if (!hasRows) {
                //try with attribute values
                query = "select av_id from attribute_value where " +
                        "wfst_feature_id = ? and data_dictionary_id=" + dataDictionaryId + " " +
                        "and token=? and upload=0";
                cursor = db.rawQuery(query, new String[]{wfstFeatureId, token});
                hasRows = cursor.moveToFirst();
                cursor.close();
            }
            db.close();
            return hasRows;
        }
    }

    /**
     * Sets the tema column on every geo_point row of the group, across all dictionaries and tokens
     * and whatever their upload or history state.
     */
    public void updateTema(String groupID, String tema) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues values = new ContentValues();
            values.put("tema", tema);
            db.update("geo_point", values, "groupid=?", new String[]{groupID});
            db.close();
        }
    }

    /**
     * Copies every field of the point into geo_point_buffer rather than geo_point. The trailing
     * null timestamp makes addGeoPoint stamp the current time, so any Timestamp already on the
     * point is not stored.
     */
    public int addGeoPointToBuffer(int dataDictionaryId, RuteGeoPoint point) {
        return addGeoPoint("geo_point_buffer", point.Latitude, point.Longitude, point.Accuracy,
                point.FeatureId, point.GroupId, point.Order, point.Tema, dataDictionaryId,
                point.WFSTAction, point.WFSTFeatureId, point.Token, point.isFromTracking(),
                point.getInnerBoundaryID(), point.getPolygonMemberID(), point.Type,
                point.altitude, point.altitudeAccuracy, point.direction, point.speed, null);
    }

    /**
     * Reads the whole buffer table in order_in_group order, with no filter on dictionary, token or
     * group; each point also gets its non-uploaded attribute values attached by
     * getRuteGeoPointsFromCursor.
     */
    public List<RuteGeoPoint> getGeoPointsInBuffer() {
        SQLiteDatabase db = getRedableDB();
        String query = GEO_POINT_SQL + " from geo_point_buffer order by order_in_group";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<RuteGeoPoint> geopoints = getRuteGeoPointsFromCursor(cursor);
        db.close();
        return geopoints;
    }

    /**
     * uploaded selects upload = 1, otherwise upload = 0; the is_from_tracking column is not
     * filtered. The group whose id equals excludedGroupId is left out.
     */
    public List<RuteGeoPoint> getHistoryGeoPoints(int dataDictionaryId, boolean uploaded, String excludedGroupId) {
        SQLiteDatabase db = getRedableDB();
        // For example, uploaded=true and dataDictionaryId=5 give "where upload=1 and groupid!=?
        // and data_dictionary_id=5 and is_history=0", with excludedGroupId bound to the
        // placeholder.
        String query = GEO_POINT_SQL +
                " from geo_point " +
                "where upload=" + (uploaded ? "1" : "0") + " and groupid!=? " +
                "and data_dictionary_id=" + dataDictionaryId + " and is_history=0 order by order_in_group";
        Cursor cursor = db.rawQuery(query, new String[]{excludedGroupId});
        ArrayList<RuteGeoPoint> geopoints = getRuteGeoPointsFromCursor(cursor);
        db.close();
        return geopoints;
    }

    /**
     * Returns every non-history point of one group in one dictionary, in drawing order, regardless
     * of upload state or token.
     */
    public List<RuteGeoPoint> getGeoPointByGroupID(int dataDictionaryId, String groupID) {
        SQLiteDatabase db = getRedableDB();
        String query = GEO_POINT_SQL + " from geo_point where groupid=? and data_dictionary_id=" + dataDictionaryId + " and is_history=0 order by order_in_group";
        Cursor cursor = db.rawQuery(query, new String[]{groupID});
        ArrayList<RuteGeoPoint> geopoints = getRuteGeoPointsFromCursor(cursor);
        db.close();
        return geopoints;
    }

    /**
     * Empties geo_point_buffer completely; geo_point itself is not touched.
     */
    public void clearGeoPointBuffer() {
        SQLiteDatabase db = getWritableDB();
        db.execSQL("delete from geo_point_buffer");
        db.close();
    }

    /**
     * Public entry for writing a live point to geo_point; it passes a null timestamp, so
     * created_on_device gets the current time.
     */
    public int addGeoPoint(double latitude, double longitude, double accuracy, int featureId, String groupId, int order,
                           String tema, int dataDictionaryId, String wfstAction, String wfstFeatureId, String token,
                           boolean isFromTracking, String innerBoundaryID, String polygonMemberID, String type,
                           double altitude, double altitudeAccuracy, double direction, double speed) {
        synchronized (GlobalState.LockDB) {
            return addGeoPoint("geo_point", latitude, longitude, accuracy, featureId, groupId, order,
                    tema, dataDictionaryId, wfstAction, wfstFeatureId, token, isFromTracking, innerBoundaryID,
                    polygonMemberID, type, altitude, altitudeAccuracy, direction, speed, null);
        }
    }

    /**
     * Shared insert for geo_point and geo_point_buffer, chosen by tableName. Every new row starts
     * with upload 0 and meta_data_id 0, which is exactly what getDataDictionariesToUpload and
     * markForUpload look for, so a freshly added point joins the next upload round. Returns the
     * new row id from SQLiteDatabase.insert, which is -1 when the insert fails, cast to int.
     */
    private int addGeoPoint(String tableName, double latitude, double longitude, double accuracy, int featureId,
                            String groupId, int order, String tema, int dataDictionaryId, String wfstAction,
                            String wfstFeatureId, String token, boolean isFromTracking, String innerBoundaryID,
                            String polygonMemberID, String type, double altitude, double altitudeAccuracy,
                            double direction, double speed, String timestamp) {
        Log.d("PointAltitute", "Save to db " + altitude);
        SQLiteDatabase db = getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("feature_id", featureId);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("accuracy", accuracy);
        cv.put("token", token);
        // A caller-supplied timestamp string is stored as given; null means now, taken from
        // Utils.getCurrentTime.
        cv.put("created_on_device", (timestamp == null) ? Utils.getCurrentTime() : timestamp);
        cv.put("groupid", groupId);
        cv.put("upload", 0);
        cv.put("order_in_group", order);
        cv.put("tema", tema);
        cv.put("meta_data_id", 0);
        cv.put("data_dictionary_id", dataDictionaryId);
        cv.put("wfst_action", wfstAction);
        cv.put("wfst_feature_id", wfstFeatureId);
        // Booleans are stored as 1 or 0; getRuteGeoPointsFromCursor turns them back with a test
        // for 1.
        cv.put("is_from_tracking", isFromTracking ? 1 : 0);
        // Null boundary, member and type values become empty strings so readers get "" rather than
        // null back from these columns.
        cv.put("inner_boundary_groupid", (innerBoundaryID == null) ? "" : innerBoundaryID);
        cv.put("polygon_member_id", (polygonMemberID == null) ? "" : polygonMemberID);
        cv.put("geometry_type", (type != null) ? type : "");
        cv.put("altitude", altitude);
        cv.put("altitude_accuracy", altitudeAccuracy);
        cv.put("direction", direction);
        cv.put("speed", speed);
        int returnID = (int) db.insert(tableName, null, cv);
        db.close();
        return returnID;
    }

    /**
     * Stores -1 for altitude accuracy, direction and speed, and marks the point as not tracked. The
     * timestamp becomes created_on_device; null stores the current time.
     */
    public int addGeoPointWithTimestamp(double latitude, double longitude, double accuracy, double altitude, int featureId,
                                        String groupId, int order, String tema, int dataDictionaryId, String wfstAction,
                                        String wfstFeatureId, String timestamp, String token, String innerBoundaryID,
                                        String polygonMemberID, String type) {
        synchronized (GlobalState.LockDB) {
            // The -1 values are passed for altitude accuracy, direction and speed, and false for
            // is_from_tracking, as the javadoc above describes.
            return addGeoPoint("geo_point", latitude, longitude, accuracy, featureId,
                    groupId, order, tema, dataDictionaryId, wfstAction, wfstFeatureId, token,
                    false, innerBoundaryID, polygonMemberID, type, altitude, -1, -1, -1, timestamp);
        }
    }

    //Update the existing attribute value for this attribute, or insert a new one
    public void addOrUpdateAttributeValue(int attId, String groupId, String attrValue, String mimeType,
                                          int dataDictionaryId, String token, String wfstAction, String wfstFeatureId) {
        // Rows are matched on attribute_id, groupid, data_dictionary_id and token together, so the
        // same attribute in another group or under another token gets its own row.
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            Cursor cursor = db.query("attribute_value", new String[]{"attribute_id"},
                    "attribute_id=" + attId + " and groupid=? " +
                            "and data_dictionary_id=" + dataDictionaryId + " and " +
                            "token = ?",
                    new String[]{groupId, token}, null, null, null);
            boolean hasAttributValue = cursor.moveToFirst();
            cursor.close();
            ContentValues cv = new ContentValues();
            // On a match only the value and mime type change; upload, meta_data_id,
            // created_on_device and the WFS-T fields keep their stored values. For instance, a row
            // already stamped with meta_data_id 9 keeps 9 after the update.
            if (hasAttributValue) {
                cv.put("attr_value", attrValue);
                cv.put("attr_mime_type", mimeType);
                int i = db.update("attribute_value", cv, "attribute_id=" + attId + " " +
                                "and groupid=? " +
                                "and data_dictionary_id=" + dataDictionaryId + " " +
                                "and token = ?",
                        new String[]{groupId, token});
                Utils.log("UPDATE ATTRIBUTE VALUE " + i + " ATTR_ID " + attId + " GROUP " + groupId + " ATTR_VALUE = " + attrValue + " TOKEN " + token);
            } else {
                cv.put("attribute_id", attId);
                cv.put("groupid", groupId);
                cv.put("attr_value", attrValue);
                cv.put("created_on_device", Utils.getCurrentTime());
                cv.put("upload", 0);
                cv.put("meta_data_id", 0);
                cv.put("attr_mime_type", mimeType);
                cv.put("data_dictionary_id", dataDictionaryId);
                cv.put("token", token);
                cv.put("wfst_action", wfstAction);
                cv.put("wfst_feature_id", wfstFeatureId);
                int id = (int) db.insert("attribute_value", null, cv);
                Utils.log("ADDED NEW ATTRIBUTE VALUE " + id + " ATTR_ID " + attId + " GROUP " + groupId + " ATTR_VALUE = " + attrValue + " MIME " + mimeType + " TOKEN " + token + " CONFIG " + dataDictionaryId + " " + wfstAction + " " + wfstFeatureId);
            }
            db.close();
        }
    }

    /**
     * Packs the given files into one zip in the dump folder of the external cache and returns the
     * zip's absolute path. Any earlier file of the same name is deleted first, so the result holds
     * only this call's entries.
     */
    public String zipFiles(String zipFileName, List<String> filePaths) throws Exception {
        String externalCacheStorageAbsolutePath = getExternalCacheStorageAbsolutePath();
        // An empty cache path stops the call with an exception before any file is touched.
        if (TextUtils.isEmpty(externalCacheStorageAbsolutePath)) {
            throw new Exception(String.format(CACHE_DIR_DOES_NOT_EXISTS_ERROR_MESSAGE, externalCacheStorageAbsolutePath));
        }

        File directory = new File(externalCacheStorageAbsolutePath + File.separator + DUMP_DIR_NAME);
        File dumpFile = new File(directory + File.separator + zipFileName);
        if (dumpFile.exists()) {
            dumpFile.delete();
        }
        // Creates the dump folder if needed; mkdirs returns false but does no harm when it already
        // exists.
        dumpFile.getParentFile().mkdirs();
        dumpFile.createNewFile();

        FileOutputStream dest = new FileOutputStream(dumpFile);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                dest));
        try {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                // Each file is read whole into a byte array sized by its length, so memory use
                // grows with the largest input file.
                FileInputStream fi = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                fi.read(data, 0, (int) file.length());
                fi.close();
                // Entries are named by file name only, so folders are flattened; two inputs with
                // the same base name make putNextEntry throw a ZipException for the duplicate
                // entry.
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(data);
                out.closeEntry();
            }
        } finally {
            out.flush();
            out.close();
        }
        return dumpFile.getAbsolutePath();
    }

    /**
     * Writes every row of the named table as a JSON array of objects to dump/<table>.json in the
     * external cache and returns that file's path, or null when anything fails. The table name is
     * joined directly into the SELECT, so it must be a real table name.
     */
    public String dumpTable(String tableName) {
        synchronized (GlobalState.LockDB) {
            String shortFileName = "";

            try {
                String externalCacheStorageAbsolutePath = getExternalCacheStorageAbsolutePath();
                if (TextUtils.isEmpty(externalCacheStorageAbsolutePath)) {
                    throw new Exception(String.format(CACHE_DIR_DOES_NOT_EXISTS_ERROR_MESSAGE, externalCacheStorageAbsolutePath));
                }

                File directory = new File(externalCacheStorageAbsolutePath + File.separator + DUMP_DIR_NAME);
                shortFileName = tableName + ".json";
                File dummpFile = new File(directory + File.separator + shortFileName);
                // An old dump is removed so the new file starts empty; the parent folder is only
                // created when there was no old file, since an existing file implies the folder
                // exists.
                if (dummpFile.exists()) {
                    dummpFile.delete();
                } else {
                    dummpFile.getParentFile().mkdirs();
                }
                dummpFile.createNewFile();

                SQLiteDatabase db = getWritableDB();
                final Cursor cursor = db.rawQuery("select * from " + tableName, null);
                final int COULUMN_COUNT = cursor.getColumnCount();
                boolean hasData = cursor.moveToFirst();
                JsonArray rows = new JsonArray();
                while (hasData) {
                    JsonObject row = new JsonObject();
                    for (int i = 0; i < COULUMN_COUNT; i++) {
                        String columnName = cursor.getColumnName(i);
                        int type = cursor.getType(i);
                        // Each column becomes a JSON member typed by SQLite's storage class of
                        // that cell. FLOAT is read with getFloat, so values are written at float
                        // precision, and INTEGER with getInt.
                        switch (type) {
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.add(columnName, new JsonPrimitive(cursor.getFloat(i)));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.add(columnName, new JsonPrimitive(cursor.getInt(i)));
                                break;
                            // NULL cells give a null string and are left out of the object, so
                            // rows can have different key sets; for example a row whose tema is
                            // NULL simply has no "tema" key.
                            default:
                                String value = cursor.getString(i);
                                if (value != null) {
                                    row.add(columnName, new JsonPrimitive(value));
                                }
                                break;
                        }
                    }
                    rows.add(row);
                    hasData = cursor.moveToNext();
                }

                // The cursor and database are closed before the file is written, so the lock is
                // held during the write but the database is not.
                cursor.close();
                db.close();

                PrintWriter out = new PrintWriter(dummpFile);
                Gson g = new Gson();
                String json = g.toJson(rows);
                out.write(json);
                out.flush();
                out.close();

                return dummpFile.getAbsolutePath();
            } catch (Exception e) {
                Utils.log(e.toString());
                return null;
            }
        }
    }

    /**
     * Returns the position of the point with the highest order_in_group in the group, for the
     * given dictionary and token, or null when the group has no rows. History and upload state are
     * not filtered, and "GPS" is only the provider label of the new Location.
     */
    public Location getLastLocation(int dataDictionaryId, String groupId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            String query = "select latitude, longitude from geo_point " +
                    "where groupid = ? and data_dictionary_id=" + dataDictionaryId + " " +
                    "and token=? " +
                    "order by order_in_group desc";
            Cursor c = db.rawQuery(query, new String[]{groupId, token});
            Location l = null;
            if (c.moveToFirst()) {
                l = new Location("GPS");
                l.setLatitude(c.getDouble(0));
                l.setLongitude(c.getDouble(1));
            }
            c.close();
            db.close();
            return l;
        }
    }

    /**
     * Counts attribute values of one dictionary in the given upload state: true counts rows with
     * upload 1, false those with upload 0.
     */
    public int getNumberOfAttributesInBuffer(boolean upload, int dataDictionaryId) {
        synchronized (GlobalState.LockDB) {
            int numberOfAttributes = 0;
            int upl = 0;
            if (upload) {
                upl = 1;
            }
            SQLiteDatabase db = getRedableDB();
            String query = "select count(av_id) as antal from attribute_value where upload = " + upl + " and " +
                    "data_dictionary_id=" + dataDictionaryId;
            Cursor c = db.rawQuery(query, null);
            // count() always yields one row, so the result is 0 rather than absent when nothing
            // matches.
            if (c.moveToFirst()) {
                numberOfAttributes = c.getInt(0);
            }
            c.close();
            db.close();
            return numberOfAttributes;
        }
    }

    /**
     * Same count as getNumberOfAttributesInBuffer but for geo points, and history rows are left
     * out.
     */
    public int getNumberOfGeoPointsInBuffer(boolean upload, int dataDictionaryId) {
        synchronized (GlobalState.LockDB) {
            int numberOfGeoPoints = 0;
            int upl = 0;
            if (upload) {
                upl = 1;
            }
            SQLiteDatabase db = getRedableDB();
            String query = "select count(p_id) as antal from geo_point where upload = " + upl + " and is_history=0 and " +
                    "data_dictionary_id=" + dataDictionaryId;
            Cursor c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                numberOfGeoPoints = c.getInt(0);
            }
            c.close();
            db.close();
            return numberOfGeoPoints;
        }
    }

    //Returns one point per group and feature that is not uploaded yet (non WFST or WFST create)
    public ArrayList<RuteGeoPoint> getGeoPointsInBufferNoWFST(int dataDictionaryId, String token, Location center) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            // Grouping by group and feature gives one row each, and max(latitude) and
            // max(longitude) are taken separately, so the returned position is the north-east
            // corner of the group's bounding box rather than a stored vertex. For points (55.0,
            // 12.0) and (55.1, 11.9) it is (55.1, 12.0).
            String query = "select feature_id, max(latitude), max(longitude), groupid from geo_point " +
                    "where (wfst_action = '' or wfst_action = 'CREATE') and upload = 0 " +
                    "and data_dictionary_id = " + dataDictionaryId + " and is_history=0 and " +
                    "token = ? " +
                    "group by groupid, feature_id";
            Cursor cursor = db.rawQuery(query, new String[]{token});
            boolean hasRows = cursor.moveToFirst();
            ArrayList<RuteGeoPoint> geopoints = new ArrayList<RuteGeoPoint>();
            while (hasRows) {
                RuteGeoPoint rg = new RuteGeoPoint();
                rg.FeatureId = cursor.getInt(0);
                rg.Latitude = cursor.getDouble(1);
                rg.Longitude = cursor.getDouble(2);
                rg.GroupId = cursor.getString(3);
                Location l = new Location("GPS");
                l.setLatitude(rg.Latitude);
                l.setLongitude(rg.Longitude);
                // Distance is in metres from the given center, from Location.distanceTo; without a
                // center every point gets 0.
                if (center != null) {
                    rg.Distance = l.distanceTo(center);
                } else {
                    rg.Distance = 0;
                }
                // getAttributeValues opens its own database and also synchronizes on LockDB; Java
                // monitors are reentrant, so this nested call does not block on the lock held
                // here.
                rg.Attributes = getAttributeValues(rg.GroupId);
                geopoints.add(rg);
                hasRows = cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return geopoints;
        }
    }

    /**
     * Loads the unsent, non-WFS-T-update points of one feature within one group, across all
     * tokens, with history not filtered.
     */
    public ArrayList<RuteGeoPoint> getGeoPointsForFeatureID(int dataDictionaryId, int featureID, String groupId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            String query = GEO_POINT_SQL +
                    " from geo_point " +
                    "where (wfst_action = '' or wfst_action = 'CREATE') and upload = 0 " +
                    "and data_dictionary_id = " + dataDictionaryId + " " +
                    "and feature_id = '" + featureID + "' and groupid=?";
            Cursor cursor = db.rawQuery(query, new String[]{groupId});
            ArrayList<RuteGeoPoint> geopoints = getRuteGeoPointsFromCursor(cursor);
            // Logs the altitude of the first point only when there is one, so an empty result
            // needs no guard.
            if (!geopoints.isEmpty()) {
                Log.d("PointAltitute", "Alt from db" + geopoints.get(0).altitude);
            }
            db.close();
            return geopoints;
        }
    }

    //shared by getGeoPointsForFeatureID, getHistoryGeoPoints, getGeoPointByGroupID, getGeoPointsInBuffer
    private ArrayList<RuteGeoPoint> getRuteGeoPointsFromCursor(Cursor cursor) {
        // Reads every row by the fixed indexes of GEO_POINT_SQL and closes the cursor itself, so
        // callers only close their database. The cursor must come from a query built on
        // GEO_POINT_SQL or the columns land in the wrong fields.
        boolean hasRows = cursor.moveToFirst();
        ArrayList<RuteGeoPoint> geopoints = new ArrayList<>();
        while (hasRows) {
            RuteGeoPoint rg = new RuteGeoPoint();
            rg.FeatureId = cursor.getInt(0);
            rg.Latitude = cursor.getDouble(1);
            rg.Longitude = cursor.getDouble(2);
            rg.GroupId = cursor.getString(3);
            rg.Timestamp = cursor.getString(4);
            rg.Tema = cursor.getString(5);
            rg.WFSTAction = cursor.getString(6);
            rg.WFSTFeatureId = cursor.getString(7);
            rg.Token = cursor.getString(8);
            rg.setInnerBoundaryID(cursor.getString(9));
            rg.setPolygonMemberID(cursor.getString(10));
            rg.Type = cursor.getString(11);
            rg.Upload = cursor.getInt(12);
            // Only the value 1 counts as tracked; any other stored value reads as false.
            rg.setFromTracking(cursor.getInt(13) == 1);
            rg.altitude = cursor.getDouble(14);
            rg.altitudeAccuracy = cursor.getDouble(15);
            rg.direction = cursor.getDouble(16);
            rg.speed = cursor.getDouble(17);
            Location location = new Location("GPS");
            location.setLatitude(rg.Latitude);
            location.setLongitude(rg.Longitude);
            // Each point triggers a separate attribute query by group, so a group with n points
            // repeats the same lookup n times.
            rg.Attributes = getAttributeValues(rg.GroupId);
            geopoints.add(rg);
            Log.d("PointAltitute", "get from db " + rg.altitude);

            hasRows = cursor.moveToNext();
        }
        cursor.close();
        return geopoints;
    }

    // loads attribute values of non uploaded features with that groupId
    public ArrayList<AttributeValue> getAttributeValues(String groupId) {
        // Matches on group and upload 0 only, so values of every dictionary and token that share
        // the group id are returned.
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            String query = "select av_id, attribute_id, groupid, attr_value, created_on_device, token, upload, " +
                    "data_dictionary_id, meta_data_id, attr_mime_type, wfst_action, wfst_feature_id from attribute_value " +
                    "where upload = 0 and groupid = ?";
            Cursor cursor = db.rawQuery(query, new String[]{groupId});
            boolean hasRows = cursor.moveToFirst();
            ArrayList<AttributeValue> attrs = new ArrayList<AttributeValue>();
            while (hasRows) {
                AttributeValue av = new AttributeValue();
                av.Id = cursor.getInt(0);
                av.AttributeId = cursor.getInt(1);
                av.GroupId = cursor.getString(2);
                av.AttributeValue = cursor.getString(3);
                av.CreatedOnDevice = cursor.getString(4);
                av.Token = cursor.getString(5);
                av.Upload = cursor.getInt(6);
                av.DataDictionaryId = cursor.getInt(7);
                av.MetaDataId = cursor.getInt(8);
                av.MimeType = cursor.getString(9);
                av.WFSTAction = cursor.getString(10);
                av.WFSTFeatureId = cursor.getString(11);

                attrs.add(av);
                hasRows = cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return attrs;
        }
    }

    /**
     * Sets redraw to 1 for the batch, which drops it from both getUploadsToCheck and
     * getLayersToRedraw.
     */
    public void setUploadRedrawn(int metaDataId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues values = new ContentValues();
            values.put("redraw", 1);
            db.update("uploads", values, "metadata_id=" + metaDataId, null);
            db.close();
        }
    }


    /**
     * Lists batches added by addUpload that are neither finished nor redrawn, that is rows still
     * at finished 0 and redraw 0.
     */
    public ArrayList<Integer> getUploadsToCheck() {
        synchronized (GlobalState.LockDB) {
            ArrayList<Integer> metadataIds = new ArrayList<>();
            SQLiteDatabase db = getRedableDB();
            Cursor c = db.query("uploads", new String[]{"metadata_id"},
                    "finished=0 and redraw=0", null, null, null, null);
            boolean hasRows = c.moveToFirst();
            while (hasRows) {
                metadataIds.add(c.getInt(0));
                hasRows = c.moveToNext();
            }
            c.close();
            db.close();
            return metadataIds;
        }
    }

    /**
     * Moves a batch from the getUploadsToCheck set into the getLayersToRedraw set by setting
     * finished to 1 while redraw stays 0.
     */
    public void setUploadFinished(int metadataId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues cv = new ContentValues();
            cv.put("finished", 1);
            db.update("uploads", cv, "metadata_id=" + metadataId, null);
            db.close();
        }
    }

    /**
     * Finds finished but not yet redrawn batches, then for each one looks up the distinct
     * wfst_feature values of the features whose geo points carry that meta_data_id. The ids are
     * gathered into a list first so the first cursor is closed before the per-batch queries reuse
     * the variable.
     */
    public ArrayList<RedrawInfo> getLayersToRedraw() {
        synchronized (GlobalState.LockDB) {
            ArrayList<Integer> metadataIds = new ArrayList<>();
            ArrayList<RedrawInfo> layersToRedraw = new ArrayList<>();
            SQLiteDatabase db = getRedableDB();
            Cursor c = db.query("uploads", new String[]{"metadata_id"},
                    "finished=1 and redraw=0", null, null, null, null);
            boolean hasRows = c.moveToFirst();
            while (hasRows) {
                metadataIds.add(c.getInt(0));
                hasRows = c.moveToNext();
            }
            c.close();

            for (int metadataId : metadataIds) {
                String sql = "select distinct a.wfst_feature" +
                        " from feature as a" +
                        " inner join geo_point as b" +
                        " on a.id = b.feature_id" +
                        " where b.meta_data_id = " + metadataId;
                c = db.rawQuery(sql, null);
                hasRows = c.moveToFirst();
                while (hasRows) {
                    int wfst = c.getInt(0);
                    // A batch can yield several entries, one per distinct positive value; for
                    // batch 12 whose points belong to features with wfst_feature 0 and 7, one
                    // RedrawInfo(7, 12) is added.
                    if (wfst > 0) {//Is WFS Layer
                        layersToRedraw.add(new RedrawInfo(wfst, metadataId));
                    }
                    hasRows = c.moveToNext();
                }
                c.close();

            }
            db.close();
            return layersToRedraw;
        }
    }

    /**
     * Returns one row per group over all of geo_point, with no filter on upload, history,
     * dictionary or token. For columns outside an aggregate SQLite takes the values from one row
     * of each group, so the coordinates and ids are those of some point in the group.
     */
    public List<RuteGeoPoint> getPointsWithRegistrationCounter() {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();

            String sql = "select p_id, feature_id, latitude, longitude, accuracy , token, groupid, tema,"
                    + " upload, wfst_action, wfst_feature_id, is_from_tracking, is_counted, created_on_device,"
                    + " data_dictionary_id, token, meta_data_id, inner_boundary_groupid, polygon_member_id"
                    + " from geo_point GROUP BY groupid";
            Cursor cursor = db.rawQuery(sql, null);
            List<RuteGeoPoint> points = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    RuteGeoPoint point = new RuteGeoPoint();
                    point.ID = cursor.getInt(0);
                    point.FeatureId = cursor.getInt(1);
                    point.Latitude = cursor.getDouble(2);
                    point.Longitude = cursor.getDouble(3);
                    point.Accuracy = cursor.getDouble(4);
                    point.GroupId = cursor.getString(6);
                    point.Tema = cursor.getString(7);
                    // Groups stored without a tema get a fixed colour string so callers always
                    // receive a non-empty value.
                    if (TextUtils.isEmpty(point.Tema)) {
                        point.Tema = "#ff00ff";
                    }
                    point.Upload = cursor.getInt(8);
                    point.WFSTAction = cursor.getString(9);
                    point.WFSTFeatureId = cursor.getString(10);
                    point.setFromTracking(cursor.getInt(11) != 0);
                    point.setCounted(cursor.getInt(12) != 0);
                    point.Timestamp = cursor.getString(13);
                    point.setDataDictionaryID(cursor.getInt(14));
                    // The token column appears twice in the SELECT; this reads the second copy, at
                    // index 15, and index 5 is not used.
                    point.Token = cursor.getString(15);
                    point.MetaDataId = cursor.getInt(16);
                    point.setInnerBoundaryID(cursor.getString(17));
                    point.setPolygonMemberID(cursor.getString(18));
                    points.add(point);
                }
            } finally {
                cursor.close();
                db.close();
            }
            return points;
        }
    }

    /**
     * Clears is_counted on every point of the group, in every dictionary and upload state.
     */
    public void disableCounterForGeoPoint(String groupID) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues values = new ContentValues();
            values.put("is_counted", 0);
            db.update("geo_point", values, "groupid=?", new String[]{groupID});
            db.close();
        }
    }

    /**
     * Removes the attribute values of one group and token whatever their upload state; the group's
     * geo points stay.
     */
    public void deleteAttributeValuesByGroupId(String groupId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            int i = db.delete("attribute_value", "groupid=? and token=?", new String[]{groupId, token});
            Utils.log("SLETTER ATTRIBUTE VALUES " + i);
            db.close();
        }
    }


    /**
     * Removes every app_config row of the login and, for each one, its features and attribute
     * rows, all inside one transaction, so a failure part way leaves nothing deleted.
     */
    public void deleteConfigurations(String login) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            db.beginTransaction();
            try {
                Cursor cursor = db.query("app_config", new String[]{"Id"}, "email=?", new String[]{login}, null, null, null);
                boolean hasRows = cursor.moveToFirst();
                // The ids are copied out before the app_config rows are deleted, since afterwards
                // the query could no longer find them; the array length equals the row count so
                // the loop fills it exactly.
                int l = cursor.getCount();
                int[] ids = new int[l];
                int i = 0;
                while (hasRows) {
                    ids[i] = cursor.getInt(0);
                    i++;
                    hasRows = cursor.moveToNext();
                }
                cursor.close();
                db.delete("app_config", "email=?", new String[]{login});

                Utils.log("DELETES CONFIGS FOR USER " + login);
                for (i = 0; i < ids.length; i++) {
                    int configId = ids[i];
                    deleteConfiguration(db, configId, login);
                    Utils.log("Deleted " + configId);
                }
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached; an
                // exception rolls back every delete above.
                db.endTransaction();
            }
            db.close();
        }
    }

    /**
     * Works on the caller's database and transaction, so it neither opens nor closes one. For each
     * feature of the configuration it deletes the attribute rows and the text, numeric and menu
     * item rows sharing each attribute id, then the features themselves. The file, checkbox and
     * label attribute tables are not touched here; clearAppConfigurations removes those by login.
     */
    private void deleteConfiguration(SQLiteDatabase db, int configId, String login) {
        Cursor cursor = db.query("feature", new String[]{"id"}, "data_dictionary_id=" + configId + " and email=?", new String[]{login}, null, null, null);
        boolean hasRows = cursor.moveToFirst();
        int l = cursor.getCount();
        int[] ids = new int[l];
        int i = 0;
        while (hasRows) {
            ids[i] = cursor.getInt(0);
            i++;
            hasRows = cursor.moveToNext();
        }
        cursor.close();

        int featureId;
        for (i = 0; i < ids.length; i++) {
            featureId = ids[i];

            // Attribute ids are collected per feature before any delete so the cursor never reads
            // rows it has just removed.
            Cursor con = db.query("attribute", new String[]{"id"}, "feature_id=" + featureId + " and email=?", new String[]{login}, null, null, null);
            hasRows = con.moveToFirst();
            int size = con.getCount();
            int[] attrIds = new int[size];
            int j = 0;
            while (hasRows) {
                attrIds[j] = con.getInt(0);
                j++;
                hasRows = con.moveToNext();
            }
            con.close();
            for (j = 0; j < attrIds.length; j++) {
                int attrId = attrIds[j];

                db.delete("attribute", "id=" + attrId + " and email=?", new String[]{login});
                db.delete("text_attribute", "id=" + attrId + " and email=?", new String[]{login});
                db.delete("numeric_attribute", "id=" + attrId + " and email=?", new String[]{login});
                db.delete("menu_attribute_item", "id=" + attrId + " and email=?", new String[]{login});
            }
        }

        // Features go last because the attribute lookups above find attributes by feature id.
        db.execSQL("delete from feature where data_dictionary_id = " + configId + " and email=?", new Object[]{login});
    }

    /**
     * Empties geo_point and attribute_value for every dictionary, token and upload state, then
     * deletes each file in the images folder.
     */
    public void deleteGeoPointsAndAttributes() {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            db.delete("geo_point", null, null);
            db.delete("attribute_value", null, null);
            db.close();
            try {
                for (File f : getImagesFiles()) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (Exception ex) {
                CrashlyticsUtils.logE(ex);
            }
        }
    }

    /**
     * Delete Geo Points and Attributes assigned
     */
    public void deleteGeoPointsAndAttributesValuesByGroupID(String groupID) {
        // Removes the group's rows from both tables for every dictionary, token and upload state,
        // without taking LockDB.
        SQLiteDatabase db = getWritableDB();
        db.delete("geo_point", "groupid=?", new String[]{groupID});
        db.delete("attribute_value", "groupid=?", new String[]{groupID});
        db.close();
    }

    /**
     * Returns the entries of the images folder given by ExternalStorageHelper, or null from
     * listFiles when that path is not a readable folder.
     */
    public File[] getImagesFiles() {
        ExternalStorageHelper externalStorageHelper = new ExternalStorageHelper();
        List<File> externalDirs = new ArrayList<>();
        File f = externalStorageHelper.getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES);
        File externalImageFolder = new File(f.getAbsolutePath());
        return externalImageFolder.listFiles();
    }

    //region delete data

    public void deleteAttributeValuesByConfig(int configId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            // Only rows already sent (upload 1) are removed, together with their files under the
            // external storage folder /gismo/images/.
            Cursor cursor = db.query("attribute_value", new String[]{"attr_mime_type", "attr_value", "groupid"}, "data_dictionary_id=" + configId + " and upload = 1", null, null, null, null);
            boolean hasRows = cursor.moveToFirst();
            while (hasRows) {
                String mime = cursor.getString(0).trim();
                String filename = cursor.getString(1).trim();

                // A file is deleted only when the row has a non-empty mime type; the file is named
                // <groupid>_<attr_value>, as the attribute form stores it.
                if (!mime.equals("")) {
                    File file = new File(Environment.getExternalStorageDirectory() + "/gismo/images/", cursor.getString(2) + "_" + filename);
                    if (file.exists() && file.isFile()) {
                        boolean deleted = file.delete();
                    }

                    //File thumb
                    filename = filename.replace(".jpg", "_thumb.jpg");
                    file = new File(Environment.getExternalStorageDirectory() + "/gismo/", filename);
                    if (file.exists() && file.isFile()) {
                        boolean deleted = file.delete();
                    }

                }

                hasRows = cursor.moveToNext();
            }
            cursor.close();

            // Rows are deleted after the file loop so their file names are still readable while
            // the loop runs; rows with upload 0 survive.
            int i = db.delete("attribute_value", "data_dictionary_id=" + configId + " and upload = 1", null);
            Utils.log("SLETTER ATTRIBUTES " + i);

            db.close();
        }
    }

    /**
     * Deletes only uploaded geo points of the dictionary, for every token; unsent points stay.
     */
    public void deleteGeoPointsByConfig(int configId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            int i = db.delete("geo_point", "data_dictionary_id=" + configId + " and upload = 1", null);
            Utils.log("SLETTER GEOPOINTS " + i);
            db.close();
        }
    }

    /**
     * Removes the group's rows for that token from both tables whatever their upload state, the
     * geo points first.
     */
    public void deleteByGroupId(String groupId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            int i = db.delete("geo_point", "groupid=? and token=?", new String[]{groupId, token});
            Utils.log("SLETTER GEOPOINTS " + i);
            i = db.delete("attribute_value", "groupid=? and token=?", new String[]{groupId, token});
            Utils.log("SLETTER ATTRIBUTE VALUES " + i);
            db.close();
        }
    }

    /**
     * Counts every point of the group, including history rows and those of other dictionaries or
     * tokens.
     */
    public long getGeoPointsCountForGroupID(String groupId) {
        SQLiteDatabase db = getWritableDB();
        final long geoPointsCount = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM geo_point WHERE groupid=?", new String[]{groupId});
        db.close();
        return geoPointsCount;
    }

    /**
     * Marks uploaded points of a batch as history; readers that filter is_history=0, such as
     * getHistoryGeoPoints, getGeoPointByGroupID and getGeoPointsReadyForUpload, then skip them
     * while the rows stay in the table. attribute_value rows are not changed.
     */
    public void madeGeoPointHistory(int metaDataId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues values = new ContentValues();
            values.put("is_history", 1);
            db.update("geo_point", values, "meta_data_id=" + metaDataId + " and token=? and upload = 1", new String[]{token});
            db.close();
        }
    }

    /**
     * Removes uploaded points of one batch and token; unsent rows with the same meta_data_id
     * remain.
     */
    public void deleteGeoPoint(int metaDataId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            int i = db.delete("geo_point", "meta_data_id=" + metaDataId + " and token=? and upload = 1", new String[]{token});
            db.close();
        }
    }

    /**
     * Same as deleteAttributeValuesByConfig, but rows are selected by meta_data_id and token.
     */
    public void deleteAttributeValuesByMetaDataId(int metaDataId, String token) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            Cursor cursor = db.query("attribute_value", new String[]{"attr_mime_type", "attr_value"},
                    "meta_data_id=" + metaDataId + " and token=? and upload = 1",
                    new String[]{token}, null, null, null);
            boolean hasRows = cursor.moveToFirst();
            while (hasRows) {
                String mime = cursor.getString(0).trim();
                String filename = cursor.getString(1).trim();

                if (!mime.equals("")) {
                    // Unlike deleteAttributeValuesByConfig, the main file is looked up under
                    // /gismo/ by the plain attribute value, without a group id prefix or the
                    // images folder.
                    File file = new File(Environment.getExternalStorageDirectory() + "/gismo/", filename);
                    if (file.exists() && file.isFile()) {
                        boolean deleted = file.delete();
                    }

                    //File thumb
                    filename = filename.replace(".jpg", "_thumb.jpg");
                    file = new File(Environment.getExternalStorageDirectory() + "/gismo/", filename);
                    if (file.exists() && file.isFile()) {
                        boolean deleted = file.delete();
                    }
                }

                hasRows = cursor.moveToNext();
            }
            cursor.close();

            int i = db.delete("attribute_value", "meta_data_id=" + metaDataId + " and token=? and upload = 1", new String[]{token});
            Utils.log("SLETTER ATTRIBUTES " + i);

            db.close();
        }
    }

    //endregion

    public boolean hasDataToUpload() {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            Cursor c = db.rawQuery("select distinct meta_data_id from geo_point where upload = 0 ", null);
            boolean b = c.moveToFirst();
            c.close();
            if (!b) {
                String qry = "select distinct meta_data_id from attribute_value where upload = 0 ";
                c = db.rawQuery(qry, null);
                b = c.moveToFirst();
                c.close();
            }
            db.close();
            return b;
        }
    }

    /**
     * Collects the distinct dictionary and token pairs that still have rows with no batch
     * assigned, filtered to WFS-T rows (non-empty wfst_action) or plain rows as asked. Geo point
     * pairs come first; attribute pairs are appended only when not already present.
     */
    public ArrayList<UploadInfo> getDataDictionariesToUpload(boolean isWFST) {
        synchronized (GlobalState.LockDB) {
            String wfst;
            if (isWFST) {
                wfst = " and wfst_action <> '' ";
            } else {
                wfst = " and wfst_action = '' ";
            }
            SQLiteDatabase db = getRedableDB();
            ArrayList<UploadInfo> ups = new ArrayList<>();
            Cursor c = db.rawQuery("select distinct data_dictionary_id, token from geo_point where upload = 0 and meta_data_id = 0 " + wfst, null);
            boolean b = c.moveToFirst();
            while (b) {
                UploadInfo up = new UploadInfo();
                up.DataDictionaryId = c.getInt(0);
                up.Token = c.getString(1);
                up.IsWFST = isWFST;
                ups.add(up);

                b = c.moveToNext();
            }
            c.close();
            c = db.rawQuery("select distinct data_dictionary_id, token from attribute_value where upload = 0 and meta_data_id = 0 " + wfst, null);
            b = c.moveToFirst();
            while (b) {
                UploadInfo up = new UploadInfo();
                up.DataDictionaryId = c.getInt(0);
                up.Token = c.getString(1);
                up.IsWFST = isWFST;

                // A linear search over the list merges duplicates; for geo point pairs (3, "a")
                // and attribute pairs (3, "a") and (4, "b") the result is (3, "a") then (4, "b").
                boolean exists = false;
                for (UploadInfo u : ups) {
                    if (u.DataDictionaryId == up.DataDictionaryId && u.Token.equals(up.Token)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    ups.add(up);
                }

                b = c.moveToNext();
            }
            c.close();

            db.close();
            return ups;
        }
    }

    /**
     * Lists every batch id already assigned to unsent rows in either table, geo point ids first;
     * an attribute id already in the list is skipped, so each id appears once.
     */
    public ArrayList<Integer> getMetaDataIdsForUpload() {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            ArrayList<Integer> metadataIds = new ArrayList<>();
            Cursor c = db.rawQuery("select distinct meta_data_id from geo_point where upload = 0 and meta_data_id <> 0 ", null);
            boolean b = c.moveToFirst();
            while (b) {
                metadataIds.add(c.getInt(0));
                b = c.moveToNext();
            }
            c.close();
            c = db.rawQuery("select distinct meta_data_id from attribute_value where upload = 0 and meta_data_id <> 0 ", null);
            b = c.moveToFirst();
            while (b) {
                int i = c.getInt(0);
                if (!metadataIds.contains(i)) {
                    metadataIds.add(i);
                }
                b = c.moveToNext();
            }
            c.close();
            db.close();
            return metadataIds;
        }
    }

    /**
     * Stamps metaDataId on all rows of the dictionary and token that have no batch yet and match
     * the WFS-T filter, in both tables. Rows whose group equals groupId stay at 0, so they are
     * left out of this batch and are found again by the next getDataDictionariesToUpload.
     */
    public void markForUpload(int dataDictionaryId, String token, int metaDataId, String groupId, boolean isWFST) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues values = new ContentValues();
            values.put("meta_data_id", metaDataId);
            String wfst;
            if (isWFST) {
                wfst = " and wfst_action <> '' ";
            } else {
                wfst = " and wfst_action = '' ";
            }
            int i = db.update("geo_point", values, "data_dictionary_id=" + dataDictionaryId + " and token=? and meta_data_id = 0 and groupid <> ? " + wfst, new String[]{token, groupId});
            Utils.log("MARK FOR UPLOAD GEO_POINT " + i + " isWFST " + isWFST);
            i = db.update("attribute_value", values, "data_dictionary_id=" + dataDictionaryId + " and token=? and meta_data_id = 0 and groupid <> ? " + wfst, new String[]{token, groupId});
            Utils.log("MARK FOR UPLOAD ATTRIBUTE_VALUE " + i + " isWFST " + isWFST);
            db.close();
        }
    }

    public RuteGeoPoint[] getGeoPointsReadyForUpload(int metaDataId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            // Columns 8 and 10, upload and tema, are selected but not copied into the points, so
            // their indexes only keep the later ones in place.
            String query = "select p_id, feature_id, latitude, longitude, accuracy, " +
                    "token, created_on_device, groupid, upload, order_in_group, " +
                    "tema, meta_data_id, wfst_action, wfst_feature_id, inner_boundary_groupid, polygon_member_id, " +
                    "altitude, altitude_accuracy, direction, speed " +
                    "from geo_point " +
                    "where upload = 0 and meta_data_id = " + metaDataId + " and is_history=0 order by meta_data_id, groupid, order_in_group ";
            Cursor c = db.rawQuery(query, null);
            boolean b = c.moveToFirst();
            // The array is sized from the row count before the loop, so it holds exactly one point
            // per row and is empty when nothing matches.
            RuteGeoPoint[] geoPoints = new RuteGeoPoint[c.getCount()];
            int i = 0;
            while (b) {
                geoPoints[i] = new RuteGeoPoint();
                geoPoints[i].ID = c.getInt(0);
                geoPoints[i].FeatureId = c.getInt(1);
                geoPoints[i].Latitude = c.getDouble(2);
                geoPoints[i].Longitude = c.getDouble(3);
                geoPoints[i].Accuracy = c.getDouble(4);
                geoPoints[i].Token = c.getString(5);
                geoPoints[i].Timestamp = c.getString(6);
                geoPoints[i].GroupId = c.getString(7);
                geoPoints[i].Order = c.getInt(9);
                geoPoints[i].MetaDataId = c.getInt(11);
                geoPoints[i].WFSTAction = c.getString(12);
                geoPoints[i].WFSTFeatureId = c.getString(13);
                geoPoints[i].setInnerBoundaryID(c.getString(14));
                geoPoints[i].setPolygonMemberID(c.getString(15));
                geoPoints[i].altitude = c.getDouble(16);
                geoPoints[i].altitudeAccuracy = c.getDouble(17);
                geoPoints[i].direction = c.getDouble(18);
                geoPoints[i].speed = c.getDouble(19);
                b = c.moveToNext();
                i++;
            }
            c.close();
            db.close();
            return geoPoints;
        }
    }

    /**
     * Sets upload to 1 on each row whose primary key is in ids. Table and key column are joined
     * into the SQL as given, so they must be real names. All updates run in one transaction:
     * either every row is marked or, on an exception, none is; an empty list changes nothing.
     */
    public void updateWithUpload(String table, String pkColumn, ArrayList<Integer> ids) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues cv = new ContentValues();
            cv.put("upload", 1);
            try {
                db.beginTransaction();
                for (int id : ids) {
                    db.update(table, cv, pkColumn + "=" + id, null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            Utils.log("Upload = 1 => ok");
            db.close();
        }
    }

    /**
     * Loads the unsent attribute values of one batch grouped by group; the array is sized from the
     * row count like getGeoPointsReadyForUpload.
     */
    public AttributeValue[] getAttributeValuesReadyForUpload(int metaDataId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            String query = "select av_id, attribute_id, groupid, attr_value, created_on_device, " +
                    "token, upload, data_dictionary_id, meta_data_id, attr_mime_type, wfst_action, wfst_feature_id " +
                    "from attribute_value " +
                    "where upload = 0 and meta_data_id = " + metaDataId + " order by meta_data_id, groupid ";
            Cursor c = db.rawQuery(query, null);
            boolean b = c.moveToFirst();
            AttributeValue[] attributes = new AttributeValue[c.getCount()];
            int i = 0;
            while (b) {
                attributes[i] = new AttributeValue();
                attributes[i].Id = c.getInt(0);
                attributes[i].AttributeId = c.getInt(1);
                attributes[i].GroupId = c.getString(2);
                attributes[i].AttributeValue = c.getString(3);
                attributes[i].CreatedOnDevice = c.getString(4);
                attributes[i].Token = c.getString(5);
                attributes[i].Upload = c.getInt(6);
                attributes[i].DataDictionaryId = c.getInt(7);
                attributes[i].MetaDataId = c.getInt(8);
                attributes[i].MimeType = c.getString(9);
                attributes[i].WFSTAction = c.getString(10);
                attributes[i].WFSTFeatureId = c.getString(11);

                b = c.moveToNext();
                i++;
            }
            c.close();
            db.close();
            return attributes;
        }
    }

    /**
     * Starts tracking a batch with finished 0 and redraw 0, which puts it in the getUploadsToCheck
     * set.
     */
    public void addUpload(int metaDataId) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            ContentValues values = new ContentValues();
            values.put("metadata_id", metaDataId);
            values.put("finished", 0);
            values.put("redraw", 0);
            long id = db.insert("uploads", null, values);
            db.close();
        }
    }

    /**
     * Deletes every configuration table's rows for the login, fourteen tables in all, each as its
     * own statement with no enclosing transaction. Captured geo points and attribute values are
     * not touched.
     */
    public void clearAppConfigurations(String login) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();

            Object[] loginArgs = new Object[]{login};
            db.execSQL("delete from feature_add_on where email = ?", loginArgs);
            db.execSQL("delete from theme where email = ?", loginArgs);
            db.execSQL("delete from app_config where email = ?", loginArgs);
            db.execSQL("delete from pointinfo_layers where email = ?", loginArgs);
            db.execSQL("delete from pointinfo_attributes where email = ?", loginArgs);
            db.execSQL("delete from data_dictionary where email = ?", loginArgs);
            db.execSQL("delete from feature where email = ?", loginArgs);
            db.execSQL("delete from attribute where email = ?", loginArgs);
            db.execSQL("delete from file_attribute where email = ?", loginArgs);
            db.execSQL("delete from text_attribute where email = ?", loginArgs);
            db.execSQL("delete from numeric_attribute where email = ?", loginArgs);
            db.execSQL("delete from menu_attribute_item where email = ?", loginArgs);
            db.execSQL("delete from checkbox_attribute where email = ?", loginArgs);
            db.execSQL("delete from label_attribute where email = ?", loginArgs);
            db.close();
        }
    }

    /**
     * Rebuilds one configuration of the login with its add-ons, themes, point info layers and
     * features, or returns null when no app_config row matches. The child loaders share this open
     * database and close only their own cursors.
     */
    public AppConfig getAppConfiguration(int id, String login) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            Cursor c = db.query("app_config", new String[]{"Changed", "Created", "Logging", "Name", "AllowCache", "Id", "MaxCacheZoomLevel",
                    "MinCacheZoomLevel", "Precision", "Version", "DefaultZoomLevel"}, "id=" + id + " and email = ?", new String[]{login}, null, null, null);
            boolean found = c.moveToFirst();

            AppConfig ac = null;

            if (found) {
                ac = new AppConfig();
                ac.Changed = c.getString(0);
                ac.Created = c.getString(1);
                ac.Logging = c.getString(2);
                ac.Name = c.getString(3);
                ac.AllowCache = c.getInt(4);
                ac.Id = c.getInt(5);
                ac.MaxCacheZoomLevel = c.getInt(6);
                ac.MinCacheZoomLevel = c.getInt(7);
                ac.Precision = c.getInt(8);
                ac.Version = c.getInt(9);
                ac.DefaultZoomLevel = c.getInt(10);
                // Only the Features list of this new DataDictionary is filled below, by
                // getFeatures.
                ac.DataDictionary = new DataDictionary();
            }
            c.close();

            if (ac != null) {
                ac.FeatureAddOns = getFeatureAddOns(db, ac.Id, login);
                ac.FeatureThemes = getFeatureTheme(db, ac.Id, login);
                ac.PointInfoLayers = getPointInfoLayers(db, ac.Id, login);
                // Features are looked up with the app_config Id as dictionary id, so they are
                // found only when addAppConfiguration stored a DataDictionary whose ID equals the
                // config Id.
                ac.DataDictionary.Features = getFeatures(db, ac.Id, login);
            }

            db.close();

            return ac;
        }
    }

    /**
     * Reads all theme rows of the dictionary and login in table order; an empty list comes back
     * when none exist.
     */
    private ArrayList<FeatureTheme> getFeatureTheme(SQLiteDatabase db, int dataDictionaryId, String login) {
        ArrayList<FeatureTheme> themes = new ArrayList<FeatureTheme>();
        Cursor c = db.query("theme", new String[]{"feature_id", "attribute_id", "attribute_value", "color_icon"},
                "data_dictionary_id=" + dataDictionaryId + " and email=?", new String[]{login}, null, null, null);
        boolean found = c.moveToFirst();
        while (found) {
            FeatureTheme ft = new FeatureTheme();
            ft.FeatureId = c.getInt(0);
            ft.AttributeId = c.getInt(1);
            ft.AttributeValue = c.getString(2);
            ft.ColorIcon = c.getString(3);
            themes.add(ft);
            found = c.moveToNext();
        }
        c.close();
        return themes;
    }

    /**
     * Reads the feature add-on rows of the dictionary and login, copying the tracing value as
     * stored.
     */
    private ArrayList<FeatureAddOn> getFeatureAddOns(SQLiteDatabase db, int dataDictionaryId, String login) {
        ArrayList<FeatureAddOn> foas = new ArrayList<FeatureAddOn>();
        Cursor c = db.query("feature_add_on", new String[]{"feature_id", "tracing"}, "data_dictionary_id=" + dataDictionaryId + " and email=?", new String[]{login}, null, null, null);
        boolean found = c.moveToFirst();
        while (found) {
            FeatureAddOn foa = new FeatureAddOn();
            foa.FeatureId = c.getInt(0);
            foa.Tracing = c.getInt(1);
            foas.add(foa);
            found = c.moveToNext();
        }
        c.close();
        return foas;
    }

    /**
     * Each layer loads its own attributes by its layer reference id, so the attribute query runs
     * once per layer row.
     */
    private ArrayList<PointInfoLayer> getPointInfoLayers(SQLiteDatabase db, int dataDictionaryId, String login) {
        ArrayList<PointInfoLayer> layers = new ArrayList<PointInfoLayer>();
        Cursor c = db.query("pointinfo_layers", new String[]{"layer_name", "layer_wrapper_id", "layer_reference_id", "wfs_feature_name"},
                "data_dictionary_id=" + dataDictionaryId + " and email=?", new String[]{login}, null, null, null);
        boolean found = c.moveToFirst();
        while (found) {
            PointInfoLayer pil = new PointInfoLayer();
            pil.Name = c.getString(0);
            pil.LayerWrapperId = c.getInt(1);
            pil.LayerReferenceId = c.getInt(2);
            pil.WFSFeatureTypeName = c.getString(3);
            pil.Attributes = getPointInfoAttributes(db, pil.LayerReferenceId, dataDictionaryId, login);
            layers.add(pil);
            found = c.moveToNext();
        }
        c.close();
        return layers;
    }

    /**
     * Matches on layer reference, dictionary and login together, since the same reference id may
     * appear under other dictionaries.
     */
    private ArrayList<PointInfoAttribute> getPointInfoAttributes(SQLiteDatabase db, int layerReferenceId, int dataDictionaryId, String login) {
        ArrayList<PointInfoAttribute> attributes = new ArrayList<PointInfoAttribute>();
        Cursor c = db.query("pointinfo_attributes", new String[]{"attr_id", "attr_name", "attr_use_as_header", "attr_display_only_as_header", "attr_caption", "attr_value",
                        "attr_type"}, "layer_reference_id=" + layerReferenceId + " and data_dictionary_id=" + dataDictionaryId + " and email=?", new String[]{login},
                null, null, null);
        boolean found = c.moveToFirst();
        while (found) {
            PointInfoAttribute pia = new PointInfoAttribute();
            pia.Id = c.getInt(0);
            pia.Name = c.getString(1);
            // Only the stored value 1 reads as true; addPointInfoAttribute writes 1 or 0.
            pia.UseAsHeader = c.getInt(2) == 1 ? true : false;
            pia.DisplayOnlyAsHeader = c.getInt(3) == 1 ? true : false;
            pia.Caption = c.getString(4);
            pia.Value = c.getString(5);
            pia.Type = c.getString(6);
            attributes.add(pia);
            found = c.moveToNext();
        }
        c.close();
        return attributes;
    }

    /**
     * Loads each feature of the dictionary and, per feature, its attribute rows, then builds a
     * typed attribute object for each row. The attribute loop opens a second cursor while the
     * feature cursor is still open.
     */
    private ArrayList<Feature> getFeatures(SQLiteDatabase db, int dataDictionaryId, String login) {
        ArrayList<Feature> features = new ArrayList<Feature>();
        Cursor c = db.query("feature", new String[]{"id", "data_dictionary_id", "name", "name_mapped", "type", "wfst_feature", "geometry_creation_allowed", "geometry_update_allowed", "geometry_delete_allowed"},
                "data_dictionary_id = " + dataDictionaryId + " and email=?", new String[]{login}, null, null, null);
        boolean hasRows = c.moveToFirst();
        while (hasRows) {
            Feature f = new Feature();
            f.ID = c.getInt(0);
            f.DataDictionaryId = c.getInt(1);
            f.Name = c.getString(2);
            f.Name_Mapped = c.getString(3);
            f.Type = c.getString(4);
            f.WFSTFeature = c.getInt(5);
            f.GeometryCreationAllowed = (c.getInt(6) == 1) ? true : false;
            f.GeometryUpdateAllowed = (c.getInt(7) == 1) ? true : false;
            f.setGeometryDeleteAllowed(c.getInt(8) == 1);
            Cursor cur = db.query("attribute", new String[]{"id", "alias", "name", "attribute_type", "feature_id", "oncreation", "onupdate", "name_mapped"},
                    "feature_id=" + f.ID + " and email=?", new String[]{login}, null, null, null);
            boolean hasAtts = cur.moveToFirst();
            Attribute a = null;
            while (hasAtts) {
                // The attribute_type string picks the loader, using the same names that
                // addDataDictionary writes. The text, menu-free subtypes (text, file, numeric,
                // checkbox, label) return null when their subtype row is missing; date, time,
                // image angle and menu always return an object.
                String at = cur.getString(3);
                int id = cur.getInt(0);
                if (at.equals("TextAttribute")) {
                    a = getTextAttribute(db, id, login);
                } else if (at.equals("MenuAttribute")) {
                    a = getMenuAttribute(db, id, login);
                } else if (at.equals("FileAttribute")) {
                    a = getFileAttribute(db, id, login);
                } else if (at.equals("DateAttribute")) {
                    a = getDateAttribute(db, id, login);
                } else if (at.equals("TimeAttribute")) {
                    a = getTimeAttribute(db, id, login);
                } else if (at.equals("NumericAttribute")) {
                    a = getNumericAttribute(db, id, login);
                } else if (at.equals("ImageAngleAttribute")) {
                    a = getImageAngleAttribute(db, id, login);
                } else if (at.equals("CheckboxAttribute")) {
                    a = getCheckboxAttribute(db, id, login);
                } else if (at.equals("LabelAttribute")) {
                    a = getLabelAttribute(db, id, login);
                }
                // Creation, update and mapped name come from the feature's attribute row, which
                // fillAttribute does not read.
                a.OnCreation = cur.getString(5);
                a.OnUpdate = cur.getString(6);
                a.Name_Mapped = cur.getString(7);

                f.Attributes.add(a);
                hasAtts = cur.moveToNext();
            }
            cur.close();

            features.add(f);
            hasRows = c.moveToNext();
        }
        c.close();
        return features;
    }

    /**
     * Copies the base columns of one attribute row into the given object; when no row matches, the
     * object keeps whatever values it already had.
     */
    private void fillAttribute(SQLiteDatabase db, int attributeId, String login, Attribute a) {
        Cursor ac = db.query("attribute", new String[]{"id", "alias", "name", "attribute_type", "feature_id"},
                "id=" + attributeId + " and email=?", new String[]{login}, null, null, null);
        boolean hasRow = ac.moveToFirst();
        if (hasRow) {
            a.ID = ac.getInt(0);
            a.Alias = ac.getString(1);
            a.Name = ac.getString(2);
            a.AttributeTypeName = ac.getString(3);
            a.FeatureId = ac.getInt(4);
        }
        ac.close();
    }

    private ImageAngleAttribute getImageAngleAttribute(SQLiteDatabase db, int id, String login) {
        ImageAngleAttribute ia = new ImageAngleAttribute();
        fillAttribute(db, id, login, ia);
        return ia;
    }

    private TimeAttribute getTimeAttribute(SQLiteDatabase db, int id, String login) {
        TimeAttribute ta = new TimeAttribute();
        fillAttribute(db, id, login, ta);
        return ta;
    }

    private DateAttribute getDateAttribute(SQLiteDatabase db, int id, String login) {
        DateAttribute da = new DateAttribute();
        fillAttribute(db, id, login, da);
        return da;
    }

    /**
     * Returns null when there is no file_attribute row for the id and login; otherwise the base
     * fields are filled first and the subtype fields after.
     */
    private FileAttribute getFileAttribute(SQLiteDatabase db, int id, String login) {
        FileAttribute fa = null;
        Cursor cur = db.query("file_attribute", new String[]{"id", "mime_type", "length", "email"}, "id=" + id + " and email=?", new String[]{login}, null, null, null);
        boolean hasRow = cur.moveToFirst();
        if (hasRow) {
            fa = new FileAttribute();
            fillAttribute(db, id, login, fa);
            fa.MimeType = cur.getString(1);
            fa.Length = cur.getInt(2);
        }
        cur.close();
        return fa;
    }

    /**
     * Same pattern as getFileAttribute, reading default value and length from text_attribute.
     */
    private TextAttribute getTextAttribute(SQLiteDatabase db, int id, String login) {
        TextAttribute ta = null;
        Cursor cur = db.query("text_attribute", new String[]{"id", "default_value", "length", "email"}, "id=" + id + " and email=?", new String[]{login}, null, null, null);
        boolean hasRow = cur.moveToFirst();
        if (hasRow) {
            ta = new TextAttribute();
            fillAttribute(db, id, login, ta);
            ta.Default = cur.getString(1);
            ta.Length = cur.getInt(2);
        }
        cur.close();
        return ta;
    }

    /**
     * Same pattern, reading precision and the minimum, maximum and default values as numbers from
     * numeric_attribute.
     */
    private NumericAttribute getNumericAttribute(SQLiteDatabase db, int id, String login) {
        NumericAttribute na = null;
        Cursor cur = db.query("numeric_attribute", new String[]{"id", "decimal_percision", "min_value", "max_value", "default_value"},
                "id=" + id + " and email=?", new String[]{login}, null, null, null);
        boolean hasRow = cur.moveToFirst();
        if (hasRow) {
            na = new NumericAttribute();
            fillAttribute(db, id, login, na);
            na.DecimalPrecision = cur.getInt(1);
            na.MinValue = cur.getDouble(2);
            na.MaxValue = cur.getDouble(3);
            na.DefaultValue = cur.getDouble(4);
        }
        cur.close();
        return na;
    }

    /**
     * Same pattern; checked is true only for the stored value 1.
     */
    private CheckboxAttribute getCheckboxAttribute(SQLiteDatabase db, int id, String login) {
        CheckboxAttribute ca = null;
        Cursor cur = db.query("checkbox_attribute", new String[]{"id", "checked", "text", "email"}, "id=" + id + " and email=?", new String[]{login}, null, null, null);
        boolean hasRow = cur.moveToFirst();
        if (hasRow) {
            ca = new CheckboxAttribute();
            fillAttribute(db, id, login, ca);
            ca.checked = cur.getInt(1) == 1;
            ca.text = cur.getString(2);
        }
        cur.close();
        return ca;
    }

    /**
     * Same pattern, taking the label text from label_attribute.
     */
    private LabelAttribute getLabelAttribute(SQLiteDatabase db, int id, String login) {
        LabelAttribute la = null;
        Cursor cur = db.query("label_attribute", new String[]{"id", "text", "email"}, "id=" + id + " and email=?", new String[]{login}, null, null, null);
        boolean hasRow = cur.moveToFirst();
        if (hasRow) {
            la = new LabelAttribute();
            fillAttribute(db, id, login, la);
            la.Text = cur.getString(1);
        }
        cur.close();
        return la;
    }

    /**
     * Always returns a menu attribute, with an empty item list when no menu_attribute_item rows
     * share its id.
     */
    private MenuAttribute getMenuAttribute(SQLiteDatabase db, int id, String login) {
        MenuAttribute ma = new MenuAttribute();
        ma.Items = new ArrayList<MenuItem>();
        fillAttribute(db, id, login, ma);

        Cursor cursor = db.query("menu_attribute_item", new String[]{"id", "name", "default_value", "display_name"}, "id=" + id + " and email=?", new String[]{login}, null, null, null);
        boolean hasRecords = cursor.moveToFirst();
        while (hasRecords) {
            String name = cursor.getString(1);
            String def = cursor.getString(2);
            String display_name = cursor.getString(3);
            // MenuItem takes the default value first, then the name, then the display name.
            MenuItem item = new MenuItem(def, name, display_name);
            ma.Items.add(item);

            hasRecords = cursor.moveToNext();
        }
        cursor.close();
        return ma;
    }

    /**
     * Returns only the id and name of each configuration of the login, sorted by name, without
     * child data.
     */
    public ArrayList<AppConfig> getAppConfigurations(String login) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getRedableDB();
            ArrayList<AppConfig> list = new ArrayList<>();
            Cursor c = db.query("app_config", new String[]{"Id", "Name"},
                    "email=?", new String[]{login}, null, null, "Name");
            boolean hasRows = c.moveToFirst();
            while (hasRows) {
                AppConfig s = new AppConfig();
                s.Id = c.getInt(0);
                s.Name = c.getString(1);

                list.add(s);
                hasRows = c.moveToNext();
            }
            c.close();
            db.close();
            return list;
        }
    }

    /**
     * Writes the configuration row and its whole tree inside one transaction, so a failure leaves
     * none of it stored. FeatureAddOns, FeatureThemes, DataDictionary and its Features are
     * iterated without checks and must be non-null; a null PointInfoLayers list is skipped.
     */
    public void addAppConfiguration(AppConfig config, String login) {
        synchronized (GlobalState.LockDB) {
            SQLiteDatabase db = getWritableDB();
            db.beginTransaction();

            try {
                ContentValues cv = new ContentValues();
                cv.put("Changed", config.Changed);
                cv.put("Created", config.Created);
                cv.put("Logging", config.Logging);
                cv.put("Name", config.Name);
                cv.put("AllowCache", config.AllowCache);
                cv.put("Id", config.Id);
                cv.put("MaxCacheZoomLevel", config.MaxCacheZoomLevel);
                cv.put("MinCacheZoomLevel", config.MinCacheZoomLevel);
                cv.put("Precision", config.Precision);
                cv.put("Version", config.Version);
                cv.put("email", login);
                cv.put("DefaultZoomLevel", config.DefaultZoomLevel);

                db.insert("app_config", null, cv);

                for (FeatureAddOn addOn : config.FeatureAddOns) {
                    // Add-ons, themes and point info layers are stored with the config Id as their
                    // dictionary id.
                    addFeatureAddOn(db, addOn.FeatureId, addOn.Tracing, config.Id, login);
                }

                for (FeatureTheme theme : config.FeatureThemes) {
                    addFeatureTheme(db, theme.FeatureId, theme.AttributeId, theme.AttributeValue,
                            theme.ColorIcon, config.Id, login);
                }

                if (config.PointInfoLayers != null) {
                    for (PointInfoLayer pl : config.PointInfoLayers) {
                        addPointInfoLayer(db, pl.Name, pl.LayerWrapperId, pl.LayerReferenceId,
                                pl.WFSFeatureTypeName, pl.Attributes, config.Id, login);
                    }
                }

                addDataDictionary(db, config.DataDictionary, login);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
        }
    }

    /**
     * Each attribute's AttributeTypeName selects both the subtype table and the cast, so the
     * object's class must match that string. Types without an extra table, such as DateAttribute,
     * TimeAttribute and ImageAngleAttribute, take the else branch and get only the base attribute
     * row.
     */
    private void addDataDictionary(SQLiteDatabase db, DataDictionary dd, String login) {
        // Features are stored with dd.ID as their dictionary id, not the feature's own
        // DataDictionaryId field.
        ContentValues cv = new ContentValues();
        cv.put("Description", dd.Description);
        cv.put("FullName", dd.FullName);
        cv.put("FullName_Mapped", dd.FullName_Mapped);
        cv.put("ID", dd.ID);
        cv.put("email", login);

        db.insert("data_dictionary", null, cv);

        for (Feature f : dd.Features) {
            addFeature(db, f.ID, dd.ID, f.Name, f.Name_Mapped, f.Type, f.WFSTFeature, f.GeometryCreationAllowed, f.GeometryUpdateAllowed, login, f.isGeometryDeleteAllowed());
            for (Attribute a : f.Attributes) {
                if (a.AttributeTypeName.equals("TextAttribute")) {
                    TextAttribute ta = (TextAttribute) a;
                    addTextAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, ta.Default, ta.Length, login);
                } else if (a.AttributeTypeName.equals("MenuAttribute")) {
                    MenuAttribute ma = (MenuAttribute) a;
                    addMenuAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, ma.Items, login);
                } else if (a.AttributeTypeName.equals("NumericAttribute")) {
                    NumericAttribute na = (NumericAttribute) a;
                    addNumericAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, na.DecimalPrecision, na.MinValue, na.MaxValue, na.DefaultValue, login);
                } else if (a.AttributeTypeName.equals("FileAttribute")) {
                    FileAttribute fa = (FileAttribute) a;
                    addFileAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, fa.MimeType, fa.Length, login);
                } else if (a.AttributeTypeName.equals("CheckboxAttribute")) {
                    CheckboxAttribute ca = (CheckboxAttribute) a;
                    addCheckboxAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, ca.checked, ca.text, login);
                } else if (a.AttributeTypeName.equals("LabelAttribute")) {
                    LabelAttribute la = (LabelAttribute) a;
                    addLabelAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, la.Text, login);
                } else {
                    addAttribute(db, a.ID, a.FeatureId, a.Alias, a.ConditionAttribute, a.ConditionOperator, a.ConditionValue, a.Label, a.Name, a.Name_Mapped,
                            a.OnCreation, a.OnUpdate, a.AttributeTypeName, login);
                }
            }
        }
    }

    /**
     * Writes the base attribute row, then one menu_attribute_item row per item, each keyed by the
     * attribute id; an empty list leaves only the base row.
     */
    private void addMenuAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator,
                                  String condition_value, String label, String name, String mapped, String oncreate, String onupdate, String attributeType,
                                  List<MenuItem> items, String email) {
        addAttribute(db, id, feature_id, alias, condition_attribute, condition_operator, condition_value, label, name, mapped,
                oncreate, onupdate, attributeType, email);
        for (MenuItem i : items) {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("name", i.Name);
            cv.put("default_value", i.Default);
            cv.put("email", email);
            cv.put("display_name", i.displayName);

            db.insert("menu_attribute_item", null, cv);
        }
    }

    /**
     * Writes the base row, then a numeric_attribute row with the same id, which
     * getNumericAttribute reads back.
     */
    private void addNumericAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator, String condition_value,
                                     String label, String name, String mapped, String oncreate, String onupdate, String attributeType,
                                     int decimal_prec, double min_value, double max_value, double default_value, String email) {
        addAttribute(db, id, feature_id, alias, condition_attribute, condition_operator, condition_value, label, name, mapped,
                oncreate, onupdate, attributeType, email);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("decimal_percision", decimal_prec);
        cv.put("min_value", min_value);
        cv.put("max_value", max_value);
        cv.put("default_value", default_value);
        cv.put("email", email);

        db.insert("numeric_attribute", null, cv);
    }

    /**
     * Writes the base row, then a text_attribute row with the same id holding default value and
     * length.
     */
    public void addTextAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator, String condition_value,
                                 String label, String name, String mapped, String oncreate, String onupdate, String attributeType, String default_value, int length, String email) {
        addAttribute(db, id, feature_id, alias, condition_attribute, condition_operator, condition_value, label, name, mapped,
                oncreate, onupdate, attributeType, email);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("default_value", default_value);
        cv.put("length", length);
        cv.put("email", email);

        db.insert("text_attribute", null, cv);
    }

    /**
     * Writes the base row, then a file_attribute row with the same id holding mime type and
     * length.
     */
    public void addFileAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator, String condition_value,
                                 String label, String name, String mapped, String oncreate, String onupdate, String attributeType, String mime_type, int length, String email) {
        addAttribute(db, id, feature_id, alias, condition_attribute, condition_operator, condition_value, label, name, mapped,
                oncreate, onupdate, attributeType, email);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("mime_type", mime_type);
        cv.put("length", length);
        cv.put("email", email);

        db.insert("file_attribute", null, cv);
    }

    /**
     * The Boolean is bound as 1 or 0, matching the getInt(1) == 1 test in getCheckboxAttribute.
     */
    public void addCheckboxAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator, String condition_value,
                                     String label, String name, String mapped, String oncreate, String onupdate, String attributeType, Boolean checked, String text, String email) {
        addAttribute(db, id, feature_id, alias, condition_attribute, condition_operator, condition_value, label, name, mapped,
                oncreate, onupdate, attributeType, email);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("checked", checked);
        cv.put("text", text);
        cv.put("email", email);

        db.insert("checkbox_attribute", null, cv);
    }

    /**
     * Writes the base row, then a label_attribute row with the same id holding the text.
     */
    public void addLabelAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator, String condition_value,
                                  String label, String name, String mapped, String oncreate, String onupdate, String attributeType, String text, String email) {
        addAttribute(db, id, feature_id, alias, condition_attribute, condition_operator, condition_value, label, name, mapped,
                oncreate, onupdate, attributeType, email);
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("text", text);
        cv.put("email", email);

        db.insert("label_attribute", null, cv);
    }

    /**
     * Base attribute row shared by every typed adder; the attribute_type value stored here is what
     * getFeatures later uses to pick a loader.
     */
    private void addAttribute(SQLiteDatabase db, int id, int feature_id, String alias, String condition_attribute, String condition_operator, String condition_value,
                              String label, String name, String mapped, String oncreate, String onupdate, String attributeType, String email) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("feature_id", feature_id);
        cv.put("alias", alias);
        cv.put("conditional_attribute", condition_attribute);
        cv.put("conditional_operator", condition_operator);
        cv.put("conditional_value", condition_value);
        cv.put("label", label);
        cv.put("name", name);
        cv.put("name_mapped", mapped);
        cv.put("oncreation", oncreate);
        cv.put("onupdate", onupdate);
        cv.put("attribute_type", attributeType);
        cv.put("email", email);

        db.insert("attribute", null, cv);
    }

    /**
     * Boolean permissions are stored as 1 or 0; getFeatures reads them back with a test for 1.
     */
    private void addFeature(SQLiteDatabase db, int id, int dataDictionaryId, String name, String name_mapped,
                            String type, int wfst_feature, boolean GeometryCreationAllowed, boolean GeometryUpdateAllowed,
                            String email, boolean GeometryDeleteAllowed) {
        ContentValues cv = new ContentValues();

        cv.put("id", id);
        cv.put("data_dictionary_id", dataDictionaryId);
        cv.put("name", name);
        cv.put("name_mapped", name_mapped);
        cv.put("type", type);
        cv.put("wfst_feature", wfst_feature);
        cv.put("geometry_creation_allowed", GeometryCreationAllowed ? 1 : 0);
        cv.put("geometry_update_allowed", GeometryUpdateAllowed ? 1 : 0);
        cv.put("email", email);
        cv.put("geometry_delete_allowed", GeometryDeleteAllowed ? 1 : 0);
        db.insert("feature", null, cv);
    }

    private void addFeatureTheme(SQLiteDatabase db, int featureId, int attributeId, String attributeValue,
                                 String colorIcon, int dataDictionaryId, String email) {
        ContentValues cv = new ContentValues();
        cv.put("feature_id", featureId);
        cv.put("attribute_id", attributeId);
        cv.put("attribute_value", attributeValue);
        cv.put("color_icon", colorIcon);
        cv.put("data_dictionary_id", dataDictionaryId);
        cv.put("email", email);
        db.insert("theme", null, cv);
    }

    private void addFeatureAddOn(SQLiteDatabase db, int feature_id, int tracing, int dataDictionaryId, String email) {
        ContentValues cv = new ContentValues();
        cv.put("feature_id", feature_id);
        cv.put("tracing", tracing);
        cv.put("data_dictionary_id", dataDictionaryId);
        cv.put("email", email);
        db.insert("feature_add_on", null, cv);
    }

    /**
     * Writes the layer row, then one pointinfo_attributes row per attribute keyed by the layer
     * reference id; the list must be non-null.
     */
    private void addPointInfoLayer(SQLiteDatabase db, String layerName, int layerWrapperId, int layerReferenceId,
                                   String wfsFeatureName, ArrayList<PointInfoAttribute> attributes, int dataDictionaryId, String email) {
        ContentValues cv = new ContentValues();
        cv.put("layer_name", layerName);
        cv.put("layer_wrapper_id", layerWrapperId);
        cv.put("layer_reference_id", layerReferenceId);
        cv.put("wfs_feature_name", wfsFeatureName);
        cv.put("data_dictionary_id", dataDictionaryId);
        cv.put("email", email);
        db.insert("pointinfo_layers", null, cv);

        for (PointInfoAttribute a : attributes) {
            addPointInfoAttribute(db, layerReferenceId, a.Id, a.Name, a.UseAsHeader ? 1 : 0, a.DisplayOnlyAsHeader ? 1 : 0, a.Caption, a.Value, a.Type, dataDictionaryId, email);
        }
    }

    private void addPointInfoAttribute(SQLiteDatabase db, int layerReferenceId, int id, String name, int useAsHeader, int displayOnlyAsHeader, String caption,
                                       String value, String type, int dataDictionaryId, String email) {
        ContentValues cv = new ContentValues();
        cv.put("layer_reference_id", layerReferenceId);
        cv.put("attr_id", id);
        cv.put("attr_name", name);
        cv.put("attr_use_as_header", useAsHeader);
        cv.put("attr_display_only_as_header", displayOnlyAsHeader);
        cv.put("attr_caption", caption);
        cv.put("attr_value", value);
        cv.put("attr_type", type);
        cv.put("data_dictionary_id", dataDictionaryId);
        cv.put("email", email);
        db.insert("pointinfo_attributes", null, cv);
    }

    /**
     * Every writer gets its database here and closes it when done.
     */
    private SQLiteDatabase getWritableDB() {
        return dbHelper.getWritableDatabase();
    }

    private SQLiteDatabase getRedableDB() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Returns the external cache directory path, creating the folder when missing. A failed mkdirs
     * is only logged, so the path is still returned and later file writes there are where the
     * failure shows.
     */
    private String getExternalCacheStorageAbsolutePath() {
        File externalFilesDir = GlobalState.getAppInsatnce().getExternalCacheDir();
        if (!externalFilesDir.exists()) {
            boolean createResult = externalFilesDir.mkdirs();
            if (!createResult) {
                CrashlyticsUtils.logE(new Exception("Couldn't create external cache directory"));
            }
        }

        return externalFilesDir.getAbsolutePath();
    }
}
