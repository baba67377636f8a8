/*
 * Checks that a sync-up sends vehicles and schedules saved on the device to the fleet and then
 * leaves none pending. Each test opens its own database through DatabaseHelper and clears the
 * fleet-side seed first, so the final queries see only what this sync sent. Results from the
 * asynchronous listeners come back through one-element arrays, and await drives the main looper
 * until they are set. The order matters: first save locally, then run the sync-up, then check both
 * the local pending lists and what the fleet returns.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.SdkSeed;
import com.mivaren.context.Vehicle;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sync-up (what SyncUpWorker runs): vehicles and schedules changed on the device are sent to the
 * fleet and then marked synced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutManagerSyncUpTest {

    /**
     * Opened again in every setUp and closed in tearDown, so no test sees another test's rows.
     */
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Clears fleet-side data before anything is saved, so the one-vehicle, one-schedule counts
        // at the end cannot include leftovers from an earlier test.
        SdkSeed.reset();
        helper = new DatabaseHelper();
        helper.context = context;
        helper.openDatabase(context);
    }

    @After
    public void tearDown() {
        helper.close();
        // Clears the static handle as well as closing it, so the next setUp opens a new database
        // rather than a closed one.
        DatabaseHelper.database = null;
    }

    /**
     * Polls for up to 10000 ms, idling the main looper on each 10 ms pass so callbacks posted
     * there can run; if the flag is never set, the final assert fails the test instead of letting
     * it hang.
     */
    private static void await(boolean[] done) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @Test
    public void pendingVehiclesAndSchedulesAreSentThenMarkedSynced() throws Exception {
        // Saves the organization first so the schedule built below with the same id 5 has
        // something to belong to.
        helper.writeTransaction(new OrganizationSaveTask(helper, new BWOrganization(5, "Fleet", null, null, null)));
        BWVehicle vehicle = new BWVehicle(UUID.randomUUID(), "onDutyVehicle", "CLASS2", true, true, 0);
        assertTrue(helper.writeTransaction(new VehicleSaveTask(helper, vehicle, 0)));
        BWSchedule schedule = new BWSchedule(5, false, "Hours", BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        // The "M" entry is checked at the end through getMonday on the fleet's copy, with 07:00 as
        // its start and active set.
        schedule.updateEntry("M", "07:00", "15:30", true);
        assertTrue(helper.writeTransaction(new ScheduleSaver(helper, schedule, 0)));

        LogoutManager syncUp = new LogoutManager();
        syncUp.databaseHelper = helper;
        // One-element arrays let the anonymous listener write results that the test reads after
        // await.
        final boolean[] done = new boolean[1];
        final String[] error = new String[1];
        syncUp.runSyncUp(new LogoutManager.LogoutListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String errMsg) {
                error[0] = errMsg;
                // Sets done on error too, so await returns and the null check on error reports the
                // message instead of a timeout.
                done[0] = true;
            }
        });
        await(done);
        assertEquals(null, error[0]);

        // Both pending queries must come back empty once the sync has marked the vehicle and the
        // schedule as sent.
        List<BWVehicle> unsynced = helper.readTransaction(new UnsyncedVehicleLoader(helper));
        assertTrue(unsynced.isEmpty());
        assertTrue(DatabaseHelper.scheduleReader.readSchedules(DatabaseHelper.database, false, true).isEmpty());

        final ArrayList<Vehicle> vehicles = new ArrayList<>();
        final ArrayList<Schedule> schedules = new ArrayList<>();
        final boolean[] read = new boolean[1];
        // The schedule query starts only inside the vehicle result, so read is set only after both
        // answers arrive; both OnFail handlers leave read false, so a failed query shows up as an
        // await failure.
        FleetManager.QueryVehicles(new QueryHandler<ArrayList<Vehicle>>() {
            @Override
            public void Result(ArrayList<Vehicle> result) {
                vehicles.addAll(result);
                FleetManager.GetSchedules(new QueryHandler<ArrayList<Schedule>>() {
                    @Override
                    public void Result(ArrayList<Schedule> result) {
                        schedules.addAll(result);
                        read[0] = true;
                    }

                    @Override
                    public void OnFail(int code, String message) {
                    }
                });
            }

            @Override
            public void OnFail(int code, String message) {
            }
        });
        await(read);
        assertEquals(1, vehicles.size());
        assertEquals(vehicle.getId(), vehicles.get(0).Id());
        assertEquals(1, schedules.size());
        // Turns the fleet's Schedule back into a BWSchedule so its Monday entry can be compared
        // with the one saved on the device.
        BWSchedule sent = new BWSchedule(schedules.get(0), false, BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        assertEquals("07:00", sent.getMonday().getStart());
        assertTrue(sent.getMonday().isActive());
    }
}
