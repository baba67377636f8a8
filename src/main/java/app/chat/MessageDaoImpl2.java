/*
 * Turns the rows of one dialog's messages into observable lists of message items, each paired with
 * the user rows that match its sender id. Each public query binds its arguments to a pooled Room
 * statement and hands Room a callable, and Room reruns that callable whenever the message or user
 * tables change. The callable reads every matching message row inside a transaction, gathering the
 * distinct sender ids into a map of empty lists. attachUsers then fills those lists from the user
 * table, in batches, and a second pass over the rewound cursor builds one item per row, joined
 * through that map. The only shared state is the database handle, and the key map must be complete
 * and filled before the second pass reads from it.
 */
package app.chat;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Reads messages for the MessageRepository interface. Every read returns LiveData, so no method
 * here queries the database at call time; the work happens later in Room's background callable.
 */
public final class MessageDaoImpl2 implements MessageRepository {
    /**
     * The database that every statement, transaction and invalidation tracker in this class comes
     * from. It is the only state the instance holds, so one instance can serve any number of
     * concurrent observers.
     */
    public final RoomDatabase __db;

    /**
     * Stores the database handle and does nothing else; no query or statement is prepared until a
     * read method is called.
     */
    public MessageDaoImpl2(RoomDatabase __db) {
        this.__db = __db;
    }

