/*
 * Stores JourneyPoint objects as rows of JourneyPointEntity in a Room database, split by the type
 * column. The Fixed methods read and delete rows whose type is 3, and the Other methods handle
 * rows whose type is set and is not 3; rows with a NULL type fall into neither group. Every read
 * selects one journey_id, orders by idx ascending and maps each row back through the shared
 * typeConverter. Writes use statements built once in the constructor, and each write runs in its
 * own transaction. The observe methods return LiveData that reruns a query bound up front whenever
 * the table changes.
 */
package app.journeys;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import point.PointTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JourneyPointDaoImpl extends JourneyPointDao {

    /**
     * Turns PointType into the integer kept in type and back; what toInt returns for a point
     * decides whether the Fixed or the Other methods see it.
     */
    public final PointTypeConverter typeConverter;
    public final RoomDatabase database;
    /**
     * Compiled INSERT OR REPLACE that writes one JourneyPoint per execution; insertAll hands it a
     * whole list.
     */
    public final EntityInsertionAdapter insertAdapter;

    public JourneyPointDaoImpl(RoomDatabase db) {
        this.typeConverter = new PointTypeConverter();
        this.database = db;
        // Binds journey_id, idx, lat, lng, address, type at positions 1 to 6 in the column order
        // of createQuery(); a type the converter maps to null is stored as NULL.
        this.insertAdapter = new EntityInsertionAdapter(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                JourneyPoint point = (JourneyPoint) entity;
                String journeyId = point.journeyId;
                if (journeyId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, journeyId);
                }
                statement.bindLong(2, point.index);
                statement.bindDouble(3, point.latitude);
                statement.bindDouble(4, point.longitude);
                String address = point.address;
                if (address == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, address);
                }
                Integer type = JourneyPointDaoImpl.this.typeConverter.toInt(point.type);
                if (type == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, type.intValue());
                }
            }

            @Override
            public String createQuery() {
                // A row that conflicts with a stored one on a unique or primary key replaces it;
                // which columns form that key is set by the table, not by this statement.
                return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Shared statement compiled once and reused, with each acquire paired with a release. It
        // deletes the journey's rows whose type is not 3; for a NULL type, type!=3 evaluates to
        // NULL, so those rows are kept.
        this.deleteOtherStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type!=3";
            }
        };
        // Uses the same journey filter, but removes only rows whose type equals 3.
        this.deleteFixedStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=3";
            }
        };
    }

    @Override
    public LiveData<List<JourneyPoint>> observeFixedPoints(final String journeyId) {
        // Selects this journey's type 3 rows in ascending idx; for example, stored idx 5, 1 and 3
        // are returned as 1, 3, 5.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC", 1);

        if (journeyId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, journeyId);
        }

        // The query is bound once with journeyId and reused by every call(); release is reached only
        // from finalize.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"JourneyPointEntity"}, false, new Callable() {
            @Override
            public Object call() {
                // Each run opens a fresh cursor on the same bound query.
                Cursor cursor = DBUtil.query(JourneyPointDaoImpl.this.database, query, false, null);
                ArrayList points;
                try {
                    int journeyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
                    int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    points = new ArrayList<>(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String pointJourneyId = cursor.isNull(journeyIdIndex) ? null : cursor.getString(journeyIdIndex);
                        long index = cursor.getLong(idxIndex);
                        double lat = cursor.getDouble(latIndex);
                        double lng = cursor.getDouble(lngIndex);
                        String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                        // type is read as a nullable Integer so that a NULL column reaches fromInt
                        // as null instead of going through getInt.
                        Integer typeValue = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                        PointType type = JourneyPointDaoImpl.this.typeConverter.fromInt(typeValue);
                        // The JourneyPoint constructor takes the journey id first and the type
                        // second, which is not the column order.
                        points.add(new JourneyPoint(pointJourneyId, type, index, lat, lng, address));
                    }
                } finally {
                    cursor.close();
                }
                // When the journey has no such rows, an empty list is returned, not null.
                return points;
            }

            @Override
            public void finalize() {
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<JourneyPoint>> observeOtherPoints(final String journeyId) {
        // The complementary filter: rows of this journey whose type is set and is not 3.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC", 1);

        if (journeyId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, journeyId);
        }

        // The tracker watches the whole table, so writes to other journeys' points also make this
        // run again.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"JourneyPointEntity"}, false, new Callable() {
            @Override
            public Object call() {
                Cursor cursor = DBUtil.query(JourneyPointDaoImpl.this.database, query, false, null);
                ArrayList points;
                try {
                    int journeyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
                    int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
                    int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                    int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    points = new ArrayList<>(cursor.getCount());

                    while(cursor.moveToNext()) {
                        String pointJourneyId = cursor.isNull(journeyIdIndex) ? null : cursor.getString(journeyIdIndex);
                        long index = cursor.getLong(idxIndex);
                        double lat = cursor.getDouble(latIndex);
                        double lng = cursor.getDouble(lngIndex);
                        String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                        Integer typeValue = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                        PointType type = JourneyPointDaoImpl.this.typeConverter.fromInt(typeValue);
                        points.add(new JourneyPoint(pointJourneyId, type, index, lat, lng, address));
                    }
                } finally {
                    cursor.close();
                }
                return points;
            }

            @Override
            public void finalize() {
                // As in observeFixedPoints, the query goes back to the pool only when this
                // Callable is finalized.
                query.release();
            }
        });
    }

    @Override
    public List<JourneyPoint> findFixedPoints(String journeyId) {
        // Blocking counterpart of observeFixedPoints with the same SQL; here the query is released
        // as soon as the rows are read.
        final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC";
        final RoomSQLiteQuery query_ = RoomSQLiteQuery.acquire(_sql, 1);
        if (journeyId == null) {
            query_.bindNull(1);
        } else {
            query_.bindString(1, journeyId);
        }

        // Unlike the write methods, this read has no main-thread check.
        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query_, false, null);
        ArrayList<JourneyPoint> points;
        try {
            int journeyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
            int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
            int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            points = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                String pointJourneyId = cursor.isNull(journeyIdIndex) ? null : cursor.getString(journeyIdIndex);
                long index = cursor.getLong(idxIndex);
                double lat = cursor.getDouble(latIndex);
                double lng = cursor.getDouble(lngIndex);
                String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                Integer typeValue = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                PointType type = typeConverter.fromInt(typeValue);
                points.add(new JourneyPoint(pointJourneyId, type, index, lat, lng, address));
            }
        } finally {
            // The cursor is closed and query_ passed to release even if reading a row throws.
            cursor.close();
            query_.release();
        }
        return points;
    }

    @Override
    public List<JourneyPoint> findOtherPoints(String journeyId) {
        // Same as findFixedPoints but with type!=3; JourneyPointSyncTask compares the size of this
        // result with its incoming list.
        final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC";
        final RoomSQLiteQuery query_ = RoomSQLiteQuery.acquire(_sql, 1);
        if (journeyId == null) {
            query_.bindNull(1);
        } else {
            query_.bindString(1, journeyId);
        }

        this.database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.database, query_, false, null);
        ArrayList<JourneyPoint> points;
        try {
            int journeyIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "journey_id");
            int idxIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idx");
            int latIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            int lngIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            points = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                String pointJourneyId = cursor.isNull(journeyIdIndex) ? null : cursor.getString(journeyIdIndex);
                long index = cursor.getLong(idxIndex);
                double lat = cursor.getDouble(latIndex);
                double lng = cursor.getDouble(lngIndex);
                String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                Integer typeValue = cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex));
                PointType type = typeConverter.fromInt(typeValue);
                points.add(new JourneyPoint(pointJourneyId, type, index, lat, lng, address));
            }
        } finally {
            cursor.close();
            // This query is used only once, so it is released as soon as reading ends.
            query_.release();
        }
        return points;
    }


    @Override
    public void insertAll(List points) {

        // The whole list goes through one insert call between beginTransaction and endTransaction;
        // endTransaction runs in finally, and setTransactionSuccessful is skipped if insert throws.
        this.database.assertNotSuspendingTransaction();
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            // insert over a List executes the compiled statement once per element; an empty list
            // executes nothing but still commits an empty transaction.
            this.insertAdapter.insert(points);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Declared below the constructor that assigns them, which Java allows because final fields are
     * assigned in the constructor wherever they are declared.
     */
    public final SharedSQLiteStatement deleteOtherStatement;
    public final SharedSQLiteStatement deleteFixedStatement;

    @Override
    public void deleteFixedPoints(String journeyId) {

        // journeyId is bound before beginTransaction; a null id is bound like any other value and, since
        // journey_id=NULL is never true, deletes nothing.
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a new one if the shared statement is
        // already in use.
        SupportSQLiteStatement stmt = deleteFixedStatement.acquire();
        if (journeyId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, journeyId);
        }

        // Writes are refused on the main thread.
        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            // Deletes this journey's type 3 rows; zero matching rows is not an error.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } catch (Throwable t) {
            // On failure endTransaction runs, stmt goes back through release, and the original Throwable is rethrown
            // unchanged.
            this.database.endTransaction();
            deleteFixedStatement.release(stmt);
            // Java's precise rethrow lets a Throwable be thrown here because t is effectively
            // final and the try body throws only unchecked exceptions.
            throw t;
        }
        // endTransaction runs exactly once on either path: here after success, or in the catch before rethrow.
        this.database.endTransaction();

        // release the shared statement
        this.deleteFixedStatement.release(stmt);
    }

    @Override
    public void deleteOtherPoints(String journeyId) {

        this.database.assertNotSuspendingTransaction();
        // Mirrors deleteFixedPoints through deleteOtherStatement, with the same order of acquire,
        // bind, transaction and release.
        SupportSQLiteStatement stmt = this.deleteOtherStatement.acquire();
        if (journeyId == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, journeyId);
        }

        this.database.assertNotMainThread();
        this.database.beginTransaction();

        try {
            // Removes this journey's rows whose type is not 3; rows with a NULL type stay.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } catch (Throwable t) {
            this.database.endTransaction();
            deleteOtherStatement.release(stmt);
            throw t;
        }
        this.database.endTransaction();

        // release the shared statement
        this.deleteOtherStatement.release(stmt);

    }
}
