/*
 * setUp opens a real DatabaseHelper and gives it to a FleetService, after resetting SdkSeed. Each
 * test loads SdkSeed with JSON built by seed or schedule, then runs refreshAll or refreshIfStale
 * and waits on the main looper for the callback. It then checks the schedules in memory, the
 * schedules stored in the database, and the duty answers. tearDown closes the database and clears
 * the static handle so the next test opens a new one.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.SdkSeed;
import com.talvolia.datamodel.BWSchedule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * On and off duty from the work hours the fleet sets and the overrides on them, as refreshAll
 * brings them in, and the schedules the organizations suggest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FleetServiceDutyTest {

    private DatabaseHelper helper;
    private FleetService fleet;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SdkSeed.reset();
        helper = new DatabaseHelper();
        helper.context = context;
        helper.openDatabase(context);
        fleet = new FleetService();
        fleet.database = helper;
        fleet.broadcaster = LocalBroadcastManager.getInstance(context);
    }

    @After
    public void tearDown() {
        helper.close();
        DatabaseHelper.database = null;
    }

    /** A schedule for org 3 whose work hours cover every day, all day or never. */
    private static JSONObject seed(boolean workAllDay, String override) throws Exception {
        JSONArray days = new JSONArray();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            days.put(new JSONObject().put("day", day).put("active", workAllDay).put("start", 0).put("end", 1439));
        }
        JSONObject seed = new JSONObject()
                .put("organizations", new JSONArray().put(new JSONObject().put("id", 3).put("name", "Fleet").put("member", true)))
                .put("schedules", new JSONArray().put(new JSONObject().put("orgId", 3).put("name", "Hours")
                        .put("timeZone", "UTC").put("days", days)));
        if (override != null) {
            seed.put("scheduleOverrides", new JSONArray().put(new JSONObject().put("orgId", 3).put("type", override)));
        }
        return seed;
    }

    private void refresh() throws Exception {
        final boolean[] done = new boolean[1];
        fleet.refreshAll(new CompletionListener() {
            @Override
            public void OnSuccess() {
                done[0] = true;
            }

            @Override
            public void OnFail(int code, String message) {
                // A failed refresh fails the test at once, instead of being waited out until the
                // timeout.
                throw new AssertionError(message);
            }
        });
        // Waits at most 10 seconds for OnSuccess, then the assertion below reports a refresh that
        // never finished.
        long until = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("refreshAll finished", done[0]);
    }

    @Test
    public void withoutSchedulesTheDriverIsOnDuty() {
        // With nothing loaded there is no schedule, and the driver counts as on duty, both now and
        // between times 0 and 1.
        fleet.updateOnDutyState();
        assertTrue(fleet.isOnDuty());
        assertTrue(fleet.isOnDutyBetween(0, 1));
    }

    @Test
    public void workHoursDecideDuty() throws Exception {
        // With every day active all day, the schedule stays in its work-hours state and the driver
        // is on duty whenever the test runs.
        SdkSeed.load(seed(true, null));
        refresh();
        assertEquals(1, fleet.getSchedules().size());
        assertEquals(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS, fleet.getSchedules().get(0).getState());
        assertTrue(fleet.isOnDuty());
        // the schedule is kept for the next start
        assertEquals(1, helper.readSchedules(false).size());

        // The earlier seed is cleared before the never-active hours are loaded, so the second
        // refresh sees only them.
        SdkSeed.reset();
        SdkSeed.load(seed(false, null));
        refresh();
        assertFalse(fleet.isOnDuty());
    }

    @Test
    public void anOverrideBeatsTheWorkHours() throws Exception {
        // The hours cover the whole day, yet the force-off override sets the schedule's state and
        // puts the driver off duty.
        SdkSeed.load(seed(true, "SCHEDULE_STATE_FORCE_OFF_DUTY"));
        refresh();
        assertEquals(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY, fleet.getSchedules().get(0).getState());
        assertFalse(fleet.isOnDuty());

        SdkSeed.reset();
        // The reverse case: the hours are never active, yet the force-on override puts the driver
        // on duty.
        SdkSeed.load(seed(false, "SCHEDULE_STATE_FORCE_ON_DUTY"));
        refresh();
        assertTrue(fleet.isOnDuty());
    }

    @Test
    public void aScheduleWhoseOrganizationLeftIsDropped() throws Exception {
        SdkSeed.load(seed(true, null));
        refresh();
        // After the reset nothing is loaded, so the refresh finds no organization 3. Its schedule
        // is dropped both in memory and in the database, and with no schedule left the driver is
        // on duty again.
        SdkSeed.reset();
        refresh();
        assertTrue(fleet.getSchedules().isEmpty());
        assertTrue(helper.readSchedules(false).isEmpty());
        assertTrue(fleet.isOnDuty());
    }

    private static JSONObject schedule(int orgId) throws Exception {
        JSONArray days = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            // Days 1 and 7 are inactive. Each other day runs from minute 480 to minute 1020, which
            // is 08:00 to 17:00.
            days.put(new JSONObject().put("day", day).put("active", day != 1 && day != 7).put("start", 480).put("end", 1020));
        }
        return new JSONObject().put("orgId", orgId).put("name", "Hours").put("timeZone", "UTC").put("days", days);
    }

    /**
     * The full schedule refresh ends with the work hours the organizations suggest: they become the
     * pending schedules that ScheduleActivity offers, for the user's own organizations only.
     */
    @Test
    public void suggestionsOfTheUsersOrganizationsBecomePending() throws Exception {
        // The user belongs only to organization 3, but suggested schedules arrive for both 3 and
        // 9.
        SdkSeed.load(new JSONObject()
                .put("organizations", new JSONArray().put(new JSONObject().put("id", 3).put("name", "Fleet").put("member", true)))
                .put("expectedSchedules", new JSONArray().put(schedule(3)).put(schedule(9))));
        final String[] outcome = new String[1];
        fleet.refreshIfStale(new FleetService.OrganizationCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onError(String message) {
                outcome[0] = message;
            }
        }, true);
        long until = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ok", outcome[0]);
        // Only organization 3's suggestion is kept. It is flagged as suggested and is what
        // readSchedules(true) returns from the database.
        assertEquals(1, fleet.pendingSchedules.size());
        assertEquals(3, fleet.pendingSchedules.get(0).getOrgId());
        assertTrue(fleet.pendingSchedules.get(0).getSuggested());
        assertEquals(1, helper.readSchedules(true).size());
    }
}
