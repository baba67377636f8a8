/*
 * Checks RouteService's two paths through the journey database. First, a journey is saved once the
 * geofence collections have been fetched, and it reloads with its steps and line. Second, fetched
 * geofences are stored and cached, delivered again from the cache, and cleared. RouteService and
 * JourneyDB are static singletons, so open and close null them to give each test a fresh service
 * and database. Database reads go through onDb, on the database's own executor.
 */
package route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mivaren.context.FleetManager;
import com.mivaren.context.Point;
import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.JourneyAddress;
import com.talvolia.journeys.db.JourneyDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.journeys.CacheType;
import app.journeys.JourneyEntity;
import app.journeys.JourneyPoint;
import app.journeys.PointType;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouteServiceTest {
    private RouteService service;
    /**
     * Each callback adds one line here, in call order, so tests check position and text.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void open() {
        RouteService.INSTANCE = null;
        JourneyDB.instance = null;
        // With both singletons null, getInstance builds a new service and database for this test.
        service = RouteService.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // The database is closed before the singletons are dropped, and the SDK seed is reset too.
        service.database.close();
        RouteService.INSTANCE = null;
        JourneyDB.instance = null;
        SdkSeed.reset();
    }

    private <T> T onDb(Callable<T> call) throws Exception {
        // Runs the call on the database executor and blocks for its result, so it sees every write
        // queued earlier on that executor; onDb(() -> null) serves only as that wait.
        return service.database.executor.submit(call).get();
    }

    private static JourneyAddress address(String text, double lat, double lng) {
        JourneyAddress a = new JourneyAddress(JourneyAddress.Type.__address__);
        a.setAddress(text);
        a.setCoordinates(new Point(lat, lng));
        return a;
    }

    // As the add-journey screen saves: collections first, then the route waiting for them.
    @Test
    public void savedJourneyReloadsWithItsStopsAndLine() throws Exception {
        List<JourneyAddress> stops = Arrays.asList(address("Depot", 37.0, -122.0), address("Yard", 37.1, -122.1));
        List<Point> line = Arrays.asList(new Point(37.0, -122.0), new Point(37.05, -122.05), new Point(37.1, -122.1));
        RouteService.RouteCallback callback = (success, key, detail) -> results.add(success + " " + key);
        // The request holds 5, a distance of 1500, a duration of 120, two stops, a three-point
        // line and the callback; it runs only once the collections fetch completes.
        PendingRouteRequest pending = new PendingRouteRequest(service, RuntimeEnvironment.getApplication(), 5,
                1500.0, 120, stops, line, CacheType.__single_cache__, callback);
        // RouteResultHandler receives the fetch result and then completes the pending request.
        FleetManager.GetGeoFenceCollections(1, 10, new RouteResultHandler(service, RuntimeEnvironment.getApplication(), pending));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper delivers the fetch; the empty database call then waits for the
        // save it queued.
        onDb(() -> null);

        // The callback line is "true <id>", so cutting the first five characters leaves the
        // journey id.
        String id = results.get(0).substring(5);
        assertEquals("true " + id, results.get(0));
        JourneyEntity journey = onDb(() -> service.database.journeyDao().findById(id));
        // The journey name joins the stop addresses with " - ".
        assertEquals("Depot - Yard", journey.name);
        assertEquals(1500.0, journey.distance, 0);
        assertEquals(120, journey.duration);
        // The first and last stops become the start and end steps, and the three line points are
        // stored as fixed points.
        List<JourneyPoint> steps = onDb(() -> service.database.journeyPointDao().findOtherPoints(id));
        assertEquals(PointType.__step_start__, steps.get(0).type);
        assertEquals("Yard", steps.get(1).address);
        assertEquals(PointType.__step_end__, steps.get(1).type);
        assertEquals(3, onDb(() -> service.database.journeyPointDao().findFixedPoints(id)).size());

        service.sendRoute(RuntimeEnvironment.getApplication(), 5, 0, 0, stops.subList(0, 1), line,
                CacheType.__single_cache__, callback);
        // A request with one stop and zero distance fails, with a null key.
        assertEquals("false null", results.get(1));
    }

    // As the journey list refreshes: fetched geofences are stored, later refreshes reuse them.
    @Test
    public void fetchedGeoFencesAreStoredCachedAndCleared() throws Exception {
        // One geofence whose two points lie 0.01° of latitude apart.
        SdkSeed.load(new JSONObject("{\"geofences\": [{\"id\": \"g1\", \"name\": \"Yard loop\","
                + " \"points\": [[37.0, -122.0], [37.01, -122.0]]}]}"));
        RouteService.Callback callback = success -> results.add("refreshed " + success);
        // RouteFetcher gets the collections, then the handler reports through the callback.
        FleetManager.GetGeoFenceCollections(1, 10, new RouteFetcher(service, RuntimeEnvironment.getApplication(),
                new RouteResultHandler(service, callback)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[refreshed true]", results.toString());
        assertEquals(1, service.cachedCollections.size());
        JourneyEntity stored = onDb(() -> service.database.journeyDao().findById("g1"));
        assertEquals("Yard loop", stored.name);
        // 0.01° of latitude is about 1110 m, hence the expected distance with a 2 m tolerance.
        assertEquals(1110, stored.distance, 2);
        assertEquals(2, onDb(() -> service.database.journeyPointDao().findFixedPoints("g1")).size());

        // deliverCached calls the callback from the cached collections without fetching; clear
        // then deletes the stored journey and drops the cache.
        service.deliverCached(callback);
        service.clear();
        assertEquals("[refreshed true, refreshed true]", results.toString());
        assertNull(onDb(() -> service.database.journeyDao().findById("g1")));
        assertFalse(service.cachedCollections != null);
    }
}
