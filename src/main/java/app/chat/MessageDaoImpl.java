/*
 * Stores chat messages in the MessageEntity table through Room and reads back the lowest index of
 * a dialog. Writes run inside a transaction and must not be called on the main thread. One shared
 * insert statement flattens each message's nested media, link, location and files objects into
 * prefixed columns. Deletion reuses one shared prepared statement per dialog.
 */
package app.chat;

import android.database.Cursor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class MessageDaoImpl implements MessageDao {
  /**
   * Database that owns the transactions and compiles every statement used here.
   */
  public final RoomDatabase __db;
  /**
   * Insert-or-replace adapter: a row whose key already exists is overwritten, so saving a message
   * again updates it.
   */
  public final EntityInsertionAdapter __insertionAdapterOfMessageEntity;
  /**
   * Reusable delete statement for all messages of one dialog; every acquire must be paired with a
   * release.
   */
  public final SharedSQLiteStatement __deletionAdapter;
  public MessageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 17 follow this column order, and bind below must fill exactly the same
        // positions.
        return "INSERT OR REPLACE INTO `MessageEntity` (`id`,`dialog_id`,`user_id`,`text`,`date`,`idx`,`title`,`description`,`media_id`,`media_mime_type`,`media_filename`,`media_size`,`link_url`,`link_report`,`location_lat`,`location_lng`,`files_files`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object item) {
        final MessageEntity entity = (MessageEntity) item;
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.id);
        }
        if (entity.dialogId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.dialogId);
        }
        if (entity.userId == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.userId);
        }
        if (entity.text == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.text);
        }
        // date and index are primitives, so they are always bound and never NULL.
        statement.bindLong(5, entity.date);
        statement.bindLong(6, entity.index);
        if (entity.title == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.title);
        }
        if (entity.description == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.description);
        }
        // A missing media object stores NULL in all four media columns, including size, so a null
        // object and a zero size stay distinguishable in the row.
        if (entity.media != null) {
          if (entity.media.id == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, entity.media.id);
          }
          if (entity.media.mimeType == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, entity.media.mimeType);
          }
          if (entity.media.filename == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, entity.media.filename);
          }
          statement.bindLong(12, entity.media.size);
        } else {
          statement.bindNull(9);
          statement.bindNull(10);
          statement.bindNull(11);
          statement.bindNull(12);
        }
        if (entity.link != null) {
          if (entity.link.url == null) {
            statement.bindNull(13);
          } else {
            statement.bindString(13, entity.link.url);
          }
          // SQLite has no boolean type, so the report flag is stored as 1 or 0.
          final int _tmp = entity.link.report ? 1 : 0;
          statement.bindLong(14, _tmp);
        } else {
          statement.bindNull(13);
          statement.bindNull(14);
        }
        // Both location columns are NULL when there is no location; otherwise both doubles are
        // stored, even 0.0.
        if (entity.location != null) {
          statement.bindDouble(15, entity.location.lat);
          statement.bindDouble(16, entity.location.lng);
        } else {
          statement.bindNull(15);
          statement.bindNull(16);
        }
        // Only the raw JSON text is stored; attachments are decoded from it when read.
        if (entity.files != null) {
          if (entity.files.filesJson == null) {
            statement.bindNull(17);
          } else {
            statement.bindString(17, entity.files.filesJson);
          }
        } else {
          statement.bindNull(17);
        }
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__deletionAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageEntity WHERE dialog_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertMessage(final MessageEntity message) {
    __db.assertNotSuspendingTransaction();
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageEntity.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessages(final List<MessageEntity> messages) {
    __db.assertNotSuspendingTransaction();
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageEntity.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByDialog(final String dialogId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deletionAdapter.acquire();
    int _argIndex = 1;
    if (dialogId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dialogId);
    }
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing after endTransaction returns the statement for reuse whether or not the delete
      // failed.
      __deletionAdapter.release(_stmt);
    }
  }

  @Override
  public Long getFirstIndex(final String dialogId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT idx FROM MessageEntity WHERE dialog_id=? ORDER BY idx ASC LIMIT 1", 1);
    int _argIndex = 1;
    if (dialogId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dialogId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        // A NULL idx value also maps to null rather than 0.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the query object are released in finally, so a failed read does not leak
      // them.
      _cursor.close();
      _statement.release();
    }
  }
}
