/*
 * Maps a ttVehicle cursor row to a BWVehicle and offers a map of soft references keyed by vehicle
 * UUID.
 */
package app.db;

import android.database.Cursor;

import com.talvolia.datamodel.BWVehicle;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * Reads ttVehicle rows and keeps the vehicles read or written, by id.
 */
public class ScheduleCache {

    public final HashMap<UUID, SoftReference<BWVehicle>> entries = new HashMap<>();

    /**
     * Maps the current row of a cursor over VehicleColumns.columns.
     */
    public BWVehicle fromCursor(Cursor cursor) {
        // Column 2 is passed before column 1, and both flags treat any nonzero value as true. The
        // last argument is always 0, and synced at index 5 is not read.
        BWVehicle vehicle = new BWVehicle(UUID.fromString(cursor.getString(0)), cursor.getString(2), cursor.getString(1),
                cursor.getInt(3) != 0, cursor.getInt(4) != 0, 0);
        return vehicle;
    }
}
