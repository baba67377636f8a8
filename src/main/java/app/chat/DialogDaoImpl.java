/*
 * Maps DialogEntity objects to and from the DialogEntity table through Room. The constructor
 * builds three adapters, each pairing an SQL string with a bind() that fills its positional
 * parameters from an entity's fields. insert, update and delete each hand one entity to one
 * adapter after checking they are not on the main thread. Reads acquire a pooled RoomSQLiteQuery,
 * bind the id where there is one, walk the cursor and rebuild each entity from the constructor
 * plus lastMessageDate. The observe methods give a Callable to the invalidation tracker, which
 * re-runs it when the DialogEntity table changes and keeps the bound query until the Callable is
 * finalized.
 */
package app.chat;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation for DialogEntity; write methods run their adapter inside a database transaction.
 */
public final class DialogDaoImpl extends DialogDao {
    /**
     * Shared by all adapters and queries here; its invalidation tracker also drives every observe
     * method.
     */
    public final RoomDatabase database;

    /**
     * Used only by insert(); its SQL and bind() must list the six columns in the same order,
     * because parameters are matched by position.
     */
    public final EntityInsertionAdapter insertionAdapter;

    /**
     * Used only by delete(); it binds nothing but the id, so the other fields of the passed entity
     * do not affect which row goes.
     */
    public final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * Used only by update(); it binds seven parameters, and the seventh is the id again, for the
     * WHERE clause.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * All three adapters capture the same database; no statement is run while the DAO is being
     * built.
     */
    public DialogDaoImpl(RoomDatabase database) {
        this.database = database;

        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // OR REPLACE: when the new row conflicts with an existing one on a unique or
                // primary-key column, SQLite deletes the clashing row and writes this one, so the
                // later values win instead of the insert failing.
                return "INSERT OR REPLACE INTO `DialogEntity` (`id`,`title`,`unread_count`,`announcement`,`owner`," +
                        "`last_message_date`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                // The value arrives as Object, so passing anything but a DialogEntity fails here
                // with ClassCastException.
                final DialogEntity entity = (DialogEntity) value;
                // Parameter indexes start at 1. A null String cannot go to bindString, so each
                // nullable field is checked and bound as NULL instead.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }

                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }

                // The int count widens to long; SQLite integers hold up to 64 bits, so every int
                // value round-trips unchanged.
                statement.bindLong(3, entity.unreadCount);

                // Booleans are stored as 1 or 0. observeAnnouncement and observeNonAnnouncements
                // compare the column to exactly these values, and reads turn any non-zero value
                // back into true.
                statement.bindLong(4, entity.announcement ? 1L : 0L);

                statement.bindLong(5, entity.owner ? 1L : 0L);