    /**
     * Returns a LiveData of every message in the dialog, newest first. Each message comes with its
     * sender's user rows, and the list is recomputed whenever either table changes.
     */
    @Override
    public LiveData<List<MessageItem>> getMessages(final String dialogId) {
        // SELECT * returns the message columns together with the flattened media_, link_,
        // location_ and files_ columns. Those are regrouped into nested objects below, so renaming
        // a column here or in the table means updating the lookups by name further down.
        final String _sql = "SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC";
        // One bound argument. The statement is kept for as long as the callable below exists and
        // goes back to Room's pool only in finalize, so it must not be released anywhere else.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null dialog id binds SQL NULL, and dialog_id = NULL is never true in SQL, so that call
        // emits an empty list rather than failing.
        if (dialogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dialogId);
        }
        // Both table names are listed because the result mixes message rows with user rows: a
        // change to a user's name or avatar must refresh the list too, not only a change to a
        // message. The true flag makes Room run the callable inside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserEntity","MessageEntity"}, true, new Callable<List<MessageItem>>() {
            @Override
            public List<MessageItem> call() {
                final Object _result;
                // Throws if Room's main-thread check applies and this runs on the UI thread; the
                // LiveData normally runs it on Room's query executor, so reaching here on the main
                // thread means the callable was called directly.
                __db.assertNotMainThread();
                // The message query and the user query inside attachUsers run in one transaction,
                // so the users attached always belong to the same database state as the messages
                // they are attached to.
                __db.beginTransaction();
                try {
                    // The statement keeps its bound dialog id across reruns, so every rerun of
                    // this callable queries the same dialog.
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        // Each column is found by name once per run, before any rows are read. A
                        // missing column throws at this point, so a schema change fails loudly
                        // instead of giving shifted values.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialog_id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                        final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                        // The _1 suffix keeps the media id's index apart from the message id's
                        // index above; both columns end in id, but this one is media_id.
                        final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
                        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
                        final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "media_filename");
                        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "media_size");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
                        final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "link_report");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lng");
                        final int _cursorIndexOfFilesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "files_files");
                        // Maps each distinct sender id to a list that attachUsers fills in later.
                        // Every message from the same sender receives that same list object.
                        final ArrayMap<String, ArrayList<UserEntity>> _collectionUsers = new ArrayMap<String, ArrayList<UserEntity>>();
                        // First pass: only collects keys and builds no items, because the user
                        // query needs all ids before any item can be completed.
                        while (_cursor.moveToNext()) {
                            // Rows without a user_id add no key; in the second pass they get an
                            // empty user list of their own.
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfUserId);
                                ArrayList<UserEntity> _tmpUsersCollection = _collectionUsers.get(_tmpKey);
                                // A list is created only the first time an id is seen. For
                                // example, three messages from "a" and one from "b" give two keys
                                // and two lists, so attachUsers looks up two ids, not four.
                                if (_tmpUsersCollection == null) {
                                    _tmpUsersCollection = new ArrayList<UserEntity>();
                                    _collectionUsers.put(_tmpKey, _tmpUsersCollection);
                                }
                            }
                        }
                        // Rewinds to before the first row; without this the second while loop
                        // would start past the end and the method would return an empty list even
                        // when rows exist.
                        _cursor.moveToPosition(-1);
                        // Fills every list in the map before any item is built. It runs on this
                        // thread inside the open transaction and may issue several queries when
                        // there are many senders.
                        attachUsers(_collectionUsers);
                        // Sized to the row count so the list never has to grow while items are
                        // added.
                        final List<MessageItem> _result_1 = new ArrayList<MessageItem>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final MessageItem _item;
                            final MessageEntity _tmpEntity;
                            // The entity is set to null only when all seventeen columns are NULL;
                            // a single non-null column, even just link_report, makes a full entity
                            // with nulls or zeros elsewhere.
                            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDialogId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfIdx) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfFilesJson)) {
                                _tmpEntity = null;
                            } else {
                                // Text columns are checked for NULL one by one so that a missing
                                // value becomes a Java null instead of whatever the cursor gives
                                // for a NULL string.
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpDialogId;
                                if (_cursor.isNull(_cursorIndexOfDialogId)) {
                                    _tmpDialogId = null;
                                } else {
                                    _tmpDialogId = _cursor.getString(_cursorIndexOfDialogId);
                                }
                                final String _tmpUserId;
                                if (_cursor.isNull(_cursorIndexOfUserId)) {
                                    _tmpUserId = null;
                                } else {
                                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                }
                                // date and idx are read as longs with no NULL check, so a NULL in
                                // either is left to the cursor's own handling of getLong on NULL.
                                final long _tmpDate;
                                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                                final long _tmpIdx;
                                _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
                                final MediaItem _tmpMedia;
                                // A media object exists when any one of its four columns is
                                // non-null. For example, a row with only media_filename set still
                                // gets a MediaItem whose id and mime type are null.
                                if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize)) {
                                    _tmpMedia = null;
                                } else {
                                    final String _tmpId_1;
                                    if (_cursor.isNull(_cursorIndexOfId_1)) {
                                        _tmpId_1 = null;
                                    } else {
                                        _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
                                    }
                                    final String _tmpMimeType;
                                    if (_cursor.isNull(_cursorIndexOfMimeType)) {
                                        _tmpMimeType = null;
                                    } else {
                                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                                    }
                                    final String _tmpFilename;
                                    if (_cursor.isNull(_cursorIndexOfFilename)) {
                                        _tmpFilename = null;
                                    } else {
                                        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
                                    }
                                    // Unlike the three strings, the size has no NULL check, so a
                                    // media row with a filename but no size passes the cursor's
                                    // value for NULL straight to the constructor.
                                    final long _tmpSize;
                                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                                    _tmpMedia = new MediaItem(_tmpId_1,_tmpMimeType,_tmpFilename,_tmpSize);
                                }
                                final LinkData _tmpLink;
                                // A link object exists when either the URL or the report flag is
                                // set, so a report flag with no URL gives a LinkData whose url is
                                // null.
                                if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport)) {
                                    _tmpLink = null;
                                } else {
                                    final String _tmpUrl;
                                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                                        _tmpUrl = null;
                                    } else {
                                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                                    }
                                    // The URL goes to the constructor, and the report flag is set
                                    // as a field after it.
                                    _tmpLink = new LinkData(_tmpUrl);
                                    final int _tmpReport;
                                    // The flag is stored as an integer; any non-zero value counts
                                    // as true, so 1 and 2 both become true and only 0 becomes
                                    // false.
                                    _tmpReport = _cursor.getInt(_cursorIndexOfReport);
                                    _tmpLink.report = _tmpReport != 0;
                                }
                                final LocationData _tmpLocation;
                                // A location exists when either coordinate is non-null; both are
                                // then read as doubles without NULL checks, so a lone latitude
                                // still produces a LocationData with whatever the cursor gives for
                                // the missing longitude.
                                if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
                                    _tmpLocation = null;
                                } else {
                                    final double _tmpLatitude;
                                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                                    final double _tmpLongitude;
                                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                                    _tmpLocation = new LocationData(_tmpLatitude,_tmpLongitude);
                                }
                                final FilesData _tmpFiles;
                                // The files column is copied as a raw JSON string and is not
                                // parsed here; a NULL column leaves files null rather than
                                // pointing to an empty FilesData.
                                if (!_cursor.isNull(_cursorIndexOfFilesJson)) {
                                    _tmpFiles = new FilesData();
                                    _tmpFiles.filesJson = _cursor.isNull(_cursorIndexOfFilesJson) ? null : _cursor.getString(_cursorIndexOfFilesJson);
                                } else {
                                    _tmpFiles = null;
                                }
                                // The constructor takes id, dialog id, user id, date and idx; text
                                // goes through setText, while title, description and the four
                                // nested objects are set as fields afterwards.
                                _tmpEntity = new MessageEntity(_tmpId,_tmpDialogId,_tmpUserId,_tmpDate,_tmpIdx);
                                _tmpEntity.setText(_cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText));
                                _tmpEntity.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                                _tmpEntity.description = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
                                _tmpEntity.media = _tmpMedia;
                                _tmpEntity.link = _tmpLink;
                                _tmpEntity.location = _tmpLocation;
                                _tmpEntity.files = _tmpFiles;
                            }
                            // Joins the row back to its users through the same sender id that was
                            // used as a key in the first pass.
                            final ArrayList<UserEntity> _tmpUsersCollection_1;
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUserId);
                                _tmpUsersCollection_1 = _collectionUsers.get(_tmpKey_1);
                            } else {
                                _tmpUsersCollection_1 = null;
                            }
                            // A null here means the row had no user_id. A sender id with no
                            // matching user row still finds its list in the map, just an empty
                            // one.
                            if (_tmpUsersCollection_1 == null) {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                // Each message without a sender gets its own fresh empty list, so
                                // items never share that empty list.
                                _item.users = new ArrayList<UserEntity>();
                            } else {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                // The list is shared by every item from this sender, so adding to
                                // or removing from one item's users changes the users of all of
                                // them.
                                _item.users = _tmpUsersCollection_1;
                            }
                            _result_1.add(_item);
                        }
                        // Marks the transaction as successful only after every row has been
                        // mapped; if an exception is thrown before this, endTransaction rolls it
                        // back instead.
                        __db.setTransactionSuccessful();
                        // The result is set only on success; if anything throws before this, no
                        // list is returned and the exception goes to Room's LiveData machinery.
                        _result = _result_1;
                    } finally {
                        // Closes the cursor before the transaction ends, whether or not mapping
                        // succeeded.
                        _cursor.close();
                    }
                } finally {
                    // Always ends the transaction, so a failure in the query or in attachUsers
                    // never leaves it open on the database.
                    __db.endTransaction();
                }
                return (List<MessageItem>)_result;
            }

            // Returns the statement to Room's pool once the callable is garbage-collected, which
            // lets the LiveData rerun the same bound statement for as long as it lives.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Same mapping as getMessages, limited by a date bound. Returns the dialog's messages whose
     * date is strictly greater than the given value, newest first, with users attached.
     */
    @Override
    public LiveData<List<MessageItem>> getMessagesBefore(final String dialogId, final long date) {
        // The comparison is date > ?, so for rows dated 900, 1000 and 1100 and a date of 1000 only
        // the 1100 row is returned; a row dated exactly 1000 is left out.
        final String _sql = "SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date > ? ORDER BY date DESC";
        // Two placeholders: the dialog id first, then the date bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (dialogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dialogId);
        }
        // The date is a primitive long and is always bound; only the dialog id can be NULL.
        _argIndex = 2;
        _statement.bindLong(_argIndex, date);
        // The same two tables trigger a rerun, and the bound date stays fixed for the life of this
        // LiveData, so a different bound needs a new call.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserEntity","MessageEntity"}, true, new Callable<List<MessageItem>>() {
            @Override
            public List<MessageItem> call() {
                final Object _result;
                // Like every callable here, this one must run off the main thread, inside the
                // transaction opened by the next line.
                __db.assertNotMainThread();
                __db.beginTransaction();
                try {
                    // The cursor holds only the rows that passed the date filter, so the user
                    // lookup below covers only their senders.
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialog_id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                        final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                        final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
                        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
                        final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "media_filename");
                        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "media_size");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
                        final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "link_report");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lng");
                        final int _cursorIndexOfFilesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "files_files");
                        // The sender map is rebuilt on each rerun, so users who no longer send in
                        // this date range drop out of the lookup.
                        final ArrayMap<String, ArrayList<UserEntity>> _collectionUsers = new ArrayMap<String, ArrayList<UserEntity>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfUserId);
                                ArrayList<UserEntity> _tmpUsersCollection = _collectionUsers.get(_tmpKey);
                                if (_tmpUsersCollection == null) {
                                    _tmpUsersCollection = new ArrayList<UserEntity>();
                                    _collectionUsers.put(_tmpKey, _tmpUsersCollection);
                                }
                            }
                        }
                        // The rewind must come after the key pass and before the building pass,
                        // for the same reason as in getMessages.
                        _cursor.moveToPosition(-1);
                        // Called with an empty map when no row has a user_id or no rows match;
                        // attachUsers then returns at once without querying.
                        attachUsers(_collectionUsers);
                        final List<MessageItem> _result_1 = new ArrayList<MessageItem>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final MessageItem _item;
                            final MessageEntity _tmpEntity;
                            // The all-NULL test covers every column, the date included, even
                            // though the WHERE clause filters on date.
                            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDialogId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfIdx) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfFilesJson)) {
                                _tmpEntity = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpDialogId;
                                if (_cursor.isNull(_cursorIndexOfDialogId)) {
                                    _tmpDialogId = null;
                                } else {
                                    _tmpDialogId = _cursor.getString(_cursorIndexOfDialogId);
                                }
                                final String _tmpUserId;
                                if (_cursor.isNull(_cursorIndexOfUserId)) {
                                    _tmpUserId = null;
                                } else {
                                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                }
                                final long _tmpDate;
                                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                                final long _tmpIdx;
                                _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
                                final MediaItem _tmpMedia;
                                // Media, link and location follow the same rule as in getMessages:
                                // any one non-null column in a group creates that group's object.
                                if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize)) {
                                    _tmpMedia = null;
                                } else {
                                    final String _tmpId_1;
                                    if (_cursor.isNull(_cursorIndexOfId_1)) {
                                        _tmpId_1 = null;
                                    } else {
                                        _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
                                    }
                                    final String _tmpMimeType;
                                    if (_cursor.isNull(_cursorIndexOfMimeType)) {
                                        _tmpMimeType = null;
                                    } else {
                                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                                    }
                                    final String _tmpFilename;
                                    if (_cursor.isNull(_cursorIndexOfFilename)) {
                                        _tmpFilename = null;
                                    } else {
                                        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
                                    }
                                    final long _tmpSize;
                                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                                    _tmpMedia = new MediaItem(_tmpId_1,_tmpMimeType,_tmpFilename,_tmpSize);
                                }
                                final LinkData _tmpLink;
                                if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport)) {
                                    _tmpLink = null;
                                } else {
                                    final String _tmpUrl;
                                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                                        _tmpUrl = null;
                                    } else {
                                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                                    }
                                    _tmpLink = new LinkData(_tmpUrl);
                                    final int _tmpReport;
                                    _tmpReport = _cursor.getInt(_cursorIndexOfReport);
                                    _tmpLink.report = _tmpReport != 0;
                                }
                                final LocationData _tmpLocation;
                                if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
                                    _tmpLocation = null;
                                } else {
                                    final double _tmpLatitude;
                                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                                    final double _tmpLongitude;
                                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                                    _tmpLocation = new LocationData(_tmpLatitude,_tmpLongitude);
                                }
                                final FilesData _tmpFiles;
                                if (!_cursor.isNull(_cursorIndexOfFilesJson)) {
                                    _tmpFiles = new FilesData();
                                    _tmpFiles.filesJson = _cursor.isNull(_cursorIndexOfFilesJson) ? null : _cursor.getString(_cursorIndexOfFilesJson);
                                } else {
                                    _tmpFiles = null;
                                }
                                _tmpEntity = new MessageEntity(_tmpId,_tmpDialogId,_tmpUserId,_tmpDate,_tmpIdx);
                                _tmpEntity.setText(_cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText));
                                _tmpEntity.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                                _tmpEntity.description = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
                                _tmpEntity.media = _tmpMedia;
                                _tmpEntity.link = _tmpLink;
                                _tmpEntity.location = _tmpLocation;
                                _tmpEntity.files = _tmpFiles;
                            }
                            // Rows without a sender get an empty list of their own; rows with a
                            // sender get the list shared through the map.
                            final ArrayList<UserEntity> _tmpUsersCollection_1;
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUserId);
                                _tmpUsersCollection_1 = _collectionUsers.get(_tmpKey_1);
                            } else {
                                _tmpUsersCollection_1 = null;
                            }
                            if (_tmpUsersCollection_1 == null) {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                _item.users = new ArrayList<UserEntity>();
                            } else {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                _item.users = _tmpUsersCollection_1;
                            }
                            _result_1.add(_item);
                        }
                        // The transaction only reads, but it is still marked as successful so that
                        // endTransaction commits rather than rolls back.
                        __db.setTransactionSuccessful();
                        _result = _result_1;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
                // The result holds the finished list here, since any exception thrown earlier
                // would have left the method before this line.
                return (List<MessageItem>)_result;
            }

            // Releases the two-argument statement back to Room's pool once Room drops this
            // callable.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns a LiveData holding only the newest message of the dialog with its users, or null
     * when the dialog has no messages.
     */
    @Override
    public LiveData<MessageItem> getMessage(final String dialogId) {
        // LIMIT 1 after ORDER BY date DESC keeps only the newest row; with two rows of the same
        // newest date, the query does not say which one is kept.
        final String _sql = "SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? ORDER BY date DESC LIMIT 1";
        // One placeholder for the dialog id; a null id binds NULL and, as elsewhere, matches no
        // row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (dialogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dialogId);
        }
        // The value type is a single item, not a list, but both tables still trigger a recompute,
        // so a renamed sender also refreshes the value.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserEntity","MessageEntity"}, true, new Callable<MessageItem>() {
            @Override
            public MessageItem call() {
                final Object _result;
                __db.assertNotMainThread();
                __db.beginTransaction();
                try {
                    // With LIMIT 1 the cursor holds zero or one row.
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialog_id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                        final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                        final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
                        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
                        final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "media_filename");
                        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "media_size");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
                        final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "link_report");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lng");
                        final int _cursorIndexOfFilesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "files_files");
                        final ArrayMap<String, ArrayList<UserEntity>> _collectionUsers = new ArrayMap<String, ArrayList<UserEntity>>();
                        // Because of LIMIT 1 this key pass runs at most once and collects at most
                        // one sender id.
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfUserId);
                                ArrayList<UserEntity> _tmpUsersCollection = _collectionUsers.get(_tmpKey);
                                if (_tmpUsersCollection == null) {
                                    _tmpUsersCollection = new ArrayList<UserEntity>();
                                    _collectionUsers.put(_tmpKey, _tmpUsersCollection);
                                }
                            }
                        }
                        // The rewind is still needed even though moveToFirst follows, because the
                        // key pass leaves the cursor past its only row.
                        _cursor.moveToPosition(-1);
                        attachUsers(_collectionUsers);
                        final MessageItem _result_1;
                        // moveToFirst returns false on an empty cursor; that is the case where the
                        // LiveData emits null instead of an item.
                        if (_cursor.moveToFirst()) {
                            final MessageItem _item;
                            final MessageEntity _tmpEntity;
                            // Even with a row present, the entity can still be null if all
                            // seventeen columns are NULL, giving an item that has only an empty
                            // user list.
                            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDialogId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfIdx) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfFilesJson)) {
                                _tmpEntity = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpDialogId;
                                if (_cursor.isNull(_cursorIndexOfDialogId)) {
                                    _tmpDialogId = null;
                                } else {
                                    _tmpDialogId = _cursor.getString(_cursorIndexOfDialogId);
                                }
                                final String _tmpUserId;
                                if (_cursor.isNull(_cursorIndexOfUserId)) {
                                    _tmpUserId = null;
                                } else {
                                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                }
                                final long _tmpDate;
                                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                                final long _tmpIdx;
                                _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
                                final MediaItem _tmpMedia;
                                if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize)) {
                                    _tmpMedia = null;
                                } else {
                                    final String _tmpId_1;
                                    if (_cursor.isNull(_cursorIndexOfId_1)) {
                                        _tmpId_1 = null;
                                    } else {
                                        _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
                                    }
                                    final String _tmpMimeType;
                                    if (_cursor.isNull(_cursorIndexOfMimeType)) {
                                        _tmpMimeType = null;
                                    } else {
                                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                                    }
                                    final String _tmpFilename;
                                    if (_cursor.isNull(_cursorIndexOfFilename)) {
                                        _tmpFilename = null;
                                    } else {
                                        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
                                    }
                                    final long _tmpSize;
                                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                                    _tmpMedia = new MediaItem(_tmpId_1,_tmpMimeType,_tmpFilename,_tmpSize);
                                }
                                final LinkData _tmpLink;
                                if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport)) {
                                    _tmpLink = null;
                                } else {
                                    final String _tmpUrl;
                                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                                        _tmpUrl = null;
                                    } else {
                                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                                    }
                                    _tmpLink = new LinkData(_tmpUrl);
                                    final int _tmpReport;
                                    _tmpReport = _cursor.getInt(_cursorIndexOfReport);
                                    _tmpLink.report = _tmpReport != 0;
                                }
                                final LocationData _tmpLocation;
                                if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
                                    _tmpLocation = null;
                                } else {
                                    final double _tmpLatitude;
                                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                                    final double _tmpLongitude;
                                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                                    _tmpLocation = new LocationData(_tmpLatitude,_tmpLongitude);
                                }
                                final FilesData _tmpFiles;
                                if (!_cursor.isNull(_cursorIndexOfFilesJson)) {
                                    _tmpFiles = new FilesData();
                                    _tmpFiles.filesJson = _cursor.isNull(_cursorIndexOfFilesJson) ? null : _cursor.getString(_cursorIndexOfFilesJson);
                                } else {
                                    _tmpFiles = null;
                                }
                                _tmpEntity = new MessageEntity(_tmpId,_tmpDialogId,_tmpUserId,_tmpDate,_tmpIdx);
                                _tmpEntity.setText(_cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText));
                                _tmpEntity.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                                _tmpEntity.description = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
                                _tmpEntity.media = _tmpMedia;
                                _tmpEntity.link = _tmpLink;
                                _tmpEntity.location = _tmpLocation;
                                _tmpEntity.files = _tmpFiles;
                            }
                            final ArrayList<UserEntity> _tmpUsersCollection_1;
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUserId);
                                _tmpUsersCollection_1 = _collectionUsers.get(_tmpKey_1);
                            } else {
                                _tmpUsersCollection_1 = null;
                            }
                            if (_tmpUsersCollection_1 == null) {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                _item.users = new ArrayList<UserEntity>();
                            } else {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                _item.users = _tmpUsersCollection_1;
                            }
                            // The single item becomes the result; no list is built, so the users
                            // attached are the only list in the result.
                            _result_1 = _item;
                        } else {
                            // No row means no item at all: the result is null, not a MessageItem
                            // holding a null entity.
                            _result_1 = null;
                        }
                        // Committed on both paths, with or without a row, because reaching this
                        // line means nothing threw.
                        __db.setTransactionSuccessful();
                        _result = _result_1;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    __db.endTransaction();
                }
                // The cast can yield null, and LiveData observers must handle a null value when
                // the dialog is empty.
                return (MessageItem)_result;
            }

            // Releases the single-row statement back to Room's pool once Room no longer holds the
            // callable.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns the dialog's messages whose date is strictly less than the given value, newest
     * first, with users attached; it is the mirror of getMessagesBefore.
     */
    @Override
    public LiveData<List<MessageItem>> getMessagesAfter(final String dialogId, final long date) {
        // The comparison is date < ?, so for rows dated 900, 1000 and 1100 and a date of 1000 only
        // the 900 row is returned; equal dates are left out here as well.
        final String _sql = "SELECT * FROM MessageEntity WHERE MessageEntity.dialog_id = ? AND date < ? ORDER BY date DESC";
        // Two placeholders, bound in the same order as the SQL reads: dialog id, then date.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (dialogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, dialogId);
        }
        _argIndex = 2;
        // A date of Long.MIN_VALUE would match no row, because nothing is strictly smaller.
        _statement.bindLong(_argIndex, date);
        // Reruns on changes to either table with the same bound arguments, so new messages older
        // than the bound appear without a new call.
        return __db.getInvalidationTracker().createLiveData(new String[]{"UserEntity","MessageEntity"}, true, new Callable<List<MessageItem>>() {
            @Override
            public List<MessageItem> call() {
                final Object _result;
                __db.assertNotMainThread();
                __db.beginTransaction();
                try {
                    // Each rerun opens a new cursor from the same pooled statement inside a new
                    // transaction.
                    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
                    try {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                        final int _cursorIndexOfDialogId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialog_id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                        final int _cursorIndexOfIdx = CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                        final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
                        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
                        final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "media_filename");
                        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "media_size");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
                        final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "link_report");
                        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
                        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_lng");
                        final int _cursorIndexOfFilesJson = CursorUtil.getColumnIndexOrThrow(_cursor, "files_files");
                        // The sender map is local to this run, so reruns never share user lists
                        // with each other.
                        final ArrayMap<String, ArrayList<UserEntity>> _collectionUsers = new ArrayMap<String, ArrayList<UserEntity>>();
                        while (_cursor.moveToNext()) {
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey = _cursor.getString(_cursorIndexOfUserId);
                                ArrayList<UserEntity> _tmpUsersCollection = _collectionUsers.get(_tmpKey);
                                if (_tmpUsersCollection == null) {
                                    _tmpUsersCollection = new ArrayList<UserEntity>();
                                    _collectionUsers.put(_tmpKey, _tmpUsersCollection);
                                }
                            }
                        }
                        // Without this rewind the building loop below would add nothing, and
                        // observers would get an empty list even when rows matched.
                        _cursor.moveToPosition(-1);
                        // Users are loaded after all sender ids are known and before the first
                        // item is built; moving this call into the loop would leave lists empty or
                        // issue one query per row.
                        attachUsers(_collectionUsers);
                        // The row count is known from the cursor, so the list is allocated once.
                        final List<MessageItem> _result_1 = new ArrayList<MessageItem>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final MessageItem _item;
                            final MessageEntity _tmpEntity;
                            // The all-NULL test uses the same seventeen columns as the other
                            // queries, so adding a column to the table also means adding it here.
                            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDialogId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfIdx) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfFilesJson)) {
                                _tmpEntity = null;
                            } else {
                                final String _tmpId;
                                if (_cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = _cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpDialogId;
                                if (_cursor.isNull(_cursorIndexOfDialogId)) {
                                    _tmpDialogId = null;
                                } else {
                                    _tmpDialogId = _cursor.getString(_cursorIndexOfDialogId);
                                }
                                final String _tmpUserId;
                                if (_cursor.isNull(_cursorIndexOfUserId)) {
                                    _tmpUserId = null;
                                } else {
                                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                                }
                                final long _tmpDate;
                                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                                final long _tmpIdx;
                                _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
                                final MediaItem _tmpMedia;
                                if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFilename) && _cursor.isNull(_cursorIndexOfSize)) {
                                    _tmpMedia = null;
                                } else {
                                    final String _tmpId_1;
                                    if (_cursor.isNull(_cursorIndexOfId_1)) {
                                        _tmpId_1 = null;
                                    } else {
                                        _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
                                    }
                                    final String _tmpMimeType;
                                    if (_cursor.isNull(_cursorIndexOfMimeType)) {
                                        _tmpMimeType = null;
                                    } else {
                                        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                                    }
                                    final String _tmpFilename;
                                    if (_cursor.isNull(_cursorIndexOfFilename)) {
                                        _tmpFilename = null;
                                    } else {
                                        _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
                                    }
                                    final long _tmpSize;
                                    _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                                    _tmpMedia = new MediaItem(_tmpId_1,_tmpMimeType,_tmpFilename,_tmpSize);
                                }
                                final LinkData _tmpLink;
                                if (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport)) {
                                    _tmpLink = null;
                                } else {
                                    final String _tmpUrl;
                                    if (_cursor.isNull(_cursorIndexOfUrl)) {
                                        _tmpUrl = null;
                                    } else {
                                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                                    }
                                    _tmpLink = new LinkData(_tmpUrl);
                                    final int _tmpReport;
                                    _tmpReport = _cursor.getInt(_cursorIndexOfReport);
                                    _tmpLink.report = _tmpReport != 0;
                                }
                                final LocationData _tmpLocation;
                                if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude)) {
                                    _tmpLocation = null;
                                } else {
                                    final double _tmpLatitude;
                                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                                    final double _tmpLongitude;
                                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                                    _tmpLocation = new LocationData(_tmpLatitude,_tmpLongitude);
                                }
                                final FilesData _tmpFiles;
                                // As in the other queries, files is left null when the column is
                                // NULL, not set to an empty FilesData.
                                if (!_cursor.isNull(_cursorIndexOfFilesJson)) {
                                    _tmpFiles = new FilesData();
                                    _tmpFiles.filesJson = _cursor.isNull(_cursorIndexOfFilesJson) ? null : _cursor.getString(_cursorIndexOfFilesJson);
                                } else {
                                    _tmpFiles = null;
                                }
                                // The entity takes the five constructor values first, and the
                                // remaining fields are set on it afterwards.
                                _tmpEntity = new MessageEntity(_tmpId,_tmpDialogId,_tmpUserId,_tmpDate,_tmpIdx);
                                _tmpEntity.setText(_cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText));
                                _tmpEntity.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
                                _tmpEntity.description = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
                                _tmpEntity.media = _tmpMedia;
                                _tmpEntity.link = _tmpLink;
                                _tmpEntity.location = _tmpLocation;
                                _tmpEntity.files = _tmpFiles;
                            }
                            final ArrayList<UserEntity> _tmpUsersCollection_1;
                            if (!_cursor.isNull(_cursorIndexOfUserId)) {
                                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUserId);
                                _tmpUsersCollection_1 = _collectionUsers.get(_tmpKey_1);
                            } else {
                                _tmpUsersCollection_1 = null;
                            }
                            // The two branches differ only in where the user list comes from: a
                            // fresh empty list, or the shared list from the map.
                            if (_tmpUsersCollection_1 == null) {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                _item.users = new ArrayList<UserEntity>();
                            } else {
                                _item = new MessageItem();
                                _item.entity = _tmpEntity;
                                _item.users = _tmpUsersCollection_1;
                            }
                            _result_1.add(_item);
                        }
                        // Marked successful only after every row has become an item, so any
                        // exception while mapping skips this and ends in a rollback.
                        __db.setTransactionSuccessful();
                        _result = _result_1;
                    } finally {
                        _cursor.close();
                    }
                } finally {
                    // Runs even if the cursor could not be opened, so the transaction opened above
                    // is always closed.
                    __db.endTransaction();
                }
                return (List<MessageItem>)_result;
            }

            // Releases this query's statement back to Room's pool when the callable is finalized.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Fills each list in the map with the UserEntity rows whose id equals that list's key, adding
     * to the lists in place and returning nothing. It runs on the caller's thread and in the
     * caller's transaction, so the four readers call it while their own transaction is open.
     */
    public final void attachUsers(ArrayMap<String, ArrayList<UserEntity>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // An empty map returns before any SQL is built; otherwise an IN clause with no
        // placeholders would be produced.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // At most 999 ids are bound per query; larger maps are loaded in batches.
        if (_map.size() > 999) {
            // Each batch map holds at most 999 entries, and its size hint matches that limit.
            ArrayMap<String, ArrayList<UserEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<UserEntity>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // The batch holds the same list objects as the full map, so users loaded for a
                // batch land in the caller's lists and no copying back is needed.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // When a batch reaches 999 entries it is queried and replaced. For example, 2500
                // keys give batches of 999 and 999 here, and 502 are left for the check after the
                // loop.
                if (_tmpIndex == 999) {
                    // The recursive call gets at most 999 keys, so it always takes the direct
                    // query path and never splits again; the recursion is one level deep.
                    attachUsers(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<UserEntity>>(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the last partial batch; it is skipped when the key count is an exact multiple
            // of 999, since the loop has already sent every batch.
            if (_tmpIndex > 0) {
                attachUsers(_tmpInnerMap);
            }
            // Returns after batching so that the full map is never also queried as a whole.
            return;
        }
        StringBuilder _stringBuilder = new StringBuilder();
        // The eight columns are listed in a fixed order because the reads below use fixed
        // positions 0 to 7 instead of looking columns up by name.
        _stringBuilder.append("SELECT `id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name` FROM `UserEntity` WHERE `id` IN (");
        final int _inputSize = __mapKeySet.size();
        // Appends one placeholder per key, separated by commas; for three keys the query ends in
        // IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Only the ids are bound, so the argument count equals the number of keys.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds keys in the key set's iteration order; the order is irrelevant because matches are
        // found by id below, not by position.
        for (String _item : __mapKeySet) {
            // Callers never put a null sender id in the map, but a null key would be bound as
            // NULL, and IN never matches NULL.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // No copy flag and no cancellation signal: this cursor lives only until the finally block
        // below.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // Looks up the id column by name to find the key, and the column indexes below also
            // assume id sits at position 0.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            // If the result had no id column, no user could be matched to a key, so the method
            // returns and leaves every list empty; the finally block still closes the cursor.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These positions must follow the column list in the SELECT above; reordering that
            // list without changing these would put values in the wrong fields.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfName = 1;
            final int _cursorIndexOfAvatarUrl = 2;
            final int _cursorIndexOfInitials = 3;
            // Position 4 is the is_online column, even though this index is named for a status.
            final int _cursorIndexOfStatus = 4;
            final int _cursorIndexOfIsMe = 5;
            final int _cursorIndexOfIsBot = 6;
            final int _cursorIndexOfShortName = 7;
            while (_cursor.moveToNext()) {
                // A user row with a NULL id cannot match a key and is skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey = _cursor.getString(_itemKeyIndex);
                    // A lookup that finds no list means the returned id is not a key in this map,
                    // and that row is skipped rather than added anywhere.
                    final ArrayList<UserEntity> _tmpUsersCollection = _map.get(_tmpKey);
                    if (_tmpUsersCollection != null) {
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
                        // The three flags are stored as integers and read without NULL checks; any
                        // non-zero value counts as true.
                        _tmp = _cursor.getInt(_cursorIndexOfStatus);
                        _tmpIsOnline = _tmp != 0;
                        final boolean _tmpIsMe;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMe);
                        _tmpIsMe = _tmp_1 != 0;
                        final boolean _tmpIsBot;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsBot);
                        _tmpIsBot = _tmp_2 != 0;
                        // The constructor takes the id, name and three flags, and the avatar URL,
                        // initials and short name are set as fields after it.
                        final UserEntity _item_1 = new UserEntity(_tmpId,_tmpName,_tmpIsOnline,_tmpIsMe,_tmpIsBot);
                        _item_1.avatarUrl = _cursor.isNull(_cursorIndexOfAvatarUrl) ? null : _cursor.getString(_cursorIndexOfAvatarUrl);
                        _item_1.initials = _cursor.isNull(_cursorIndexOfInitials) ? null : _cursor.getString(_cursorIndexOfInitials);
                        _item_1.shortName = _cursor.isNull(_cursorIndexOfShortName) ? null : _cursor.getString(_cursorIndexOfShortName);
                        // Each matching row adds one entry. If two user rows came back with the
                        // same id, that key's list would hold both, and every message sharing the
                        // list would show both.
                        _tmpUsersCollection.add(_item_1);
                    }
                }
            }
        } finally {
            // Always closes the user cursor, including on the early return when the id column is
            // missing.
            _cursor.close();
        }
    }
}
