/*
 * Upserts one BWVehicleClass into the vehicleClass table, keyed by the pair of id and regionId,
 * and then stores it in the shared entry cache under a soft reference. The returned boolean
 * reports whether the database write succeeded.
 */
package app.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicleClass;

import app.db.EntryCache;

import java.lang.ref.SoftReference;

// Saves a BWVehicleClass to localStorage
public class VehicleClassSaver implements DatabaseHelper.WriteTransaction {
    public VehicleClassSaver(DatabaseHelper h, BWVehicleClass bwvc){
        vehicleClass = bwvc;
    }
    public final BWVehicleClass vehicleClass;
    @Override
    public boolean execute() {
        boolean ret;
        {
            EntryCache entryCache2 = DatabaseHelper.entryCache;
            SQLiteDatabase db = DatabaseHelper.database;
            ContentValues values = new ContentValues();
            // Column names here must match those used in the update's where clause and by
            // EntryCache.find.
            values.put("id", vehicleClass.getId());
            values.put("regionId", vehicleClass.getRegionId());
            values.put("minWeight", vehicleClass.getMinWeight());
            values.put("maxWeight", vehicleClass.getMaxWeight());
            values.put("regionLabel", vehicleClass.getRegionLabel());
            values.put("label", vehicleClass.getLabel());
            // Update the row when it already exists, insert it otherwise
            if (entryCache2.find(db, vehicleClass.getId(), vehicleClass.getRegionId()) != null) {
                // update returns the count of changed rows, so zero rows gives false.
                ret = db.update("vehicleClass", values, "id = ? AND regionId = ? ",
                        new String[]{String.valueOf(vehicleClass.getId()), String.valueOf(vehicleClass.getRegionId())}) > 0;
            } else {
                // insert returns -1 on error, so any other row id counts as success.
                ret = db.insert("vehicleClass", null, values) != -1L;
            }
            // The cache entry is replaced whatever ret is.
            entryCache2.entries.put(entryCache2.keyOf(vehicleClass), new SoftReference<>(vehicleClass));
        }
        return ret;
    }
}
