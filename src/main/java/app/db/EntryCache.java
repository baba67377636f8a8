/*
 * Looks up vehicle classes by the pair of class id and region id, first in an in-memory map of
 * soft references and then in the vehicleClass table. A row found in the table is mapped by
 * fromCursor and stored under the same "id/region" key. Later lookups then skip the query until
 * the garbage collector clears the reference.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Reads vehicleClass rows and keeps the classes read or written, keyed by class and region.
 */
public class EntryCache {

    /**
     * The garbage collector may clear SoftReference values under memory pressure, so a key that is
     * present can still yield null and force a reread.
     */
    public final HashMap<String, SoftReference<BWVehicleClass>> entries = new HashMap<>();

    public String keyOf(BWVehicleClass vehicleClass) {
        return keyOf(vehicleClass.getId(), vehicleClass.getRegionId());
    }

    public static String keyOf(String id, String regionId) {
        // The two ids are joined with a slash, so "van" and "EU" give "van/EU"; a null part
        // becomes the text "null".
        return id + "/" + regionId;
    }

    /**
     * Maps the current row of a cursor over VehicleClassContract.COLUMNS.
     */
    public BWVehicleClass fromCursor(Cursor cursor) {
        return new BWVehicleClass(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                cursor.getString(4), cursor.getString(5));
    }

    /**
     * The class with this id in this region, from the cache or else the table; null when neither
     * has it.
     */
    public BWVehicleClass find(SQLiteDatabase db, String id, String regionId) {
        String key = keyOf(id, regionId);
        SoftReference<BWVehicleClass> reference = entries.get(key);
        BWVehicleClass vehicleClass = reference != null ? reference.get() : null;
        if (vehicleClass == null) {
            // The query asks for at most one row (limit "1"). String.valueOf turns a null id into
            // the text "null", which matches only a row storing that text.
            Cursor cursor = db.query("vehicleClass", VehicleClassContract.COLUMNS, "id = ? AND regionId = ? ",
                    new String[]{String.valueOf(id), String.valueOf(regionId)}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                vehicleClass = fromCursor(cursor);
                entries.put(key, new SoftReference<>(vehicleClass));
            }
            // The cursor is closed on both the found and not-found paths. A miss caches nothing,
            // so the table is queried again on the next call.
            cursor.close();
        }
        return vehicleClass;
    }
}
