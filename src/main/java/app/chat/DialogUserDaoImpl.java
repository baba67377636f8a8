/*
 * Stores and reads rows of the DialogUserEntity link table, each pairing a dialog id with a user
 * id, and returns the users linked to a dialog. Inserts and deletes go through two adapters, each
 * call wrapped in begin, mark-successful and end. Reads bind an id, walk the cursor and rebuild
 * UserEntity objects, setting avatarUrl, initials and shortName after the constructor.
 * observeUsersInDialog watches both the user and link tables, so a change to either re-runs its
 * query.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.Path;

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
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room DAO implementation for DialogUserEntity; write methods run their adapter inside a database transaction.
 */
public final class DialogUserDaoImpl extends DialogUserDao {
    /**
     * Used by every adapter and query in this class; its invalidation tracker feeds
     * observeUsersInDialog.
     */
    public final RoomDatabase database;

    /**
     * Serves both insertDialogUser and insertDialogUsers.
     */
    public final EntityInsertionAdapter insertionAdapter;

    public final EntityDeletionOrUpdateAdapter deletionAdapter;

    public DialogUserDaoImpl(RoomDatabase database) {
        this.database = database;

        // Binds the two ids in the column order of the INSERT below.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            public String createQuery() {
                // OR REPLACE: if the table has a uniqueness constraint covering these columns,
                // re-adding an existing pair replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `DialogUserEntity` (`dialog_id`,`user_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                final DialogUserEntity entity = (DialogUserEntity) value;
                // Either id may be null and is then bound as NULL.
                if (entity.dialogId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.dialogId);
                }

                if (entity.userId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.userId);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public String createQuery() {
                // Both columns must match, so deleting the pair (d1, u1) leaves (d1, u2) and (d2,
                // u1) in place. A null in either id matches nothing, because = NULL is never true.
                return "DELETE FROM `DialogUserEntity` WHERE `dialog_id` = ? AND `user_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                final DialogUserEntity entity = (DialogUserEntity) value;
                if (entity.dialogId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.dialogId);
                }

