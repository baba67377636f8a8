/*
 * Saves one vehicle to the ttVehicle table as a write transaction. It builds the column values,
 * then looks for an existing row by UUID, first in DatabaseHelper's shared soft-reference cache
 * and then with a one-row query. If a row is found it updates it, otherwise it inserts one.
 * Finally it caches the vehicle passed in. The database and cache are read from DatabaseHelper's
 * static fields, so both must be set before execute runs.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicle;

import app.db.ScheduleCache;
import app.db.VehicleColumns;

import java.lang.ref.SoftReference;
import java.util.UUID;

public class VehicleSaveTask implements DatabaseHelper.WriteTransaction {
    public final int synced;
    public final BWVehicle vehicle;

    /**
     * The helper argument is not kept; execute works only through DatabaseHelper's static fields.
     */
    public VehicleSaveTask(DatabaseHelper databaseHelper, BWVehicle vehicle, int synced) {
        this.vehicle = vehicle;
        this.synced = synced;
    }

    @Override
    public boolean execute() {
        ScheduleCache vehicleCache = DatabaseHelper.scheduleCache;
        SQLiteDatabase database = DatabaseHelper.database;
        BWVehicle vehicle = this.vehicle;
        int synced = this.synced;
        ContentValues values = new ContentValues();
        values.put("uuid", String.valueOf(vehicle.getId()));
        values.put("vehicleClassId", vehicle.getVehicleClassId());
        values.put("label", vehicle.getLabel());
        values.put("isActive", Boolean.valueOf(vehicle.isActive()));
        values.put("isDefault", Boolean.valueOf(vehicle.isDefault()));
        values.put("synced", Integer.valueOf(synced));
        UUID id = vehicle.getId();
        // Look for an existing row, first in the cache, then in the database
        SoftReference<BWVehicle> reference = vehicleCache.entries.get(id);
        BWVehicle existing = null;
        if (reference != null) {
            existing = reference.get();
        }
        if (existing == null) {
            Cursor cursor = database.query("ttVehicle", VehicleColumns.columns, "uuid = ? ",
                    new String[]{String.valueOf(id)}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                existing = vehicleCache.fromCursor(cursor);
                // The row read from the database is cached so later lookups for this UUID can skip
                // the query.
                vehicleCache.entries.put(existing.getId(), new SoftReference<>(existing));
            }
            cursor.close();
        }
        boolean saved;
        if (existing != null) {
            // Saved means at least one row changed. insert returns -1 on error, so any other row
            // id counts as saved.
            saved = database.update("ttVehicle", values, "uuid = ?", new String[]{String.valueOf(vehicle.getId())}) > 0;
        } else {
            saved = database.insert("ttVehicle", null, values) != -1L;
        }
        // The cache now holds the vehicle that was passed in, even when the update or insert
        // failed.
        vehicleCache.entries.put(vehicle.getId(), new SoftReference<>(vehicle));
        return saved;
    }
}
