package app.journeys;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.background.c0_2;
import app.background.e0_2;
import app.background.l_2;

import cache.CacheTypeConverter;

import e1.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Maps JourneyEntity to its table by hand: statements bind fields by position and reads look
 * columns up by name, so SQL text, bind indices and column names must change together.
 */
public final class JourneyDaoImpl extends JourneyDao {
    public final c0_2 database;
    public final CacheTypeConverter cacheConverter = new CacheTypeConverter();
    public final l_2 insertAdapter;
    public final l_2 updateAdapter;

    public JourneyDaoImpl(c0_2 _db) {
        this.database = _db;
        // Position order is id, name, distance, duration, idx, cache, matching the column list in
        // c(); the entity field index goes to column idx.
        this.insertAdapter = new l_2(_db) {

            @Override
            public void e(f_2 statement, Object entity) {
                JourneyEntity journey = (JourneyEntity)entity;
                String id = journey.id;
                if (id == null) {
                    statement.v(1);
                } else {
                    statement.o(1, id);
                }

                String name = journey.name;
                if (name == null) {
                    statement.v(2);
                } else {
                    statement.o(2, name);
                }

                statement.x(3, journey.distance);
                statement.O(4, journey.duration);
                statement.O(5, journey.index);
                // A cache value that the converter turns into null is stored as SQL NULL.
                Integer cache = JourneyDaoImpl.this.cacheConverter.toInt(journey.cache);
                if (cache == null) {
                    statement.v(6);
                } else {
                    statement.O(6, cache.intValue());
                }

            }

            @Override
            public String c() {
                // OR REPLACE makes an insert of an existing id overwrite that row instead of
                // failing.
                return "INSERT OR REPLACE INTO `JourneyEntity` (`id`,`name`,`distance`,`duration`,`idx`,`cache`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        // Binds the same six positions as the insert adapter, then the id again at position 7 for
        // the WHERE clause, so an update never changes a row's id and an id with no stored row
        // updates nothing.
        this.updateAdapter = new l_2(_db) {

            @Override
            public void e(f_2 statement, Object entity) {
                JourneyEntity journey = (JourneyEntity)entity;
                String id = journey.id;
                if (id == null) {
                    statement.v(1);
                } else {
                    statement.o(1, id);
                }

                String name = journey.name;
                if (name == null) {
                    statement.v(2);
                } else {
                    statement.o(2, name);
                }

                statement.x(3, journey.distance);
                statement.O(4, journey.duration);
                statement.O(5, journey.index);
                Integer cache = JourneyDaoImpl.this.cacheConverter.toInt(journey.cache);
                if (cache == null) {
                    statement.v(6);
                } else {
                    statement.O(6, cache.intValue());
                }

                // WHERE clause key
                String whereId = journey.id;
                if (whereId == null) {
                    statement.v(7);
                } else {
                    statement.o(7, whereId);
                }

            }

            @Override
            public String c() {
                // OR ABORT makes a constraint clash fail this statement rather than replace a row.
                return "UPDATE OR ABORT `JourneyEntity` SET `id` = ?,`name` = ?,`distance` = ?,`duration` = ?,`idx` = ?,`cache` = ? WHERE `id` = ?";
            }
        };
        new AtomicBoolean(false);

    }

    @Override
    public JourneyEntity findById(String id) {

        // Only the first row is read; null comes back when no row matches, including for a null
        // id, since id=NULL is never true.
        final e0_2 query = e0_2.J("SELECT * FROM JourneyEntity WHERE id=?", 1);
        if (id == null) {
            query.v(1);
        } else {
            query.o(1, id);
        }

        this.database.b();
        JourneyEntity journey = null;
        Cursor cursor = d1.c_2.b(this.database, query, false, null);

        try {
            int idIndex = d1.b_2.b(cursor, "id");
            int nameIndex = d1.b_2.b(cursor, "name");
            int distanceIndex = d1.b_2.b(cursor, "distance");
            int durationIndex = d1.b_2.b(cursor, "duration");
            int idxIndex = d1.b_2.b(cursor, "idx");
            int cacheIndex = d1.b_2.b(cursor, "cache");
            if (cursor.moveToFirst()) {
                String journeyId = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
                double distance = cursor.getDouble(distanceIndex);
                long duration = cursor.getLong(durationIndex);
                long index = cursor.getLong(idxIndex);
                Integer cacheValue = cursor.isNull(cacheIndex) ? null : Integer.valueOf(cursor.getInt(cacheIndex));
                CacheType cache = this.cacheConverter.fromInt(cacheValue);
                journey = new JourneyEntity(journeyId, name, distance, duration, index, cache);
            }
        } finally {
            // The cursor is closed and the query passed to P even when reading throws.
            cursor.close();
            query.P();
        }
        return journey;
    }

    @Override
    public List filterByName(List list, String name) {
        // Not provided by this implementation.
        throw new AbstractMethodError();
    }

    @Override
    public LiveData<JourneyEntity> observeById(String id) {
        // The bound query is captured once here, so later runs of call() use the id given now.
        final e0_2 query = e0_2.J("SELECT * FROM JourneyEntity WHERE id=?", 1);
        if (id == null) {
            query.v(1);
        } else {
            query.o(1, id);
        }

        return this.database.e.b(new String[]{"JourneyEntity"}, false, new Callable() {

            @Override
            public Object call() {
                JourneyEntity journey = null;
                Cursor cursor = d1.c_2.b(JourneyDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = d1.b_2.b(cursor, "id");
                    int nameIndex = d1.b_2.b(cursor, "name");
                    int distanceIndex = d1.b_2.b(cursor, "distance");
                    int durationIndex = d1.b_2.b(cursor, "duration");
                    int idxIndex = d1.b_2.b(cursor, "idx");
                    int cacheIndex = d1.b_2.b(cursor, "cache");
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
                    cursor.close();
                }
                return journey;
            }

            // The query goes to P only from finalize, leaving it usable for any repeated call().
            @Override
            public void finalize() {
                query.P();
            }
        });
    }

    @Override
    public LiveData<List<JourneyEntity>> observeByCache(CacheType mode) {
        // Rows come highest idx first, for example idx 3, 1, 2 are returned as 3, 2, 1.
        final e0_2 query = e0_2.J("SELECT * FROM JourneyEntity WHERE cache=? ORDER BY idx DESC", 1);
        Integer cacheValue = cacheConverter.toInt(mode);
        // A mode that converts to null gives an empty list, since cache=NULL matches no row.
        if (cacheValue == null) {
            query.v(1);
        } else {
            query.O(1, cacheValue.intValue());
        }

        return this.database.e.b(new String[]{"JourneyEntity"}, false, new Callable() {

            @Override
            public Object call() {
                Cursor cursor = d1.c_2.b(JourneyDaoImpl.this.database, query, false, null);
                ArrayList journeys;
                try {
                    int idIndex = d1.b_2.b(cursor, "id");
                    int nameIndex = d1.b_2.b(cursor, "name");
                    int distanceIndex = d1.b_2.b(cursor, "distance");
                    int durationIndex = d1.b_2.b(cursor, "duration");
                    int idxIndex = d1.b_2.b(cursor, "idx");
                    int cacheIndex = d1.b_2.b(cursor, "cache");
                    // The list is never null; no matching rows gives an empty list.
                    journeys = new ArrayList<>(cursor.getCount());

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
                query.P();
            }
        });
    }

    @Override
    public void insert(JourneyEntity item) {
        // k runs in finally, so it follows j even when binding or executing throws; p is reached
        // only after h returns normally.
        this.database.b();
        this.database.a();
        this.database.j();

        try {
            this.insertAdapter.h(item);
            this.database.p();
        } finally {
            this.database.k();
        }
    }

    @Override
    public void update(JourneyEntity entity) {
        // Same order as insert, but through updateAdapter.f instead of h.
        this.database.b();
        this.database.a();
        this.database.j();

        try {
            this.updateAdapter.f(entity);
            this.database.p();
        } finally {
            this.database.k();
        }

    }
}
