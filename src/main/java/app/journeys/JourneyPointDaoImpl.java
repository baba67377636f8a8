package app.journeys;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.background.c0_2;
import app.background.e0_2;
import app.background.h0_2;
import app.background.l_2;

import e1.f_2;

import point.PointTypeConverter;

import request.PointsRequest;

import spec.RequestSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fixed and other queries split on type 3, and each delete must use the same condition as its
 * find, or sync counts and deletes disagree.
 */
public final class JourneyPointDaoImpl extends JourneyPointDao {

    public final PointTypeConverter typeConverter;
    public final c0_2 database;
    public final l_2 insertAdapter;

    public JourneyPointDaoImpl(c0_2 db) {
        this.typeConverter = new PointTypeConverter();
        this.database = db;
        // Binds journey_id, idx, lat, lng, address, type at positions 1 to 6 in the column order
        // of c(); a type the converter maps to null is stored as NULL.
        this.insertAdapter = new l_2(db) {
            @Override
            public void e(f_2 statement, Object entity) {
                JourneyPoint point = (JourneyPoint) entity;
                String journeyId = point.journeyId;
                if (journeyId == null) {
                    statement.v(1);
                } else {
                    statement.o(1, journeyId);
                }
                statement.O(2, point.index);
                statement.x(3, point.lat);
                statement.x(4, point.lng);
                String address = point.address;
                if (address == null) {
                    statement.v(5);
                } else {
                    statement.o(5, address);
                }
                Integer type = JourneyPointDaoImpl.this.typeConverter.toInt(point.type);
                if (type == null) {
                    statement.v(6);
                } else {
                    statement.O(6, type.intValue());
                }
            }

            @Override
            public String c() {
                // OR REPLACE lets a point clashing on a unique key overwrite the stored row rather
                // than fail the batch.
                return "INSERT OR REPLACE INTO `JourneyPointEntity` (`journey_id`,`idx`,`lat`,`lng`,`address`,`type`) VALUES (?,?,?,?,?,?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.deleteOtherStatement = new h0_2(db) {
            @Override
            public String c() {
                // type!=3 is not true for a NULL type, so points with no type survive both
                // deletes.
                return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type!=3";
            }
        };
        this.deleteFixedStatement = new h0_2(db) {
            @Override
            public String c() {
                return "DELETE FROM JourneyPointEntity WHERE journey_id=? AND type=3";
            }
        };
    }

    @Override
    public LiveData<List<JourneyPoint>> observeFixedPoints(final String journeyId) {
        // Ordered by idx ascending, so idx 2, 0, 1 come back as 0, 1, 2.
        final e0_2 query = e0_2.J("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC", 1);

        if (journeyId == null) {
            query.v(1);
        } else {
            query.o(1, journeyId);
        }

        // The query is bound once with journeyId and reused by every call(); P is reached only
        // from finalize.
        return this.database.e.b(new String[]{"JourneyPointEntity"}, false, new Callable() {
            @Override
            public Object call() {
                Cursor cursor = d1.c_2.b(JourneyPointDaoImpl.this.database, query, false, null);
                ArrayList points;
                try {
                    int journeyIdIndex = d1.b_2.b(cursor, "journey_id");
                    int idxIndex = d1.b_2.b(cursor, "idx");
                    int latIndex = d1.b_2.b(cursor, "lat");
                    int lngIndex = d1.b_2.b(cursor, "lng");
                    int addressIndex = d1.b_2.b(cursor, "address");
                    int typeIndex = d1.b_2.b(cursor, "type");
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
                query.P();
            }
        });
    }

    @Override
    public LiveData<List<JourneyPoint>> observeOtherPoints(final String journeyId) {
        // Same as observeFixedPoints except the type!=3 condition; keep it in step with its find
        // and delete twins.
        final e0_2 query = e0_2.J("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC", 1);

        if (journeyId == null) {
            query.v(1);
        } else {
            query.o(1, journeyId);
        }

        return this.database.e.b(new String[]{"JourneyPointEntity"}, false, new Callable() {
            @Override
            public Object call() {
                Cursor cursor = d1.c_2.b(JourneyPointDaoImpl.this.database, query, false, null);
                ArrayList points;
                try {
                    int journeyIdIndex = d1.b_2.b(cursor, "journey_id");
                    int idxIndex = d1.b_2.b(cursor, "idx");
                    int latIndex = d1.b_2.b(cursor, "lat");
                    int lngIndex = d1.b_2.b(cursor, "lng");
                    int addressIndex = d1.b_2.b(cursor, "address");
                    int typeIndex = d1.b_2.b(cursor, "type");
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
                query.P();
            }
        });
    }

    @Override
    public List<JourneyPoint> findFixedPoints(String journeyId) {
        // The sync uses this to count stored fixed points; the result is an empty list, never
        // null, when none match.
        final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=3 ORDER BY idx ASC";
        final e0_2 query_ = e0_2.J(_sql, 1);
        if (journeyId == null) {
            query_.v(1);
        } else {
            query_.o(1, journeyId);
        }

        this.database.b();
        final Cursor cursor = d1.c_2.b(this.database, query_, false, null);
        ArrayList<JourneyPoint> points;
        try {
            int journeyIdIndex = d1.b_2.b(cursor, "journey_id");
            int idxIndex = d1.b_2.b(cursor, "idx");
            int latIndex = d1.b_2.b(cursor, "lat");
            int lngIndex = d1.b_2.b(cursor, "lng");
            int addressIndex = d1.b_2.b(cursor, "address");
            int typeIndex = d1.b_2.b(cursor, "type");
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
            // The cursor is closed and query_ passed to P even if reading a row throws.
            cursor.close();
            query_.P();
        }
        return points;
    }

    @Override
    public List<JourneyPoint> findOtherPoints(String journeyId) {
        // Mirror of findFixedPoints with type!=3; its size is what a full sync compares.
        final String _sql = "SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type!=3 ORDER BY idx ASC";
        final e0_2 query_ = e0_2.J(_sql, 1);
        if (journeyId == null) {
            query_.v(1);
        } else {
            query_.o(1, journeyId);
        }

        this.database.b();
        final Cursor cursor = d1.c_2.b(this.database, query_, false, null);
        ArrayList<JourneyPoint> points;
        try {
            int journeyIdIndex = d1.b_2.b(cursor, "journey_id");
            int idxIndex = d1.b_2.b(cursor, "idx");
            int latIndex = d1.b_2.b(cursor, "lat");
            int lngIndex = d1.b_2.b(cursor, "lng");
            int addressIndex = d1.b_2.b(cursor, "address");
            int typeIndex = d1.b_2.b(cursor, "type");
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
            query_.P();
        }
        return points;
    }


    @Override
    public void insertAll(List points) {

        // The whole list goes through one g call between j and k; k runs in finally, and p is
        // skipped if g throws.
        this.database.b();
        this.database.a();
        this.database.j();

        try {
            this.insertAdapter.g(points);
            this.database.p();
        } finally {
            this.database.k();
        }

    }

    @Override
    public PointsRequest buildRequest(RequestSpec spec, Map params) {
        // Not provided by this implementation.
        throw new AbstractMethodError();
    }

    public final h0_2 deleteOtherStatement;
    public final h0_2 deleteFixedStatement;

    @Override
    public void deleteFixedPoints(String journeyId) {

        // journeyId is bound before j; a null id is bound like any other value and, since
        // journey_id=NULL is never true, deletes nothing.
        this.database.b();
        f_2 stmt = deleteFixedStatement.a();
        if (journeyId == null) {
            stmt.v(1);
        } else {
            stmt.o(1, journeyId);
        }

        this.database.a();
        this.database.j();

        try {
            stmt.s();
            this.database.p();
        } catch (Throwable t) {
            // On failure k runs, stmt goes back through d, and the original Throwable is rethrown
            // unchanged.
            this.database.k();
            deleteFixedStatement.d(stmt);
            throw t;
        }
        // k runs exactly once on either path: here after success, or in the catch before rethrow.
        this.database.k();

        // release the shared statement
        if (stmt == this.deleteFixedStatement.c) {
            this.deleteFixedStatement.a_5.set(false);
        }
    }

    @Override
    public void deleteOtherPoints(String journeyId) {

        // Same steps as deleteFixedPoints, using deleteOtherStatement and its type!=3 condition.
        this.database.b();
        f_2 stmt = this.deleteOtherStatement.a();
        if (journeyId == null) {
            stmt.v(1);
        } else {
            stmt.o(1, journeyId);
        }

        this.database.a();
        this.database.j();

        try {
            stmt.s();
            this.database.p();
        } catch (Throwable t) {
            this.database.k();
            deleteOtherStatement.d(stmt);
            throw t;
        }
        this.database.k();

        // release the shared statement
        if (stmt == this.deleteOtherStatement.c) {
            this.deleteOtherStatement.a_5.set(false);
        }

    }
}
