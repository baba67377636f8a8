/*
 * Holds the query callback that the deferred query tasks report to.
 */
package app.background;

import androidx.room.RoomDatabase;

public final class QueryObserver {
    public RoomDatabase.QueryCallback tracker;
}