                if (entity.userId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.userId);
                }
            }
        };
        new AtomicBoolean(false);
    }

    @Override
    public int countDialogsForUser(String userId) {
        // Counts link rows for this user, which is the number of dialogs it belongs to when each
        // pair is stored once. A null userId binds NULL, matches no row and yields 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(user_id) from DialogUserEntity WHERE user_id=?", 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // An aggregate without GROUP BY returns exactly one row, so moveToFirst() succeeds and
            // the else branch is only a fallback.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closed and released on every path, including a throw while reading.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteDialogUser(DialogUserEntity entity) {
        // setTransactionSuccessful() is reached only when the adapter call returns normally, while endTransaction() in finally runs on
        // every path.
        database.assertNotSuspendingTransaction();
        // Throws IllegalStateException on the main thread unless the database allows main-thread
        // queries.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // The entity's dialogId and userId pick the row. handle() returns the rows removed and
            // that count is dropped, so removing an absent link is silent.
            deletionAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<UserEntity> getUsersInDialog(String dialogId) {
        // The inner join keeps only users that have a link row for this dialog; a link whose
        // user_id has no UserEntity row is left out.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity INNER JOIN DialogUserEntity ON UserEntity.id=DialogUserEntity.user_id WHERE DialogUserEntity.dialog_id=?", 1);
        int _argIndex = 1;
        if (dialogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dialogId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // SELECT * also returns the link table's columns; they are ignored, and only the user
            // columns below are read by name.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
            final int _cursorIndexOfInitials = CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
            final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
            final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
            final int _cursorIndexOfIsBot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
            final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
            final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserEntity _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final boolean _tmpIsOnline;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
                _tmpIsOnline = _tmp != 0;
                final boolean _tmpIsMe;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMe);
                _tmpIsMe = _tmp_1 != 0;
                final boolean _tmpIsBot;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsBot);
                _tmpIsBot = _tmp_2 != 0;
                // The constructor takes id, name, isOnline, isMe and isBot; the three string
                // fields it does not take are filled from their columns right after.
                _item = new UserEntity(_tmpId, _tmpName, _tmpIsOnline, _tmpIsMe, _tmpIsBot);
                final String _tmpAvatarUrl;
                if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                    _tmpAvatarUrl = null;
                } else {
                    _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                }
                _item.avatarUrl = _tmpAvatarUrl;
                final String _tmpInitials;
                if (_cursor.isNull(_cursorIndexOfInitials)) {
                    _tmpInitials = null;
                } else {
                    _tmpInitials = _cursor.getString(_cursorIndexOfInitials);
                }
                _item.initials = _tmpInitials;
                final String _tmpShortName;
                if (_cursor.isNull(_cursorIndexOfShortName)) {
                    _tmpShortName = null;
                } else {
                    _tmpShortName = _cursor.getString(_cursorIndexOfShortName);
                }
                _item.shortName = _tmpShortName;
                _result.add(_item);
            }
            // A dialog with no links, or a null dialogId, gives an empty list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<UserEntity>> observeUsersInDialog(String dialogId) {
        // dialogId is bound once, so the LiveData keeps following that one dialog.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEntity INNER JOIN DialogUserEntity ON UserEntity.id=DialogUserEntity.user_id WHERE DialogUserEntity.dialog_id=?", 1);
        int _argIndex = 1;
        if (dialogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dialogId);
        }
        // Both tables are tracked: adding or removing a link, or editing a member's user row,
        // re-runs call().
        return database.getInvalidationTracker().createLiveData(new String[] {"UserEntity",
            "DialogUserEntity"}, false, new Callable<List<UserEntity>>() {
            @Override
            public List<UserEntity> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    final int _cursorIndexOfInitials = CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
                    final int _cursorIndexOfIsOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
                    final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
                    final int _cursorIndexOfIsBot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
                    final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
                    final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserEntity _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpIsOnline;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
                        _tmpIsOnline = _tmp != 0;
                        final boolean _tmpIsMe;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMe);
                        _tmpIsMe = _tmp_1 != 0;
                        final boolean _tmpIsBot;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBot);
                        _tmpIsBot = _tmp_2 != 0;
                        _item = new UserEntity(_tmpId, _tmpName, _tmpIsOnline, _tmpIsMe, _tmpIsBot);
                        final String _tmpAvatarUrl;
                        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                            _tmpAvatarUrl = null;
                        } else {
                            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                        }
                        _item.avatarUrl = _tmpAvatarUrl;
                        final String _tmpInitials;
                        if (_cursor.isNull(_cursorIndexOfInitials)) {
                            _tmpInitials = null;
                        } else {
                            _tmpInitials = _cursor.getString(_cursorIndexOfInitials);
                        }
                        _item.initials = _tmpInitials;
                        final String _tmpShortName;
                        if (_cursor.isNull(_cursorIndexOfShortName)) {
                            _tmpShortName = null;
                        } else {
                            _tmpShortName = _cursor.getString(_cursorIndexOfShortName);
                        }
                        _item.shortName = _tmpShortName;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per call. The statement is kept for later calls
                    // and passed to release() in finalize().
                    _cursor.close();
                }
            }

            // Runs only when this Callable is garbage-collected; until then the query object is
            // held out of the pool.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insertDialogUser(DialogUserEntity entity) {
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Inserts one link; any row id is not returned.
            insertionAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertDialogUsers(List<DialogUserEntity> list) {
        database.assertNotSuspendingTransaction();
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // The whole list goes in one transaction: if the third of three inserts throws,
            // setTransactionSuccessful() is skipped and the first two are rolled back as well. An
            // empty list commits with nothing written.
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Not implemented by this DAO
    @Override
    public Path createBubblePath(float left, float top, float right, float bottom) {
        // Throws AbstractMethodError, an Error rather than an Exception, so a catch of Exception
        // does not stop it.
        throw new AbstractMethodError();
    }

    // Not implemented by this DAO
    @Override
    public void writeBytes(byte[] data, int offset, int size) {
        // Same as createBubblePath: every call throws and no bytes are written.
        throw new AbstractMethodError();
    }
}
