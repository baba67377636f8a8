/*
 * Groups a SQL string, its bound arguments and a query callback.
 */
package app.background;

import java.util.List;

import androidx.room.RoomDatabase;

public final class BoundQuery {
    public String sql;
    public List<Object> args;
    public RoomDatabase.QueryCallback tracker;
}
