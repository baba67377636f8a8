/*
 * Tests the journey tasks against a Room JourneyDB. Each task runs on the database's executor and
 * is waited for, then the results are read back through the DAOs. The tests cover insert-or-update
 * of journeys, point syncs that keep fixed points and other points apart, and clearing every
 * journey.
 */
package app.journeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.room.Room;

import com.talvolia.journeys.db.JourneyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JourneyUpsertTaskTest {
    private JourneyDB db;

    @Before
    public void open() {
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), JourneyDB.class, "Journeys.db").build();
    }

    @After
    public void close() {
        db.close();
    }

    // The app runs these tasks on the database's own executor, off the main thread.
    private <T> T onDb(Callable<T> call) throws Exception {
        // Blocking on get() orders each read after the preceding writes and surfaces any task
        // exception in the test.
        return db.executor.submit(call).get();
    }

    private void run(Runnable task) throws Exception {
        db.executor.submit(task).get();
    }

    private static JourneyEntity journey(String id, String name, long index) {
        // Every test journey shares the same distance, second value and cache type; only id, name
        // and index vary.
        return new JourneyEntity(id, name, 1200.5, 600, index, CacheType.__single_cache__);
    }

    private static JourneyPoint point(String journeyId, PointType type, long index) {
        // Latitude is 37 plus the index, so index 1 gives 38.0, and the address names the index;
        // both let the assertions tell points apart.
        return new JourneyPoint(journeyId, type, index, 37.0 + index, -122.0, "stop " + index);
    }

    @Test
    public void upsertInsertsNewJourneysAndUpdatesStoredOnes() throws Exception {
        run(new JourneyUpsertTask(db, Arrays.asList(journey("j1", "Depot", 1), journey("j2", "Yard", 2))));
        // Upserting j1 again replaces its name and index in the stored row, and j2 is left as it
        // was.
        run(new JourneyUpsertTask(db, Collections.singletonList(journey("j1", "Depot north", 3))));

        JourneyEntity stored = onDb(() -> db.journeyDao().findById("j1"));
        assertEquals("Depot north", stored.name);
        assertEquals(3, stored.index);
        assertEquals(1200.5, stored.distance, 0);
        assertEquals(CacheType.__single_cache__, stored.cache);
        assertEquals("Yard", onDb(() -> db.journeyDao().findById("j2")).name);
        assertNull(onDb(() -> db.journeyDao().findById("missing")));
    }

    @Test
    public void pointSyncKeepsFixedAndOtherPointsApartAndSkipsUnknownJourneys() throws Exception {
        run(new JourneyUpsertTask(db, Collections.singletonList(journey("j1", "Depot", 1))));
        HashMap<String, ArrayList<JourneyPoint>> steps = new HashMap<>();
        // The points are given with index 2 first; the assertions expect index 1, the step_start,
        // to be read back first.
        steps.put("j1", new ArrayList<>(Arrays.asList(point("j1", PointType.__step_end__, 2), point("j1", PointType.__step_start__, 1))));
        // nope has no stored journey, so its points must not be stored.
        steps.put("nope", new ArrayList<>(Collections.singletonList(point("nope", PointType.__step_start__, 1))));
        // Each sync replaces only points of its own kind. The fixed points from the false call
        // below survive the later true calls, as the final count of 3 shows.
        run(new JourneyPointSyncTask(db, steps, true));
        HashMap<String, ArrayList<JourneyPoint>> line = new HashMap<>();
        line.put("j1", new ArrayList<>(Arrays.asList(point("j1", PointType.__fixed__, 1), point("j1", PointType.__fixed__, 2), point("j1", PointType.__fixed__, 3))));
        run(new JourneyPointSyncTask(db, line, false));

        List<JourneyPoint> other = onDb(() -> db.journeyPointDao().findOtherPoints("j1"));
        assertEquals(2, other.size());
        assertEquals(PointType.__step_start__, other.get(0).type);
        assertEquals(38.0, other.get(0).latitude, 0);
        assertEquals("stop 2", other.get(1).address);
        assertEquals(3, onDb(() -> db.journeyPointDao().findFixedPoints("j1")).size());
        assertEquals(0, onDb(() -> db.journeyPointDao().findOtherPoints("nope")).size());

        // A full sync with as many points as stored leaves them; a different count replaces them.
        steps.put("j1", new ArrayList<>(Arrays.asList(point("j1", PointType.__step_stop__, 5), point("j1", PointType.__step_stop__, 6))));
        // Two step_stop points against two stored ones: the counts match, so the stored step_start
        // is still first.
        run(new JourneyPointSyncTask(db, steps, true));
        other = onDb(() -> db.journeyPointDao().findOtherPoints("j1"));
        assertEquals(PointType.__step_start__, other.get(0).type);
        steps.put("j1", new ArrayList<>(Collections.singletonList(point("j1", PointType.__step_stop__, 5))));
        // One point against two stored ones: the counts differ, so the stored points are replaced
        // and step_stop comes first.
        run(new JourneyPointSyncTask(db, steps, true));
        other = onDb(() -> db.journeyPointDao().findOtherPoints("j1"));
        assertEquals(PointType.__step_stop__, other.get(0).type);
        assertEquals(3, onDb(() -> db.journeyPointDao().findFixedPoints("j1")).size());
    }

    @Test
    public void clearRemovesEveryJourney() throws Exception {
        run(new JourneyUpsertTask(db, Collections.singletonList(journey("j1", "Depot", 1))));
        // Built with only the database, this task removes j1 along with every other journey.
        run(new JourneyDbRunnable(db));
        assertNull(onDb(() -> db.journeyDao().findById("j1")));
    }
}
