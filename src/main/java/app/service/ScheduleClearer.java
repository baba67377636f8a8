/*
 * Empties the schedule and scheduleEntry tables in one write transaction.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

/**
 *
 * Removes all schedule and schedule entries
 *
 */

public class ScheduleClearer implements DatabaseHelper.WriteTransaction {

    public ScheduleClearer(DatabaseHelper dh) {
    }

    @Override
    public boolean execute() {

        SQLiteDatabase database = DatabaseHelper.database;
        boolean result =
                database.delete("schedule", "1", null) >= 0;
        // Short-circuits, so entries are deleted only when the schedule delete succeeded.
        result = result && database.delete("scheduleEntry", "1", null) >= 0;
        return result;
    }
}
