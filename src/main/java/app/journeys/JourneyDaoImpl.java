/*
 * Maps JourneyEntity objects to rows of the JourneyEntity table of a Room database, and back
 * again. insert and update bind an entity's six fields through adapters built once in the
 * constructor, and each runs in its own transaction. findById runs a one-shot query. observeById
 * and observeByCache instead bind a query up front and build LiveData whose Callable reruns that
 * query whenever the table is invalidated. The cache field is stored as an integer through the
 * shared cacheConverter in both directions, so reads and writes rely on it mapping the same way
 * each time.
 */
package app.journeys;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import cache.CacheTypeConverter;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JourneyDaoImpl extends JourneyDao {
    /**
     * The database that every adapter, query and transaction here runs against; both adapters are
     * also built on it in the constructor.
     */
    public final RoomDatabase database;
    /**
     * Turns CacheType into the integer kept in the cache column and back; a null from toInt is
     * written as SQL NULL, and a NULL column is read back by passing null to fromInt.
     */
    public final CacheTypeConverter cacheConverter = new CacheTypeConverter();
    /**
     * Compiled INSERT OR REPLACE statement for one entity, used only by insert.
     */
    public final EntityInsertionAdapter insertAdapter;
    /**
     * Compiled UPDATE statement, used only by update, which passes one entity to handle.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    public JourneyDaoImpl(RoomDatabase _db) {
        this.database = _db;
        // Position order is id, name, distance, duration, idx, cache, matching the column list in
        // createQuery(); the entity field index goes to column idx.
        this.insertAdapter = new EntityInsertionAdapter(_db) {

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                JourneyEntity journey = (JourneyEntity)entity;
                String id = journey.id;
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, id);
                }

                String name = journey.name;
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, name);
                }

                statement.bindDouble(3, journey.distance);
                statement.bindLong(4, journey.duration);
                statement.bindLong(5, journey.index);
                // A CacheType the converter maps to null is stored as NULL, and such a row matches
                // no observeByCache query, since cache=NULL is never true in SQL.
                Integer cache = JourneyDaoImpl.this.cacheConverter.toInt(journey.cache);
                if (cache == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, cache.intValue());
                }

            }

            @Override
            public String createQuery() {
                // On a conflict with a unique or primary key, OR REPLACE deletes the old row and
                // stores this one, so inserting an existing key overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`,`cache`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(_db) {

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                // Binds the same six values in the same order as the insert adapter, then binds
                // the id once more at position 7.
                JourneyEntity journey = (JourneyEntity)entity;
                String id = journey.id;
                if (id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, id);
                }

                String name = journey.name;
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, name);
                }

                statement.bindDouble(3, journey.distance);
                statement.bindLong(4, journey.duration);
                statement.bindLong(5, journey.index);
                Integer cache = JourneyDaoImpl.this.cacheConverter.toInt(journey.cache);
                if (cache == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, cache.intValue());
                }

                // WHERE clause key
                String whereId = journey.id;
                // With a null id the WHERE clause compares against NULL, matches no row, and the
                // update changes nothing without raising an error.
                if (whereId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, whereId);
                }

            }

            @Override
            public String createQuery() {
                // SET writes id with the same value that WHERE matched on, so the key stays as it
                // was; OR ABORT makes a constraint violation abort this statement and undo its
                // changes.
                return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ?,`cache` = ? WHERE `id` = ?";
            }
        };
        new AtomicBoolean(false);

    }

    @Override
    public JourneyEntity findById(String id) {

        // Acquires a pooled query with one bind argument; the finally block below hands it back
        // through release.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity WHERE id=?", 1);
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        // Room check that throws when a suspending transaction is active, because this method
        // blocks while it reads.
        this.database.assertNotSuspendingTransaction();
        JourneyEntity journey = null;
        // Runs the query without copying the cursor and without a cancellation signal.
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        try {
            // Column positions are looked up once by name; getColumnIndexOrThrow throws if a
            // column is missing, before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int distanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
            int cacheIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache");
            // Only the first row is read; if there is none, journey stays null and null is
            // returned, for example for an id that was never stored.
            if (cursor.moveToFirst()) {
                String journeyId = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                double distance = cursor.getDouble(distanceIndex);
                long duration = cursor.getLong(durationIndex);
                long index = cursor.getLong(idxIndex);
                // cache is read as a nullable Integer so that a NULL column reaches fromInt as
                // null instead of going through getInt.
                Integer cacheValue = cursor.isNull(cacheIndex) ? null : Integer.valueOf(cursor.getInt(cacheIndex));
                CacheType cache = this.cacheConverter.fromInt(cacheValue);
                journey = new JourneyEntity(journeyId, name, distance, duration, index, cache);
            }
        } finally {
            // The cursor is closed and the query passed to release even when reading throws.
            cursor.close();
            query.release();
        }
        return journey;
    }

    /**
     * Every call ends in AbstractMethodError, which is an Error, so callers that catch only
     * Exception will not catch it.
     */
    @Override
    public List filterByName(List list, String name) {
        // Not provided by this implementation.
        throw new AbstractMethodError();
    }

    @Override
    public LiveData<JourneyEntity> observeById(String id) {
        // The query is acquired and bound here, outside the Callable, so every rerun reads the
        // same id.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity WHERE id=?", 1);
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        // The tracker runs call() while the LiveData is active and again each time JourneyEntity
        // is invalidated by a write; false means call() runs outside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"JourneyEntity"}, false, new Callable() {

            @Override
            public Object call() {
                JourneyEntity journey = null;
                Cursor cursor = DBUtil.query(JourneyDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int distanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                    int cacheIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache");
                    if (cursor.moveToFirst()) {
                        String journeyId = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                        double distance = cursor.getDouble(distanceIndex);
                        long duration = cursor.getLong(durationIndex);
                        long index = cursor.getLong(idxIndex);
                        Integer cacheValue = cursor.isNull(cacheIndex) ? null : Integer.valueOf(cursor.getInt(cacheIndex));
                        CacheType cache = JourneyDaoImpl.this.cacheConverter.fromInt(cacheValue);
                        journey = new JourneyEntity(journeyId, name, distance, duration, index, cache);
                    }
                } finally {
                    // Each run closes its own cursor but keeps the query, so the next invalidation
                    // can run it again.
                    cursor.close();
                }
                // Observers receive null whenever no row has this id.
                return journey;
            }

            // The query goes to release only from finalize, leaving it usable for any repeated call().
            @Override
            public void finalize() {
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<JourneyEntity>> observeByCache(CacheType mode) {
        // Rows come newest first by idx; for example, stored idx values 2, 7 and 4 are returned as
        // 7, 4, 2.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity WHERE cache=? ORDER BY idx DESC", 1);
        // If mode maps to null, NULL is bound, and because cache=NULL matches no row, this
        // LiveData then only ever holds an empty list.
        Integer cacheValue = cacheConverter.toInt(mode);
        if (cacheValue == null) {
            query.bindNull(1);
        } else {
            query.bindLong(1, cacheValue.intValue());
        }

        return this.database.getInvalidationTracker().createLiveData(new String[]{"JourneyEntity"}, false, new Callable() {

            @Override
            public Object call() {
                Cursor cursor = DBUtil.query(JourneyDaoImpl.this.database, query, false, null);
                ArrayList journeys;
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int distanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
                    int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                    int cacheIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cache");
                    // The list is sized to the row count and is returned non-null, and empty, when
                    // no row matches.
                    journeys = new ArrayList<>(cursor.getCount());

                    // The cursor starts before the first row, so moveToNext visits every row in
                    // query order.
                    while(cursor.moveToNext()) {
                        String journeyId = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                        String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                        double distance = cursor.getDouble(distanceIndex);
                        long duration = cursor.getLong(durationIndex);
                        long index = cursor.getLong(idxIndex);
                        Integer rowCache = cursor.isNull(cacheIndex) ? null : Integer.valueOf(cursor.getInt(cacheIndex));
                        CacheType cache = JourneyDaoImpl.this.cacheConverter.fromInt(rowCache);
                        journeys.add(new JourneyEntity(journeyId, name, distance, duration, index, cache));
                    }
                } finally {
                    cursor.close();
                }
                return journeys;
            }

            @Override
            public void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void insert(JourneyEntity item) {
        // endTransaction runs in finally, so it follows beginTransaction even when binding or executing throws;
        // setTransactionSuccessful is reached only after insert returns normally.
        this.database.assertNotSuspendingTransaction();
        // On the main thread this throws before a transaction is opened, so nothing is begun that
        // would need ending.
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            this.insertAdapter.insert(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(JourneyEntity entity) {
        // Same order as insert, but through updateAdapter.handle instead of insert.
        this.database.assertNotSuspendingTransaction();
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            // handle binds the entity and runs the UPDATE; zero matching rows is not an error, so
            // an entity whose id is not stored is not written at all.
            this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }
}
