package app.background;

import storage.SqlDatabase;

/**
 * Holds the callback that DispatchTask and CallbackTask report executed SQL to.
 */
public final class QueryObserver
        implements SqlDatabase {
    public LocalDatabase.QueryCallback tracker;
}
