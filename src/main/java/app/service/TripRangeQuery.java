/*
 * Read transaction that returns the stored trips lying wholly inside a time range, latest end
 * first, with organizations attached. It reads the shared static database directly, so it should
 * run through readTransaction, which holds the read lock.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;

import app.data.TripMapper;
import app.db.TripColumns;

public class TripRangeQuery implements DatabaseHelper.ReadTransaction {

	public final long startTime;
	public final long endTime;
	public final DatabaseHelper databaseHelper;

	public TripRangeQuery(DatabaseHelper databaseHelper, long start, long end) {
		this.databaseHelper = databaseHelper;
		startTime = start;
		endTime = end;
	}

	@Override
	public <T> T execute() {
		TripMapper mapper = DatabaseHelper.mapper;
		SQLiteDatabase database = DatabaseHelper.database;
		ArrayList<BWTrip> ret = new ArrayList<>();
		// Both ends must fall inside the range. For 1000 to 2000, a trip from 1200 to 1800 is
		// kept, while 900 to 1500 and 1500 to 2100 are not. Ties on end time sort by id,
		// descending.
		Cursor cursor = database.query("ttTrip", TripColumns.ALL,
			mapper.columnName("startTime") + " >= ? AND " + mapper.columnName("endTime") + " <= ?",
			new String[]{String.valueOf(startTime), String.valueOf(endTime)}, null, null, "endTime DESC, id DESC");
		if (cursor.moveToFirst()) {
			do {
				ret.add(mapper.fromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		DatabaseHelper.attachTripsOrganizations(databaseHelper, ret);
		return (T) ret;
	}
}
