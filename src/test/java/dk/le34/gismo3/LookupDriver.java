package dk.le34.gismo3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import dk.le34.gismo3.activity.MapActivity;
import dk.le34.gismo3.db.GismoDBHelper;

/** Map clicks as the map page reports them, and the local database as the app left it. */
public final class LookupDriver {
    private LookupDriver() {
    }

    /**
     * Clicks the map at UTM 32 easting/northing as the page does (Android.onMapClicked with the
     * projection and the click area, here 10 m around the point: lower-left northing and easting,
     * upper-right easting and northing) and waits for the lookup's outcome: a
     * toast or a started activity, which is returned (null for a toast).
     */
    public static Intent clickMap(MapActivity map, double easting, double northing) throws Exception {
        final int toasts = ShadowToast.shownToastCount();
        MapPage.call(map, "onMapClicked", "EPSG:25832", northing - 5, easting - 5, easting + 5, northing + 5);
        final Intent[] started = new Intent[1];
        if (!AppDriver.waitFor(() -> (started[0] = shadowOf(map).getNextStartedActivity()) != null
                || ShadowToast.shownToastCount() > toasts, 10000)) {
            throw new AssertionError("no outcome of the map click");
        }
        return started[0];
    }

    /** Builds and shows the activity that the intent starts. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of the query on the app's database, columns joined by "|". */
    public static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new GismoDBHelper(AppDriver.app()).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
