/*
 * Binds the messaging database to Room. It creates, validates and drops four tables: messages,
 * dialogs, users and the dialog-to-user link. It tracks those tables for change notifications and
 * hands out one lazily built DAO of each kind. Room calls createOpenHelper first; its delegate
 * creates the tables in a new file, checks on every open that the stored columns match the
 * expected ones, and on open stores the connection and starts the invalidation tracker. The DAO
 * getters use this instance both as their lock and as the database their DAOs query, and
 * clearAllTables empties all four tables in one transaction.
 */
package com.talvolia.messaging.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.chat.DialogDao;
import app.chat.DialogDaoImpl;
import app.chat.DialogUserDao;
import app.chat.DialogUserDaoImpl;
import app.chat.MessageDao;
import app.chat.MessageDaoImpl;
import app.chat.MessageDaoImpl2;
import app.chat.MessageRepository;
import app.chat.UserDao;
import app.chat.UserDaoImpl;

/**
 * Room implementation of MessagingDB, found by Room.databaseBuilder under this name.
 */
@SuppressWarnings({"all"})
public final class MessagingDB_Impl extends MessagingDB {
    // Volatile, so the unlocked null check in messageDao sees an instance that another thread has
    // fully published inside the synchronized block; the same holds for the four DAO fields below.
    public volatile MessageDao messageDaoInstance;

    // Holds the MessageDaoImpl2 built by messageRepository, cached separately from the
    // MessageDaoImpl in messageDaoInstance.
    public volatile MessageRepository messageRepositoryInstance;

    public volatile DialogDao dialogDaoInstance;

    // Backs metaDao, the getter that returns the UserDao.
    public volatile UserDao userDaoInstance;

    public volatile DialogUserDao dialogUserDaoInstance;

