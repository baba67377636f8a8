package com.talvolia.journeys.db;

import android.content.Context;

import app.background.d0_2;
import app.background.j_2;
import app.background.q_2;

import e1.c_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.journeys.JourneyDao;
import app.journeys.JourneyDaoImpl;
import app.journeys.JourneyPointDao;
import app.journeys.JourneyPointDaoImpl;

@SuppressWarnings({"all"})
public final class JourneyDB_Impl extends JourneyDB {
    public volatile JourneyDao journeyDaoInstance;

    public volatile JourneyPointDao journeyPointDaoInstance;

    /**
     * Deletes all rows from every table.
     */
    @Override
    public void c() {
        this.a();
        // From Lollipop on, foreign-key checks are deferred to commit. Older releases switch
        // enforcement off for the whole clear instead.
        final e1.b_2 _db = d.d0();
        final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.n("PRAGMA foreign_keys = FALSE");
            }
            super.a();
            super.j();
            if (_supportsDeferForeignKeys) {
                _db.n("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.n("DELETE FROM `JourneyEntity`");
            _db.n("DELETE FROM `JourneyPointEntity`");
            super.p();
        } finally {
            super.k();
            if (!_supportsDeferForeignKeys) {
                _db.n("PRAGMA foreign_keys = TRUE");
            }
            // A FULL checkpoint copies the write-ahead log into the main file. Only that side
            // effect is wanted, so the returned cursor is closed straight away.
            _db.g0("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.D()) {
                // VACUUM fails if a transaction is open on the connection. It rebuilds the file so
                // the space freed by the deletes is given back.
                _db.n("VACUUM");
            }
        }
    }

