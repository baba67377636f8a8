/*
 * Runs DatabaseHelper on a real SQLite database under Robolectric. Each test opens it in open and
 * closes it in close, where the static DatabaseHelper.database handle is also cleared so no test
 * reuses a closed database. The tests cover how openDatabase records the schema version and the
 * sync-down flag in PreferenceStore, saving, updating and reading trips, trimming to the newest
 * trips, and schedules that need their organization stored first. trip builds a trip with a random
 * id ending at a given time.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWTrip;

import prefs.PreferenceStore;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        helper = new DatabaseHelper();
        helper.context = context;
        helper.openDatabase(context);
    }

    @After
    public void close() {
        helper.close();
        DatabaseHelper.database = null;
    }

    /**
     * Trips last 600000 ms, which is ten minutes. For example, trip(1000000L) runs from 400000 to
     * 1000000. The drive id is the id's string form, and the organization list starts empty.
     */
    private BWTrip trip(long end) {
        BWTrip trip = new BWTrip();
        trip.setId(UUID.randomUUID());
        trip.setDriveId(trip.getId().toString());
        trip.setStartTime(end - 600000L);
        trip.setEndTime(end);
        trip.setDistanceMeters(1000);
        trip.setOrganizationIds(new ArrayList<Integer>());
        return trip;
    }

    @Test
    public void onlyAFreshOrOldSchemaIsRebuiltAndSyncedDown() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore store = (PreferenceStore) PreferenceStore.getInstance(context);
        // The first open, done in open(), marks a sync-down as needed and records schema version
        // 13.
        assertTrue(store.preferences.getBoolean("keyNeedSyncDown", false));
        assertEquals(13, store.preferences.getInt("keyDBVersion", -1));

        // reopening the current schema keeps the rows
        store.preferences.edit().putBoolean("keyNeedSyncDown", false).apply();
        BWTrip kept = trip(1000000L);
        helper.saveTrip(kept);
        // Reopening at the recorded version 13 keeps existing rows and asks for no sync-down.
        helper.openDatabase(context);
        assertNotNull(helper.readTrip(kept.getId()));
        assertFalse(store.preferences.getBoolean("keyNeedSyncDown", false));

        // an unknown stored version rebuilds the tables and asks for a sync-down
        store.preferences.edit().putInt("keyDBVersion", 9).apply();
        helper.openDatabase(context);
        assertNull(helper.readTrip(kept.getId()));
        assertTrue(store.preferences.getBoolean("keyNeedSyncDown", false));
    }

    @Test
    public void trimKeepsTheLatestTrips() {
        BWTrip oldest = trip(1000000L);
        BWTrip middle = trip(2000000L);
        BWTrip latest = trip(3000000L);
        // Saved out of time order, so the trim must pick trips by their time and not by when they
        // were inserted.
        assertTrue(helper.saveTrip(oldest));
        assertTrue(helper.saveTrip(latest));
        assertTrue(helper.saveTrip(middle));

        // Trimming to 2 deletes the oldest trip, and writeTransaction reports true for that
        // change.
        assertTrue(helper.writeTransaction(new TripTrimmer(helper, 2)));
        // The range 0 to Long.MAX_VALUE covers every trip. The list comes back newest first:
        // latest, then middle.
        List<BWTrip> kept = helper.readTransaction(new TripRangeQuery(helper, 0L, Long.MAX_VALUE));
        assertEquals(2, kept.size());
        assertEquals(latest.getId(), kept.get(0).getId());
        assertEquals(middle.getId(), kept.get(1).getId());
        assertNull(helper.readTrip(oldest.getId()));

        // nothing left to trim
        assertFalse(helper.writeTransaction(new TripTrimmer(helper, 2)));
    }

    @Test
    public void tripRoundTripsThroughTheTable() {
        BWTrip trip = trip(5000000L);
        trip.setTag("PASSENGER");
        helper.saveTrip(trip);
        trip.setTag("DRIVER");
        // Saving the same id again updates the row instead of adding a second one, and still
        // reports success.
        assertTrue(helper.saveTrip(trip));

        BWTrip read = helper.readTrip(trip.getId());
        assertNotNull(read);
        assertEquals("DRIVER", read.getTag());
        assertEquals(5000000L, read.getEndTime());
        // The delta allows for the distance coming back as a floating-point value.
        assertEquals(1000, read.getDistanceMeters(), 0.001);
    }

    @Test
    public void scheduleIsStoredOnlyForAStoredOrganization() {
        BWSchedule orphan = new BWSchedule(7, false, "Night", BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
        // No organization 7 is stored yet, so saving its schedule fails.
        assertFalse(helper.saveSchedule(orphan));

        helper.writeTransaction(new OrganizationSaveTask(helper, new BWOrganization(7, "Fleet", "Ann", "555", "a@b.example")));
        BWSchedule schedule = new BWSchedule(7, false, "Night", BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);
        // Sets Monday ("M") to 08:30–16:00 and active.
        schedule.updateEntry("M", "08:30", "16:00", true);
        assertTrue(helper.saveSchedule(schedule));

        // false selects schedules that are not suggestions. This one was saved directly, so
        // readSchedules(true) finds none.
        List<BWSchedule> used = helper.readSchedules(false);
        assertEquals(1, used.size());
        BWSchedule read = used.get(0);
        assertEquals(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY, read.getState());
        // The schedule read back carries its organization, joined in by its org id.
        assertEquals("Fleet", read.getBwOrganisation().getName());
        assertEquals("08:30", read.getMonday().getStart());
        assertTrue(read.getMonday().isActive());
        assertTrue(helper.readSchedules(true).isEmpty());
    }
}