    /**
     * Deletes all rows from every table.
     */
    @Override
    public void clearAllTables() {
        // Room's check throws when this is called on the main thread, unless the builder allowed
        // main-thread queries; deleting four tables and vacuuming can block for a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The four deletes share one transaction, so a failure in any of them rolls back all
            // of them and no table is left half cleared.
            super.beginTransaction();
            // The CREATE statements declare no foreign keys, so the order of the deletes does not
            // matter.
            _db.execSQL("DELETE FROM `MessageEntity`");
            _db.execSQL("DELETE FROM `DialogEntity`");
            _db.execSQL("DELETE FROM `UserEntity`");
            _db.execSQL("DELETE FROM `DialogUserEntity`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; after an
            // exception it rolls back, and the checkpoint and vacuum below still run.
            super.endTransaction();
            // A full checkpoint copies the write-ahead log back into the main file so that VACUUM
            // can shrink it. The cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so when a caller still holds an outer
            // transaction the vacuum is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because createAllTables makes no full-text shadow tables and no
        // views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observed DAO queries re-run when any of these four tables changes; a table missing from
        // this list would never trigger a refresh.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageEntity", "DialogEntity",
                "UserEntity", "DialogUserEntity");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(
            final DatabaseConfiguration config) {
        // The 1 is the schema version, which Room compares with the version stored in the file to
        // decide whether migrations must run.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Each column here has a twin entry in onValidateSchema with the same type and NOT
                // NULL flag; for example, date and idx are NOT NULL while media_size and
                // link_report stay nullable. The CREATE text, the validation map and the identity
                // hash must change together, or a newly created file fails its own check.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MessageEntity` (`id` TEXT NOT NULL, `dialog_id` TEXT, `user_id` TEXT, `text` TEXT, `date` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `media_id` TEXT, `media_mime_type` TEXT, `media_filename` TEXT, `media_size` INTEGER, `link_url` TEXT, `link_report` INTEGER, `location_lat` REAL, `location_lng` REAL, `files_files` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `DialogEntity` (`id` TEXT NOT NULL, `title` TEXT, `unread_count` INTEGER NOT NULL, `announcement` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `last_message_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`id` TEXT NOT NULL, `name` TEXT, `avatar_url` TEXT, `initials` TEXT, `is_online` INTEGER NOT NULL, `is_me` INTEGER NOT NULL, `is_bot` INTEGER NOT NULL, `short_name` TEXT, PRIMARY KEY(`id`))");
                // The composite primary key lets each user appear once per dialog; inserting the
                // same pair again conflicts.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DialogUserEntity` (`dialog_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, PRIMARY KEY(`dialog_id`, `user_id`))");
                // Room's bookkeeping table holds the schema identity hash, which later opens
                // compare to detect a schema that changed without a version bump.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on one fixed id keeps a single row however often the tables
                // are created.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ded71027825a4fd8afe0db17ed92303b')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Runs when Room falls back to a destructive migration. Every row in these tables
                // is lost, and createAllTables rebuilds the tables afterwards.
                db.execSQL("DROP TABLE IF EXISTS `MessageEntity`");
                db.execSQL("DROP TABLE IF EXISTS `DialogEntity`");
                db.execSQL("DROP TABLE IF EXISTS `UserEntity`");
                db.execSQL("DROP TABLE IF EXISTS `DialogUserEntity`");
                // mCallbacks may be null when the builder registered no callbacks. The loop reads
                // the size once and notifies each callback in order.
                if (MessagingDB_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MessagingDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MessagingDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // Runs after createAllTables in a new file, so callbacks can insert rows into
                // tables that already exist.
                if (MessagingDB_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MessagingDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MessagingDB_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The connection is stored before the tracker starts, because the tracker sets up
                // its bookkeeping on this same connection; callbacks run last so they see a ready
                // database.
                MessagingDB_Impl.this.mDatabase = db;
                MessagingDB_Impl.this.internalInitInvalidationTracker(db);
                if (MessagingDB_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = MessagingDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        MessagingDB_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Removes Room's full-text sync triggers before migrations run. createAllTables
                // makes no full-text tables, so onPostMigrate has nothing to rebuild.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    final SupportSQLiteDatabase db) {
                // Each Column gives the name, SQL type, NOT NULL flag, position in the primary key
                // (0 when the column is not part of it), default value and origin. The capacity 17
                // equals the column count.
                final HashMap<String, TableInfo.Column> _columnsMessageEntity = new HashMap<String, TableInfo.Column>(17);
                // true with position 1 marks id as NOT NULL and the sole key column, matching
                // PRIMARY KEY(`id`).
                _columnsMessageEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("dialog_id", new TableInfo.Column("dialog_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("media_filename", new TableInfo.Column("media_filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // INTEGER but nullable (false), unlike date and idx two rows above; the flag must
                // agree with the CREATE text exactly.
                _columnsMessageEntity.put("media_size", new TableInfo.Column("media_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("link_url", new TableInfo.Column("link_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("link_report", new TableInfo.Column("link_report", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("location_lat", new TableInfo.Column("location_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("location_lng", new TableInfo.Column("location_lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMessageEntity.put("files_files", new TableInfo.Column("files_files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessageEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessageEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMessageEntity = new TableInfo("MessageEntity", _columnsMessageEntity, _foreignKeysMessageEntity, _indicesMessageEntity);
                // TableInfo.read inspects the table actually in the file. Equality compares
                // columns, foreign keys and indices, so any added, dropped or retyped column fails
                // here.
                final TableInfo _existingMessageEntity = TableInfo.read(db, "MessageEntity");
                // The first table that does not match ends validation with its expected and found
                // layouts, and Room then refuses to open the database with that text.
                if (!_infoMessageEntity.equals(_existingMessageEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "MessageEntity(app.chat.MessageEntity).\n"
                            + " Expected:\n" + _infoMessageEntity + "\n"
                            + " Found:\n" + _existingMessageEntity);
                }
                // The other three tables are checked the same way, in the same order as
                // createAllTables makes them.
                final HashMap<String, TableInfo.Column> _columnsDialogEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsDialogEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("unread_count", new TableInfo.Column("unread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("announcement", new TableInfo.Column("announcement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogEntity.put("last_message_date", new TableInfo.Column("last_message_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDialogEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDialogEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDialogEntity = new TableInfo("DialogEntity", _columnsDialogEntity, _foreignKeysDialogEntity, _indicesDialogEntity);
                final TableInfo _existingDialogEntity = TableInfo.read(db, "DialogEntity");
                if (!_infoDialogEntity.equals(_existingDialogEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "DialogEntity(app.chat.DialogEntity).\n"
                            + " Expected:\n" + _infoDialogEntity + "\n"
                            + " Found:\n" + _existingDialogEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsUserEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsUserEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("initials", new TableInfo.Column("initials", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("is_me", new TableInfo.Column("is_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("is_bot", new TableInfo.Column("is_bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserEntity.put("short_name", new TableInfo.Column("short_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserEntity = new TableInfo("UserEntity", _columnsUserEntity, _foreignKeysUserEntity, _indicesUserEntity);
                final TableInfo _existingUserEntity = TableInfo.read(db, "UserEntity");
                if (!_infoUserEntity.equals(_existingUserEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserEntity(app.chat.UserEntity).\n"
                            + " Expected:\n" + _infoUserEntity + "\n"
                            + " Found:\n" + _existingUserEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsDialogUserEntity = new HashMap<String, TableInfo.Column>(2);
                // Positions 1 and 2 mirror PRIMARY KEY(`dialog_id`, `user_id`); swapping them
                // would fail validation against a file that createAllTables made.
                _columnsDialogUserEntity.put("dialog_id", new TableInfo.Column("dialog_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDialogUserEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDialogUserEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDialogUserEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDialogUserEntity = new TableInfo("DialogUserEntity", _columnsDialogUserEntity, _foreignKeysDialogUserEntity, _indicesDialogUserEntity);
                final TableInfo _existingDialogUserEntity = TableInfo.read(db, "DialogUserEntity");
                if (!_infoDialogUserEntity.equals(_existingDialogUserEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "DialogUserEntity(app.chat.DialogUserEntity).\n"
                            + " Expected:\n" + _infoDialogUserEntity + "\n"
                            + " Found:\n" + _existingDialogUserEntity);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ded71027825a4fd8afe0db17ed92303b", "ded71027825a4fd8afe0db17ed92303b");
        // config.name is the file name; a null name gives an in-memory database with the same
        // schema. The callback is the RoomOpenHelper above, which handles creation, migration and
        // validation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory chosen in the builder builds the actual helper from this configuration.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations exist, so the spec map goes unread and the list is empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty, because no auto-migration needs a spec instance from the builder.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Every DAO maps to an empty list, telling Room that none of them needs a type converter
        // supplied at build time.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MessageDao.class, Collections.emptyList());
        _typeConvertersMap.put(MessageRepository.class, Collections.emptyList());
        _typeConvertersMap.put(DialogDao.class, Collections.emptyList());
        _typeConvertersMap.put(UserDao.class, Collections.emptyList());
        _typeConvertersMap.put(DialogUserDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public MessageDao messageDao() {
        // Double-checked locking: the fast path reads the volatile field without a lock. The
        // second check inside the block stops two threads that both saw null from building two
        // DAOs. All five getters lock on this same instance.
        if (messageDaoInstance != null) {
            return messageDaoInstance;
        } else {
            synchronized(this) {
                if(messageDaoInstance == null) {
                    messageDaoInstance = new MessageDaoImpl(this);
                }
                return messageDaoInstance;
            }
        }
    }

    @Override
    public MessageRepository messageRepository() {
        if (messageRepositoryInstance != null) {
            return messageRepositoryInstance;
        } else {
            synchronized(this) {
                if(messageRepositoryInstance == null) {
                    // Builds MessageDaoImpl2, a different class from the MessageDaoImpl that
                    // messageDao returns.
                    messageRepositoryInstance = new MessageDaoImpl2(this);
                }
                return messageRepositoryInstance;
            }
        }
    }

    @Override
    public DialogDao dialogDao() {
        if (dialogDaoInstance != null) {
            return dialogDaoInstance;
        } else {
            synchronized(this) {
                if(dialogDaoInstance == null) {
                    dialogDaoInstance = new DialogDaoImpl(this);
                }
                return dialogDaoInstance;
            }
        }
    }

    @Override
    public UserDao metaDao() {
        if (userDaoInstance != null) {
            return userDaoInstance;
        } else {
            synchronized(this) {
                if(userDaoInstance == null) {
                    // AttachmentViewModel reaches user rows through this getter, for example with
                    // observeUserById.
                    userDaoInstance = new UserDaoImpl(this);
                }
                return userDaoInstance;
            }
        }
    }

    @Override
    public DialogUserDao dialogUserDao() {
        if (dialogUserDaoInstance != null) {
            return dialogUserDaoInstance;
        } else {
            synchronized(this) {
                if(dialogUserDaoInstance == null) {
                    dialogUserDaoInstance = new DialogUserDaoImpl(this);
                }
                return dialogUserDaoInstance;
            }
        }
    }
}
