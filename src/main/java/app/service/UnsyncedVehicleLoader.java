/*
 * Reads every ttVehicle row with synced = 0 through the shared DatabaseHelper database and builds
 * each BWVehicle with the schedule cache. Each vehicle is also stored in that cache under a soft
 * reference keyed by its id. The list is returned from execute.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicle;

import app.db.ScheduleCache;
import app.db.VehicleColumns;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

// Loads all unsynced BWVehicle from localStorage
public class UnsyncedVehicleLoader implements DatabaseHelper.ReadTransaction {
    public UnsyncedVehicleLoader(DatabaseHelper h){
    }
    @Override
    public <T> T execute() {
        T ret;
        {
            ScheduleCache cache = DatabaseHelper.scheduleCache;
            SQLiteDatabase db = DatabaseHelper.database;
            ArrayList<BWVehicle> ret2 = new ArrayList<>();
            // No matching rows give an empty list; the result is cast unchecked to T, so callers
            // must expect an ArrayList<BWVehicle>.
            Cursor cursor = db.query("ttVehicle", VehicleColumns.columns, "synced = 0", null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    BWVehicle vehicle = cache.fromCursor(cursor);
                    ret2.add(vehicle);
                    // A SoftReference lets the cached vehicle be reclaimed under memory pressure
                    // while the returned list still holds it.
                    cache.entries.put(vehicle.getId(), new SoftReference<>(vehicle));
                } while (cursor.moveToNext());
            }
            cursor.close();
            ret = (T) ret2;
        }
        return ret;
    }
}
