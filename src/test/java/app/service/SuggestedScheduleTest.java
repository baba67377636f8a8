package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mivaren.context.SdkSeed;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The full schedule refresh ends with the work hours the organizations suggest: they become the
 * pending schedules that ScheduleActivity offers, for the user's own organizations only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestedScheduleTest {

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

    private static JSONObject schedule(int orgId) throws Exception {
        JSONArray days = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            days.put(new JSONObject().put("day", day).put("active", day != 1 && day != 7).put("start", 480).put("end", 1020));
        }
        return new JSONObject().put("orgId", orgId).put("name", "Hours").put("timeZone", "UTC").put("days", days);
    }

    @Test
    public void suggestionsOfTheUsersOrganizationsBecomePending() throws Exception {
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
        assertEquals(1, fleet.pendingSchedules.size());
        assertEquals(3, fleet.pendingSchedules.get(0).getOrgId());
        assertTrue(fleet.pendingSchedules.get(0).getSuggested());
        assertEquals(1, helper.readSchedules(true).size());
    }
}