    @Override
    public q_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Neither table has shadow tables or views, so both maps stay empty.
        return new q_2(this, _shadowTablesMap, _viewTables, "JourneyEntity",
                "JourneyPointEntity");
    }

    @Override
    public c_2 e(
            final j_2 config) {
        final d0_2 _openCallback = new d0_2(config, new d0_2.a_2(2) {
            @Override
            public void a(final e1.b_2 db) {
                // These statements must produce exactly the columns and indices checked in g()
                // below, or validation on open reports a mismatch.
                db.n("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `cache` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.n("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_id` ON `JourneyEntity` (`id`)");
                db.n("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_idx` ON `JourneyEntity` (`idx`)");
                // The key (journey_id, type, idx) lets the same idx appear once per type within a
                // journey, and a repeated triple is rejected. Deleting a journey also deletes its
                // points.
                db.n("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, `idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`journey_id`, `type`, `idx`), FOREIGN KEY(`journey_id`) REFERENCES `JourneyEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.n("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_journey_id` ON `JourneyPointEntity` (`journey_id`)");
                db.n("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_type` ON `JourneyPointEntity` (`type`)");
                db.n("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_idx` ON `JourneyPointEntity` (`idx`)");
                db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps this table at a single row. The hash must
                // equal the first string passed after the callback.
                db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf5707f9843444a99dab218546be8027')");
            }

            @Override
            public void b(final e1.b_2 db) {
                db.n("DROP TABLE IF EXISTS `JourneyEntity`");
                db.n("DROP TABLE IF EXISTS `JourneyPointEntity`");
                if (JourneyDB_Impl.this.g != null) {
                    for (int _i = 0, _size = JourneyDB_Impl.this.g.size(); _i < _size; _i++) {
                        Objects.requireNonNull(JourneyDB_Impl.this.g.get(_i));
                    }
                }
            }

            @Override
            public void c(final e1.b_2 db) {
                if (JourneyDB_Impl.this.g != null) {
                    for (int _i = 0, _size = JourneyDB_Impl.this.g.size(); _i < _size; _i++) {
                        Objects.requireNonNull(JourneyDB_Impl.this.g.get(_i));
                    }
                }
            }

            @Override
            public void d(final e1.b_2 db) {
                JourneyDB_Impl.this.a = db;
                // SQLite starts each connection with foreign keys off. They are enabled on every
                // open so the CASCADE on JourneyPointEntity takes effect.
                db.n("PRAGMA foreign_keys = ON");
                JourneyDB_Impl.this.l(db);
                if (JourneyDB_Impl.this.g != null) {
                    for (int _i = 0, _size = JourneyDB_Impl.this.g.size(); _i < _size; _i++) {
                        JourneyDB_Impl.this.g.get(_i).a(db);
                    }
                }
            }

            @Override
            public void e(final e1.b_2 db) {
            }

            @Override
            public void f(final e1.b_2 db) {
                d1.c_2.a(db);
            }

            @Override
            public d0_2.b_2 g(
                    final e1.b_2 db) {
                // In each descriptor, the fourth argument is the column's position in the PRIMARY
                // KEY, or 0 when the column is outside it. The third is true for NOT NULL columns.
                final HashMap<String, d1.d_2.a_2> _columnsJourneyEntity = new HashMap<String, d1.d_2.a_2>(6);
                _columnsJourneyEntity.put("id", new d1.d_2.a_2("id", "TEXT", true, 1, null, 1));
                _columnsJourneyEntity.put("name", new d1.d_2.a_2("name", "TEXT", true, 0, null, 1));
                _columnsJourneyEntity.put("distance", new d1.d_2.a_2("distance", "REAL", true, 0, null, 1));
                _columnsJourneyEntity.put("duration", new d1.d_2.a_2("duration", "INTEGER", true, 0, null, 1));
                _columnsJourneyEntity.put("idx", new d1.d_2.a_2("idx", "INTEGER", true, 0, null, 1));
                _columnsJourneyEntity.put("cache", new d1.d_2.a_2("cache", "INTEGER", true, 0, null, 1));
                final HashSet<d1.d_2.b_2> _foreignKeysJourneyEntity = new HashSet<d1.d_2.b_2>(0);
                final HashSet<d1.d_2.d_3> _indicesJourneyEntity = new HashSet<d1.d_2.d_3>(2);
                _indicesJourneyEntity.add(new d1.d_2.d_3("index_JourneyEntity_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
                _indicesJourneyEntity.add(new d1.d_2.d_3("index_JourneyEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
                final d1.d_2 _infoJourneyEntity = new d1.d_2("JourneyEntity", _columnsJourneyEntity, _foreignKeysJourneyEntity, _indicesJourneyEntity);
                final d1.d_2 _existingJourneyEntity = d1.d_2.a(db, "JourneyEntity");
                // Checking stops at the first table that differs. The message shows the expected
                // description beside the one read from the file.
                if (!_infoJourneyEntity.equals(_existingJourneyEntity)) {
                    return new d0_2.b_2(false, "JourneyEntity(com.talvolia.journeys.db.JourneyEntity).\n"
                            + " Expected:\n" + _infoJourneyEntity + "\n"
                            + " Found:\n" + _existingJourneyEntity);
                }
                final HashMap<String, d1.d_2.a_2> _columnsJourneyPointEntity = new HashMap<String, d1.d_2.a_2>(6);
                _columnsJourneyPointEntity.put("journey_id", new d1.d_2.a_2("journey_id", "TEXT", true, 1, null, 1));
                // Positions 1, 3 and 2 for journey_id, idx and type follow PRIMARY KEY(journey_id,
                // type, idx).
                _columnsJourneyPointEntity.put("idx", new d1.d_2.a_2("idx", "INTEGER", true, 3, null, 1));
                _columnsJourneyPointEntity.put("lat", new d1.d_2.a_2("lat", "REAL", true, 0, null, 1));
                _columnsJourneyPointEntity.put("lng", new d1.d_2.a_2("lng", "REAL", true, 0, null, 1));
                _columnsJourneyPointEntity.put("address", new d1.d_2.a_2("address", "TEXT", false, 0, null, 1));
                _columnsJourneyPointEntity.put("type", new d1.d_2.a_2("type", "INTEGER", true, 2, null, 1));
                final HashSet<d1.d_2.b_2> _foreignKeysJourneyPointEntity = new HashSet<d1.d_2.b_2>(1);
                // Matches ON DELETE CASCADE ON UPDATE NO ACTION in the table definition.
                _foreignKeysJourneyPointEntity.add(new d1.d_2.b_2("JourneyEntity", "CASCADE", "NO ACTION", Arrays.asList("journey_id"), Arrays.asList("id")));
                final HashSet<d1.d_2.d_3> _indicesJourneyPointEntity = new HashSet<d1.d_2.d_3>(3);
                _indicesJourneyPointEntity.add(new d1.d_2.d_3("index_JourneyPointEntity_journey_id", false, Arrays.asList("journey_id"), Arrays.asList("ASC")));
                _indicesJourneyPointEntity.add(new d1.d_2.d_3("index_JourneyPointEntity_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
                _indicesJourneyPointEntity.add(new d1.d_2.d_3("index_JourneyPointEntity_idx", false, Arrays.asList("idx"), Arrays.asList("ASC")));
                final d1.d_2 _infoJourneyPointEntity = new d1.d_2("JourneyPointEntity", _columnsJourneyPointEntity, _foreignKeysJourneyPointEntity, _indicesJourneyPointEntity);
                final d1.d_2 _existingJourneyPointEntity = d1.d_2.a(db, "JourneyPointEntity");
                if (!_infoJourneyPointEntity.equals(_existingJourneyPointEntity)) {
                    return new d0_2.b_2(false, "JourneyPointEntity(com.talvolia.journeys.db.JourneyPointEntity).\n"
                            + " Expected:\n" + _infoJourneyPointEntity + "\n"
                            + " Found:\n" + _existingJourneyPointEntity);
                }
                // Reached only when both tables match their expected descriptions.
                return new d0_2.b_2(true, null);
            }
        }, "cf5707f9843444a99dab218546be8027", "6264af1eb760227e9711988895d0efe9");
        final Context _context = config.b;
        final String _name = config.c;
        // A null context is rejected before the open helper configuration is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final c_2.b_2 _sqliteConfig = new c_2.b_2(_context, _name, _openCallback, false);
        return config.a.a(_sqliteConfig);
    }

    @Override
    public List<c1.b_2> f(
            final Map<Class<? extends c1.a_2>, c1.a_2> autoMigrationSpecs) {
        // No automatic migrations are declared, so the list is always empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends c1.a_2>> g() {
        final HashSet<Class<? extends c1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends c1.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> h() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Neither DAO uses type converters.
        _typeConvertersMap.put(JourneyDao.class, Collections.emptyList());
        _typeConvertersMap.put(JourneyPointDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public JourneyDao journeyDao() {
        // Double-checked lazy creation gives one DAO per database object. The volatile field means
        // a thread that skips the lock still sees a fully built instance.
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
