/*
 * Concrete Room database for the JourneyEntity and JourneyPointEntity tables. It builds the open
 * helper, whose delegate creates, validates and drops both tables. It registers both tables with
 * the invalidation tracker and lazily hands out one DAO of each kind bound to this database.
 * Opening goes through RoomOpenHelper, which calls the delegate's create, migrate, validate and
 * open hooks. onOpen stores the connection and turns on foreign keys before the tracker is
 * initialised. clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.talvolia.journeys.db;

import android.content.Context;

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

import app.journeys.JourneyDao;
import app.journeys.JourneyDaoImpl;
import app.journeys.JourneyPointDao;
import app.journeys.JourneyPointDaoImpl;

@SuppressWarnings({"all"})
public final class JourneyDB_Impl extends JourneyDB {
    // Cached DAO created on the first call to journeyDao(). It is volatile so the unlocked null
    // check there sees a fully built instance published by another thread.
    public volatile JourneyDao journeyDaoInstance;

    public volatile JourneyPointDao journeyPointDaoInstance;

    /**
     * Deletes all rows from every table.
     */
    @Override
    public void clearAllTables() {
        // Runs blocking SQL, so it refuses the main thread before opening the writable connection.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.assertNotMainThread();
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Defers foreign-key checks to commit, so the deletes below cannot fail partway
                // through.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // With foreign keys on, deleting journeys cascades to their points. On old API levels
            // they are off and nothing cascades, so the second delete is what clears the points.
            _db.execSQL("DELETE FROM `JourneyEntity`");
            _db.execSQL("DELETE FROM `JourneyPointEntity`");
            super.setTransactionSuccessful();
        } finally {
            // The transaction always ends, committing only if setTransactionSuccessful was
            // reached. Enforcement is restored on old API levels even when a delete threw.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Moves the write-ahead log into the main file before VACUUM. The cursor is closed at
            // once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller had one
            // open around this call.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only the two
        // named tables are watched.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "JourneyEntity",
                "JourneyPointEntity");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(
            final DatabaseConfiguration config) {
        // Delegate version 2 is the schema version that RoomOpenHelper compares with the file's
        // version to choose between creating and migrating.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // These statements must produce exactly the columns and indices checked in onValidateSchema()
                // below, or validation on open reports a mismatch.
                db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `cache` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_id` ON `JourneyEntity` (`id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_idx` ON `JourneyEntity` (`idx`)");
                // Points are keyed by journey, type and idx together, so a journey holds at most
                // one point per idx within each type. The cascade removes a journey's points when
                // the journey is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, `idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`journey_id`, `type`, `idx`), FOREIGN KEY(`journey_id`) REFERENCES `JourneyEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_journey_id` ON `JourneyPointEntity` (`journey_id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_type` ON `JourneyPointEntity` (`type`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_idx` ON `JourneyPointEntity` (`idx`)");
                // Room's bookkeeping table. Its fixed row stores the identity hash that is
                // compared with the helper's expected hash on later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf5707f9843444a99dab218546be8027')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Drops both data tables but not room_master_table, then lets each registered
                // callback react to the destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `JourneyEntity`");
                db.execSQL("DROP TABLE IF EXISTS `JourneyPointEntity`");
                if (JourneyDB_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        JourneyDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (JourneyDB_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        JourneyDB_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // Stores the connection first, then enables foreign keys, which SQLite leaves off
                // per connection. The cascade on points needs them. Both happen before the tracker
                // sets up and callbacks run.
                JourneyDB_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                JourneyDB_Impl.this.internalInitInvalidationTracker(db);
                if (JourneyDB_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        JourneyDB_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsJourneyEntity = new HashMap<String, TableInfo.Column>(6);
                // Column arguments are name, type affinity, not-null flag, 1-based primary-key
                // position (0 if not in the key), default value and creation source. Here id is
                // the only key column.
                _columnsJourneyEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsJourneyEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsJourneyEntity.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
                _columnsJourneyEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsJourneyEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, 1));
                _columnsJourneyEntity.put("cache", new TableInfo.Column("cache", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesJourneyEntity = new HashSet<TableInfo.Index>(2);
                _indicesJourneyEntity.add(new TableInfo.Index("index_JourneyEntity_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
                _indicesJourneyEntity.add(new TableInfo.Index("index_JourneyEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
                final TableInfo _infoJourneyEntity = new TableInfo("JourneyEntity", _columnsJourneyEntity, _foreignKeysJourneyEntity, _indicesJourneyEntity);
                // Reads the real columns, foreign keys and indices from the file. Any difference
                // fails validation, with both versions in the message.
                final TableInfo _existingJourneyEntity = TableInfo.read(db, "JourneyEntity");
                if (!_infoJourneyEntity.equals(_existingJourneyEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "JourneyEntity(com.talvolia.journeys.db.JourneyEntity).\n"
                            + " Expected:\n" + _infoJourneyEntity + "\n"
                            + " Found:\n" + _existingJourneyEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsJourneyPointEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsJourneyPointEntity.put("journey_id", new TableInfo.Column("journey_id", "TEXT", true, 1, null, 1));
                // idx is third in PRIMARY KEY(journey_id, type, idx), hence position 3, while type
                // is 2 and journey_id is 1.
                _columnsJourneyPointEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 3, null, 1));
                _columnsJourneyPointEntity.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                _columnsJourneyPointEntity.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
                _columnsJourneyPointEntity.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                _columnsJourneyPointEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyPointEntity = new HashSet<TableInfo.ForeignKey>(1);
                // The arguments are the referenced table, the ON DELETE action, the ON UPDATE
                // action, the local columns and the referenced columns.
                _foreignKeysJourneyPointEntity.add(new TableInfo.ForeignKey("JourneyEntity", "CASCADE", "NO ACTION", Arrays.asList("journey_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesJourneyPointEntity = new HashSet<TableInfo.Index>(3);
                _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_journey_id", false, Arrays.asList("journey_id"), Arrays.asList("ASC")));
                _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
                _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
                final TableInfo _infoJourneyPointEntity = new TableInfo("JourneyPointEntity", _columnsJourneyPointEntity, _foreignKeysJourneyPointEntity, _indicesJourneyPointEntity);
                final TableInfo _existingJourneyPointEntity = TableInfo.read(db, "JourneyPointEntity");
                if (!_infoJourneyPointEntity.equals(_existingJourneyPointEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "JourneyPointEntity(com.talvolia.journeys.db.JourneyPointEntity).\n"
                            + " Expected:\n" + _infoJourneyPointEntity + "\n"
                            + " Found:\n" + _existingJourneyPointEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "cf5707f9843444a99dab218546be8027", "6264af1eb760227e9711988895d0efe9");
        final Context _context = config.context;
        final String _name = config.name;
        // A null context cannot build the helper configuration below, so it is rejected early.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
        // The configured factory builds the real SQLite helper. A null name yields an in-memory
        // database.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so this list and the required-spec set below are both
        // empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Neither DAO needs type converters, so each maps to an empty list.
        _typeConvertersMap.put(JourneyDao.class, Collections.emptyList());
        _typeConvertersMap.put(JourneyPointDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public JourneyDao journeyDao() {
        // Double-checked locking. The fast path reads the volatile field without a lock. The
        // second null check inside the monitor stops concurrent first calls from building two
        // DAOs.
        if (journeyDaoInstance != null) {
            return journeyDaoInstance;
        } else {
            synchronized(this) {
                if(journeyDaoInstance == null) {
                    journeyDaoInstance = new JourneyDaoImpl(this);
                }
                return journeyDaoInstance;
            }
        }
    }

    @Override
    public JourneyPointDao journeyPointDao() {
        // Same lazy creation as journeyDao(), using this object's monitor.
        if (journeyPointDaoInstance != null) {
            return journeyPointDaoInstance;
        } else {
            synchronized(this) {
                if(journeyPointDaoInstance == null) {
                    journeyPointDaoInstance = new JourneyPointDaoImpl(this);
                }
                return journeyPointDaoInstance;
            }
        }
    }
}
