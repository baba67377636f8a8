/*
 * Returns the active vehicle as a read transaction. It first scans the soft-referenced vehicle
 * cache. Only when no cached active vehicle is found does it query ttVehicle for one row with
 * isActive = 1 and cache that row. The vehicle's class is then attached from the entry cache, and
 * null means no active vehicle exists.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWVehicle;

import app.db.ScheduleCache;
import app.db.VehicleColumns;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class VehicleLoader implements DatabaseHelper.ReadTransaction {
	public VehicleLoader(DatabaseHelper owner) {
	}

	@Override
	public <T> T execute() {
		ScheduleCache c = DatabaseHelper.scheduleCache;
		SQLiteDatabase db = DatabaseHelper.database;

		BWVehicle v = null;
		Iterator<Map.Entry<UUID,SoftReference<BWVehicle>>> i = c.entries.entrySet().iterator();
		while (i.hasNext()) {
			// A cleared soft reference yields null and the scan moves on. If the last entry is
			// inactive, v ends non-null but inactive.
			v = i.next().getValue().get();
			if (v != null && v.isActive()) {
				break;
			}
		}

		// No active vehicle cached: read it from the database
		if (v == null || !v.isActive()) {
			// The trailing "1" limits the query to a single row.
			Cursor cursor = db.query("ttVehicle", VehicleColumns.columns, "isActive = 1", null, null, null, null, "1");
			if (cursor.moveToFirst()) {
				v = c.fromCursor(cursor);
				c.entries.put(v.getId(), new SoftReference<BWVehicle>(v));
			} else {
				v = null;
			}
			cursor.close();
		}

		if (v == null) {
			return null;
		}
		
		v.setBwVehicleClass(DatabaseHelper.entryCache.find(db, v.getVehicleClassId(), "US"));
		return (T)v;
	}
}
