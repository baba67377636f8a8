/*
 * Write transaction that empties the group cache and deletes every row of groupTable. The where
 * clause matches all rows, and any row count, zero included, is returned as success.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import app.db.TripCache;

public class GroupDeleter implements DatabaseHelper.WriteTransaction {
    public GroupDeleter(DatabaseHelper dbHelper) {
    }

    @Override
    public boolean execute() {
        TripCache cache = DatabaseHelper.tripCache;
        SQLiteDatabase db = DatabaseHelper.database;
        cache.entries.clear();
        return db.delete("groupTable", "1", null) >= 0;
    }
}
