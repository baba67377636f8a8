package app.background;

import java.util.List;

import storage.SqlStatement;

/**
 * Carries the SQL text together with its argument list and query callback.
 */
public final class BoundQuery implements SqlStatement {
    public String sql;
    public List<Object> args;
    public LocalDatabase.QueryCallback tracker;
}