                // Written as is; the ordered queries sort on this column, so larger values come
                // first.
                statement.bindLong(6, entity.lastMessageDate);
            }
        };
        // Builds the DELETE from the query below and binds only the key taken from the entity.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Matches by id only. A null id binds NULL, and id = NULL is never true in SQL, so
                // such a delete removes no rows.
                return "DELETE FROM `DialogEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                final DialogEntity entity = (DialogEntity) value;
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }
            }
        };
        // Rewrites every column of the matched row from the entity, including id.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // OR ABORT: a constraint failure stops this statement, undoes its own changes and
                // throws, so update() skips setTransactionSuccessful(). If no row has this id,
                // nothing changes and no error is raised.
                return "UPDATE OR ABORT `DialogEntity` SET `id` = ?,`title` = ?,`unread_count` = ?,`announcement` = ?," +
                        "`owner` = ?,`last_message_date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                final DialogEntity entity = (DialogEntity) value;
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.id);
                }

                if (entity.title == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.title);
                }

                statement.bindLong(3, entity.unreadCount);

                statement.bindLong(4, entity.announcement ? 1L : 0L);

                statement.bindLong(5, entity.owner ? 1L : 0L);

                statement.bindLong(6, entity.lastMessageDate);

                // Parameter 7 repeats the id for the WHERE clause, so the row is found by the
                // entity's current id: an entity whose id was changed in memory targets the row
                // with the new id, not the one it was read from.
                if (entity.id == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.id);
                }
            }
        };
    }

    @Override
    public void delete(DialogEntity entity) {
        // setTransactionSuccessful() is reached only when the adapter call returns normally, while endTransaction() in finally runs on
        // every path. insert() and update() use the same layout, so new write work belongs between
        // beginTransaction() and setTransactionSuccessful().
        database.assertNotSuspendingTransaction();
        // Throws IllegalStateException when called on the main thread, unless the database was
        // built to allow main-thread queries.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // handle() runs the DELETE once and returns the number of rows removed; that count is
            // dropped, so deleting an id that is not stored passes silently.
            deletionAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public DialogEntity getById(String id) {
        // Takes a pooled query object sized for one argument; it must go back to the pool, which
        // the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE id=?", 1);
        int _argIndex = 1;
        // A null id binds NULL; WHERE id=NULL matches nothing, so getById(null) returns null
        // rather than a row whose id is null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // Throws if the calling thread is inside a suspending (coroutine) transaction, where this
        // blocking read is not allowed.
        database.assertNotSuspendingTransaction();
        // Runs the query and returns a cursor over its rows; the null last argument means no
        // cancellation signal is used.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read; a missing or
            // renamed column throws IllegalArgumentException here instead of reading the wrong
            // slot.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
            final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
            final DialogEntity _result;
            // Only the first row is read. With no row the method returns null, so callers must
            // check for it.
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                final boolean _tmpAnnouncement;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
                // Any non-zero value reads as true: a stored 2 gives true and 0 gives false.
                _tmpAnnouncement = _tmp != 0;
                final boolean _tmpOwner;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                _tmpOwner = _tmp_1 != 0;
                // The constructor takes id, title, announcement, unreadCount, owner, which is not
                // the column order. It sets lastMessageDate to 0, so the stored value is assigned
                // right after; users stays the empty list the constructor creates, because this
                // query reads no users.
                _result = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                _result.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both steps run on every path, including when a column lookup throws, so the cursor
            // is closed and the pooled query is returned.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DialogEntity> getAll() {
        // No arguments are bound, and with no ORDER BY the row order is whatever SQLite yields.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
            final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
            // The list is sized from the row count; an empty table gives an empty list, never
            // null.
            final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
            // moveToNext() starts before the first row, so the loop visits each row once and ends
            // after the last.
            while (_cursor.moveToNext()) {
                final DialogEntity _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final int _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                final boolean _tmpAnnouncement;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
                _tmpAnnouncement = _tmp != 0;
                final boolean _tmpOwner;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                _tmpOwner = _tmp_1 != 0;
                _item = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                _item.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<DialogEntity> observeById(String id) {
        // The id is bound once here, so the returned LiveData follows that id for its whole life;
        // tracking another id needs a new call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE id=?", 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // The tracker re-runs call() whenever the DialogEntity table is invalidated, and false
        // means the query is not wrapped in a transaction. Observers get each fresh result,
        // including null after the row is deleted.
        return database.getInvalidationTracker().createLiveData(new String[] {"DialogEntity"}, false, new Callable<DialogEntity>() {
            @Override
            public DialogEntity call() {
                // The same statement object is queried on every re-run, so it keeps the id bound
                // above.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
                    final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
                    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
                    final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
                    final DialogEntity _result;
                    // No matching row yields null, which the LiveData hands to observers as a
                    // value.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final boolean _tmpAnnouncement;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
                        _tmpAnnouncement = _tmp != 0;
                        final boolean _tmpOwner;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                        _tmpOwner = _tmp_1 != 0;
                        _result = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                        _result.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per call. The statement outlives each call() and
                    // is passed to release() in finalize() instead.
                    _cursor.close();
                }
            }

            // finalize() runs only when the garbage collector reclaims this Callable, so the query
            // object stays out of the pool until the LiveData holding it becomes unreachable.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<DialogEntity> observeAnnouncement() {
        // announcement=1 matches rows the adapters wrote with true. LIMIT 1 without ORDER BY means
        // that when several rows qualify, which one comes back is up to SQLite and can change
        // between runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE announcement=1 LIMIT 1", 0);
        // Watches the whole table, so a change to any dialog, announcement or not, re-runs this
        // query.
        return database.getInvalidationTracker().createLiveData(new String[] {"DialogEntity"}, false, new Callable<DialogEntity>() {
            @Override
            public DialogEntity call() {
                // No argument is bound, so every re-run executes the same query text unchanged.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
                    final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
                    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
                    final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
                    final DialogEntity _result;
                    // No announcement row gives null to observers.
                    if (_cursor.moveToFirst()) {
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final boolean _tmpAnnouncement;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
                        _tmpAnnouncement = _tmp != 0;
                        final boolean _tmpOwner;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                        _tmpOwner = _tmp_1 != 0;
                        _result = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                        _result.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<DialogEntity>> observeNonAnnouncements() {
        // Keeps rows whose announcement is stored as 0, newest first: dates 5, 9 and 7 come back
        // as 9, 7, 5. Rows with equal dates have no set order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE announcement=0 ORDER BY last_message_date DESC", 0);
        return database.getInvalidationTracker().createLiveData(new String[] {"DialogEntity"}, false, new Callable<List<DialogEntity>>() {
            @Override
            public List<DialogEntity> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
                    final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
                    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
                    final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
                    // No matching rows give an empty list rather than null.
                    final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DialogEntity _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final boolean _tmpAnnouncement;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
                        _tmpAnnouncement = _tmp != 0;
                        final boolean _tmpOwner;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                        _tmpOwner = _tmp_1 != 0;
                        _item = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                        _item.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<DialogEntity>> observeAll() {
        // Same ordering as observeNonAnnouncements but includes announcement rows, so an
        // announcement sits among the others by its date.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity ORDER BY last_message_date DESC", 0);
        return database.getInvalidationTracker().createLiveData(new String[] {"DialogEntity"}, false, new Callable<List<DialogEntity>>() {
            @Override
            public List<DialogEntity> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
                    final int _cursorIndexOfAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
                    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
                    final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
                    final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DialogEntity _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final boolean _tmpAnnouncement;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
                        _tmpAnnouncement = _tmp != 0;
                        final boolean _tmpOwner;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                        _tmpOwner = _tmp_1 != 0;
                        _item = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                        _item.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insert(DialogEntity entity) {
        // Same thread checks and transaction layout as delete().
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Runs the INSERT OR REPLACE for this one entity; any generated row id is not returned
            // to the caller.
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(DialogEntity entity) {
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // handle() returns the number of rows changed, which is dropped; an entity whose id
            // matches no row leaves the table unchanged without an error.
            updateAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
