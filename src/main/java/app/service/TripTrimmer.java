/*
 * Write transaction that trims the trip table down to the trips with the latest end times.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

public class TripTrimmer implements DatabaseHelper.WriteTransaction {
    public TripTrimmer(DatabaseHelper databaseHelper, long n) {
        super();
        mKeep = n;
    }
    public final long mKeep;

    /**
     * Returns true only when at least one row was deleted. Example: with 12 trips and mKeep 10,
     * the 2 trips with the earliest end times are removed. With mKeep 0 the subquery is empty, so
     * every trip is removed.
     */
    @Override
    public boolean execute() {
        SQLiteDatabase database = DatabaseHelper.database;
        // Keep only the mKeep trips with the latest end time
        return database.delete("ttTrip",
                "id NOT IN (SELECT id FROM ttTrip ORDER BY endTime DESC LIMIT " + String.valueOf(mKeep) + ")", null) > 0;
    }
}
