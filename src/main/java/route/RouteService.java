/*
 * Holds the journey database and the last fetched geofence list. It turns fetched geofences and
 * user-drawn routes into JourneyEntity rows plus ordered JourneyPoint rows. All writes are queued
 * on the database executor in order: journeys first, then their points, and for sendRoute the
 * callback last. getInstance creates the shared service and, if needed, the Room database; clear
 * drops the cache and queues a wipe.
 */
package route;

import android.content.Context;

import androidx.room.Room;

import com.mivaren.context.GeoFence;
import com.mivaren.context.Point;
import com.mivaren.context.QueryHandler;
import com.talvolia.datamodel.JourneyAddress;
import com.talvolia.journeys.db.JourneyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.journeys.CacheType;
import app.journeys.JourneyDbRunnable;
import app.journeys.JourneyEntity;
import app.journeys.JourneyPoint;
import app.journeys.JourneyPointSyncTask;
import app.journeys.JourneyUpsertTask;
import app.journeys.PointType;

/**
 * Journeys (routes saved as geofences): owns the Room JourneyDB and the cache of the geofence
 * collections fetched from FleetManager, and writes both into the database.
 */
public class RouteService {

    public static RouteService INSTANCE;

    public final JourneyDB database;

    /** The geofences of the last GetGeoFenceCollections, or null until one succeeded. */
    public List<GeoFence> cachedCollections;

    public interface Callback {
        public void onResult(boolean success);
    }

    public interface RouteCallback {
        public void onResult(boolean success, String key, String detail);
    }

    public RouteService(JourneyDB database) {
        this.database = database;
    }

    public static RouteService getInstance(Context context) {
        synchronized (JourneyDB.lock) {
            if (INSTANCE == null) {
                if (JourneyDB.instance == null) {
                    // The application context keeps the database from holding an activity; an
                    // existing JourneyDB.instance is reused rather than rebuilt.
                    JourneyDB.instance = Room.databaseBuilder(context.getApplicationContext(), JourneyDB.class, "Journeys.db").build();
                }
                INSTANCE = new RouteService(JourneyDB.instance);
            }
            return INSTANCE;
        }
    }

    /** Keeps the fetched collections and stores them as journeys of the single cache. */
    public void setCollections(List<GeoFence> geoFences) {
        // The list is copied, so later changes to the caller's list do not alter the cache.
        cachedCollections = new ArrayList<>(geoFences);
        store(geoFences);
    }

