/*
 * Drives the app's WorkManager jobs by hand. After sign-in a test looks up the work under its
 * unique name and asserts it is enqueued. It then forces a run through WorkManagerImpl.startWork
 * and polls app state until the run's effect shows. The backend starts once per class, while each
 * test begins from what ScoreScheduleJobsTest.newProcess sets up. Drives are added to the SDK seed
 * and trips are read straight from the trip service's database, so each result depends on the sync
 * copying SDK data into that database.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import backend.BackendServer;

import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.BWTrip;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.service.ServiceFactory;
import app.service.TripRangeQuery;
import app.service.TripService;
import prefs.PreferenceStore;
import start.AppHost;

/**
 * Job B13: the app's background work as StartupTask and MonitorModeWorker2 enqueue it in WorkManager. Each run goes
 * through WorkManager's own processor (WorkManagerImpl.startWork, what its scheduler calls once the work is due).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * One day in milliseconds; keeping it long matters where it is used, since 31 × DAY =
     * 2,678,400,000 would overflow an int.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stop() {
        BackendServer.stop();
    }

    @Before
    public void newDevice() {
        // Runs before every test, so each one starts from newProcess's state rather than from what
        // the previous test left behind.
        ScoreScheduleJobsTest.newProcess();
    }

    /**
     * Returns the first WorkInfo under the unique name, or null when none has been enqueued yet;
     * the monitor test polls on that null. get() blocks until WorkManager's query completes.
     */
    static WorkInfo work(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(uniqueName).get();
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** Runs the enqueued work now, as WorkManager does when it is due. */
    static void run(WorkInfo work) {
        // startWork takes the work id as a string and hands it to WorkManager's processor, the
        // same path its scheduler uses once the work is due.
        WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).startWork(work.getId().toString());
    }

    static List<String> storedTrips() {
        // The service is fetched by its numeric key and cast; storedTrips reads its database
        // directly rather than any screen.
        TripService trips = (TripService) ServiceFactory.instance.getService(16);
        List<String> ids = new ArrayList<>();
        // The range 0 to Long.MAX_VALUE spans every possible time, so this reads every stored trip
        // in one read transaction.
        ArrayList<BWTrip> stored = trips.database.readTransaction(new TripRangeQuery(trips.database, 0L, Long.MAX_VALUE));
        for (BWTrip trip : stored) {
            ids.add(trip.getId().toString());
        }
        return ids;
    }

    static JSONObject drive(String id, long start) throws Exception {
        // Builds a backend-shaped drive that ends 1,800,000 ms (30 minutes) after its start and
        // covers 5000 m between two map points; state and analysisState are passed as the seed
        // expects them.
        return new JSONObject().put("id", id).put("startTime", start).put("endTime", start + 1800000L).put("state", 2)
                .put("analysisState", 1).put("distanceMeters", 5000.0).put("startTz", "America/Los_Angeles")
                .put("endTz", "America/Los_Angeles").put("mapPoints", new JSONArray("[[37.77, -122.42], [37.80, -122.27]]"));
    }

    /** B13: StartupTask's periodic trip sync (2 h) trims the stored trips to the 30 that ended last. */
    @Test
    public void syncTripWorkerKeepsThe30LatestTrips() throws Exception {
        AppHost.signIn(AppHost.seed());
        // The sign-in must have enqueued the periodic sync under this unique name; otherwise
        // work() returns null and the next line fails.
        WorkInfo sync = work("com.mivaren.worker.synctrip");
        assertEquals(WorkInfo.State.ENQUEUED, sync.getState());

        // 31 trips a day apart (the seed's trip, when synced down, is older still)
        long now = System.currentTimeMillis();
        for (int day = 1; day <= 31; day++) {
            // Day 1 gives id ...01 starting one DAY ago and day 31 gives ...31 starting 31 days
            // ago; %02d keeps every id the same length.
            SdkSeed.addDrive(drive(String.format("5a1b2c3d-0000-4000-8000-0000000000%02d", day), now - day * DAY));
        }
        // Waits for the app to copy the new drives into its database before the trim runs;
        // otherwise the sync would have fewer than 31 trips to cut.
        AppHost.waitFor(() -> storedTrips().size() >= 31);
        assertTrue(storedTrips().toString(), storedTrips().size() >= 31);

        run(sync);
        // After the run only the newest 30 remain: days 1 to 30 are kept, while day 31 and the
        // older seeded trip are dropped.
        AppHost.waitFor(() -> storedTrips().size() == 30);
        List<String> kept = storedTrips();
        assertEquals(30, kept.size());
        assertTrue(kept.toString(), kept.contains("5a1b2c3d-0000-4000-8000-000000000001")
                && kept.contains("5a1b2c3d-0000-4000-8000-000000000030")
                && !kept.contains("5a1b2c3d-0000-4000-8000-000000000031")
                && !kept.contains("9b1d2e34-5c6f-4a7b-8d9e-0f1a2b3c4d5e"));
        // Periodic work goes back to ENQUEUED after a run instead of SUCCEEDED, which is why the
        // same unique name still shows ENQUEUED.
        assertEquals(WorkInfo.State.ENQUEUED, work("com.mivaren.worker.synctrip").getState());
    }

    /** B13: StartupTask's periodic sync-up (2 h, network required) runs through LogoutManager and stays periodic. */
    @Test
    public void syncUpWorkerRunsOnANetwork() throws Exception {
        AppHost.signIn(AppHost.seed());
        WorkInfo sync = work("com.mivaren.worker.syncup");
        assertEquals(WorkInfo.State.ENQUEUED, sync.getState());

        run(sync);
        // The condition never holds, so this waits as long as waitFor allows, which gives the run
        // time to finish.
        AppHost.waitFor(() -> false);
        WorkInfo after = work("com.mivaren.worker.syncup");
        assertEquals(WorkInfo.State.ENQUEUED, after.getState());
        // A zero attempt count shows that the run did not end in a retry.
        assertEquals(0, after.getRunAttemptCount());
    }

    /**
     * B13: without off-duty tracking, a monitored user's engine restart is scheduled at the next duty change
     * (MonitorModeWorker2, one-time); when it fires it restarts the engine and succeeds.
     */
    @Test
    public void monitorModeWorkerRestartsAtTheNextDutyChange() throws Exception {
        JSONObject seed = AppHost.seed();
        // Turning off allowOffDutyTracking in the first client config is what leads the app to
        // enqueue the one-time restart work.
        seed.getJSONArray("clientConfigs").getJSONObject(0).put("allowOffDutyTracking", false);
        AppHost.signIn(seed);
        Application app = RuntimeEnvironment.getApplication();
        // Polls until the one-time work exists; an exception from the query counts as not yet.
        AppHost.waitFor(() -> {
            try {
                return work("com.tourmalinelabs.MonitorModeWorker2") != null;
            } catch (Exception e) {
                return false;
            }
        });
        WorkInfo restart = work("com.tourmalinelabs.MonitorModeWorker2");
        assertEquals(WorkInfo.State.ENQUEUED, restart.getState());

        run(restart);
        AppHost.waitFor(() -> {
            try {
                return work("com.tourmalinelabs.MonitorModeWorker2").getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(WorkInfo.State.SUCCEEDED, work("com.tourmalinelabs.MonitorModeWorker2").getState());
        // The work succeeding is not enough on its own: the engine must also report that it is
        // running afterwards.
        assertTrue(com.mivaren.context.EngineManager.IsRunning());
    }

    /**
     * B13: the first launch rebuilds the database and asks for a sync-down (keyNeedSyncDown); the chain fills it from
     * the SDK (vehicles, trips, organizations, groups, schedules, score) and clears the request.
     */
    @Test
    public void syncDownAfterTheRebuildFillsTheDatabase() throws Exception {
        AppHost.signIn(AppHost.seed());
        android.content.SharedPreferences prefs =
                ((PreferenceStore) PreferenceStore.getInstance(RuntimeEnvironment.getApplication())).preferences;
        // The default of true makes a missing flag count as still pending, so the wait ends only
        // once the chain has written false.
        AppHost.waitFor(() -> !prefs.getBoolean("keyNeedSyncDown", true));

        assertTrue(!prefs.getBoolean("keyNeedSyncDown", true));
        // Expects the rebuild to have recorded database version 13.
        assertEquals(13, prefs.getInt("keyDBVersion", 0));
        // The seeded trip id must have been copied down into the local trip table.
        assertTrue(storedTrips().toString(), storedTrips().contains("9b1d2e34-5c6f-4a7b-8d9e-0f1a2b3c4d5e"));
        TripService trips = (TripService) ServiceFactory.instance.getService(16);
        // Organization 7 from the seed must be readable by its id and carry its name.
        assertEquals("Bayline Freight", trips.database.readOrganization(7).getName());
    }
}
