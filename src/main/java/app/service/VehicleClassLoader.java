/*
 * Loads every row of the vehicleClass table as BWVehicleClass objects. It returns them as a list
 * and stores each one in the entry cache under a soft reference.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.EntryCache;
import app.db.VehicleClassContract;

import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Reads all vehicle classes and puts each one in the table's cache.
 */
public class VehicleClassLoader implements DatabaseHelper.ReadTransaction {

    public VehicleClassLoader(DatabaseHelper databaseHelper) {
    }

    @SuppressWarnings("unchecked")
    @Override public <T> T execute() {

        EntryCache classCache = DatabaseHelper.entryCache;
        SQLiteDatabase database = DatabaseHelper.database;
        ArrayList result = new ArrayList<>();
        Cursor cursor = database.query("vehicleClass", VehicleClassContract.COLUMNS, null, null, null, null, null);
        // An empty table skips the loop, so an empty list is returned and the cursor is still
        // closed.
        if (cursor.moveToFirst()) {
            do {
                BWVehicleClass vehicleClass = classCache.fromCursor(cursor);
                result.add(vehicleClass);
                // Rows with the same keyOf value overwrite each other's cache entry, while the
                // returned list keeps both.
                classCache.entries.put(classCache.keyOf(vehicleClass), new SoftReference<>(vehicleClass));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return (T)result;
    }
}