    /** Stores the cached collections again and reports success. */
    public void deliverCached(Callback callback) {
        // Needs a successful setCollections first: after construction or clear the cache is null,
        // and store throws NullPointerException on it.
        store(cachedCollections);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /** Writes the geofences as journeys with their line points (type 3), on the db executor. */
    public void store(List<GeoFence> geoFences) {
        ArrayList<JourneyEntity> journeys = new ArrayList<>();
        HashMap<String, ArrayList<JourneyPoint>> points = new HashMap<>();
        // Journey index follows list order from 0, duration is 0, and the length comes from the
        // line's points.
        long index = 0;
        for (GeoFence g : geoFences) {
            ArrayList<Point> line = g.Points();
            journeys.add(new JourneyEntity(g.Id(), g.Name() == null ? "" : g.Name(), length(line), 0, index++, CacheType.__single_cache__));
            ArrayList<JourneyPoint> fixed = new ArrayList<>();
            for (int i = 0; i < line.size(); i++) {
                // Point sequence is the position in the geofence's line, so the line can be
                // rebuilt in order.
                fixed.add(new JourneyPoint(g.Id(), PointType.__fixed__, i, line.get(i).Latitude(), line.get(i).Longitude(), null));
            }
            points.put(g.Id(), fixed);
        }
        // Journeys are queued before their points, and each task gets the whole batch at once.
        database.executor.execute(new JourneyUpsertTask(database, journeys));
        database.executor.execute(new JourneyPointSyncTask(database, points, false));
    }

    /**
     * Saves a drawn route as a journey of the given cache: its stops (start, stops, end) and its
     * line. The key handed to the callback is the new journey id.
     */
    public void sendRoute(Context context, int jobId, double distance, long duration, List<JourneyAddress> addresses,
                          List<Point> routePoints, CacheType cache, RouteCallback callback) {
        // This check runs on the caller's thread and reports at once; a valid route reports only
        // from the executor.
        if (addresses.size() < 2 || routePoints.isEmpty()) {
            callback.onResult(false, null, "route incomplete");
            return;
        }
        String id = UUID.randomUUID().toString();
        // The name joins the first and last address, so A to C with a stop at B is named "A - C".
        String name = addresses.get(0).getAddress() + " - " + addresses.get(addresses.size() - 1).getAddress();
        // New journeys go after the cached geofences, with index 0 when nothing has been fetched.
        long index = cachedCollections == null ? 0 : cachedCollections.size();
        ArrayList<JourneyEntity> journeys = new ArrayList<>();
        journeys.add(new JourneyEntity(id, name, distance, duration, index, cache));
        ArrayList<JourneyPoint> steps = new ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            JourneyAddress a = addresses.get(i);
            // Three addresses give start, stop, end; two give start and end; the sequence is the
            // address position.
            PointType type = i == 0 ? PointType.__step_start__ : i == addresses.size() - 1 ? PointType.__step_end__ : PointType.__step_stop__;
            Point c = a.getCoordinates();
            // An address without coordinates is stored at 0, 0 and keeps its text.
            steps.add(new JourneyPoint(id, type, i, c == null ? 0 : c.Latitude(), c == null ? 0 : c.Longitude(), a.getAddress()));
        }
        ArrayList<JourneyPoint> line = new ArrayList<>();
        for (int i = 0; i < routePoints.size(); i++) {
            line.add(new JourneyPoint(id, PointType.__fixed__, i, routePoints.get(i).Latitude(), routePoints.get(i).Longitude(), null));
        }
        HashMap<String, ArrayList<JourneyPoint>> stops = new HashMap<>();
        stops.put(id, steps);
        HashMap<String, ArrayList<JourneyPoint>> fixed = new HashMap<>();
        fixed.put(id, line);
        database.executor.execute(new JourneyUpsertTask(database, journeys));
        database.executor.execute(new JourneyPointSyncTask(database, stops, true));
        database.executor.execute(new JourneyPointSyncTask(database, fixed, false));
        // Queued behind the three write tasks, so the callback runs on the executor thread rather
        // than the caller's.
        database.executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(true, id, name);
            }
        });
    }

    /** Empties the cache and every table. */
    public void clear() {
        // After this, deliverCached fails until setCollections runs again.
        cachedCollections = null;
        database.executor.execute(new JourneyDbRunnable(database));
    }

    /**
     * Sums the distance in meters between consecutive points; fewer than two points give 0, and
     * legs of 100 and 250 give 350.
     */
    static double length(List<Point> line) {
        double meters = 0;
        // One result slot is reused for every leg; distanceBetween writes the distance into
        // out[0].
        float[] out = new float[1];
        for (int i = 1; i < line.size(); i++) {
            android.location.Location.distanceBetween(line.get(i - 1).Latitude(), line.get(i - 1).Longitude(),
                    line.get(i).Latitude(), line.get(i).Longitude(), out);
            meters += out[0];
        }
        return meters;
    }

    /** Stores the one geofence a job shows. */
    public class GeoFenceListener implements QueryHandler<GeoFence> {
        @Override
        public void Result(GeoFence geoFence) {
            ArrayList<GeoFence> one = new ArrayList<>();
            one.add(geoFence);
            store(one);
        }

        @Override
        public void OnFail(int errorCode, String errorDesc) {
        }
    }
}
