/*
 * Implements the SupportSQLiteProgram bind calls over one of two targets held in statement. For
 * kind 0 the target is a plain list, and each bind stores its value at the bind index. For kind 1
 * the target is an SQLiteProgram, which receives each call unchanged. Each method casts statement
 * to the type its kind expects, so the object stored there must match the kind.
 */
package app.background;

import android.database.sqlite.SQLiteProgram;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteProgram;

// Kind 0 collects bound arguments in a list; kind 1 binds them to an SQLite program.
public class SqliteStatementBinder implements SupportSQLiteProgram {
    public final int kind;
    /**
     * This is a List when kind is 0 and an SQLiteProgram when kind is 1. The constructor shown
     * sets kind 1.
     */
    public Object statement;

    public SqliteStatementBinder(SQLiteProgram statement) {
        this.kind = 1;
        this.statement = statement;
    }

    @Override
    public void bindLong(int index, long value) {
        switch (this.kind) {
            case 0: {
                this.setAt(index, value);
                return;
            }
        }
        ((SQLiteProgram) this.statement).bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        switch (this.kind) {
            case 0: {
                this.setAt(index, value);
                return;
            }
        }

        ((SQLiteProgram) this.statement).bindBlob(index, value);

    }

    // Bind indices are 1-based; the list grows with nulls up to the index.
    public void setAt(int index, Object object) {
        // Example: binding index 3 on an empty list gives n = 2. The loop adds a null while the
        // size is 0, 1 and 2, which brings the size to 3, and then slot 2 is set. Binding index 1
        // on a list that already has elements just overwrites slot 0.
        int n = index - 1;
        int n2 = ((List) this.statement).size();
        if (n >= n2) {
            int n3 = ((List) this.statement).size();
            int n4 = n3;
            while (n4 <= n) {
                ((List) this.statement).add(null);
                ++n4;
            }
        }
        ((List) this.statement).set(n, object);
    }

    @Override
    public void clearBindings() {
        if (kind == 0) {
            ((List) this.statement).clear();
            return;
        }
        ((SQLiteProgram) this.statement).clearBindings();
    }

    /**
     * For the list target, close does nothing and the collected values stay in place.
     */
    @Override
    public void close() {
        switch (kind) {
            case 0: {
                return;
            }
        }

        ((SQLiteProgram) this.statement).close();
    }

    @Override
    public void bindString(int index, String object) {
        switch (this.kind) {
            case 0: {
                this.setAt(index, object);
                return;
            }
        }
        ((SQLiteProgram) this.statement).bindString(index, object);
    }

    @Override
    public void bindNull(int index) {
        switch (this.kind) {
            case 0: {
                this.setAt(index, null);
                return;
            }
        }
        ((SQLiteProgram) this.statement).bindNull(index);
    }

    @Override
    public void bindDouble(int index, double value) {
        switch (this.kind) {
            case 0: {
                this.setAt(index, value);
                return;
            }
        }
        ((SQLiteProgram) this.statement).bindDouble(index, value);
    }
}
