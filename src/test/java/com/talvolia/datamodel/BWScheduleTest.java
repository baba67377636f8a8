/*
 * Checks BWSchedule's duty rules on a schedule built from JSON: work hours of 09:00 to 17:00 UTC
 * on chosen Calendar days, under a state that follows the hours or forces on or off duty. It
 * covers whether a trip counts as on duty, when the duty next switches, and editing entries,
 * comparing schedules and copying hours back into the SDK Schedule. UTC keeps millisecond offsets
 * from MONDAY equal to clock hours.
 */
package com.talvolia.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivaren.context.Schedule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BWScheduleTest {
    /**
     * Milliseconds per hour; DAY is 86,400,000 ms.
     */
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    /** Monday 2024-01-01 00:00 UTC. */
    private static final long MONDAY = 1704067200000L;

    /** Work hours 09:00 to 17:00 UTC on the given Calendar days. */
    private static BWSchedule schedule(BWSchedule.ScheduleStateEnum state, int... days) throws Exception {
        // Joins one day object per argument, with commas only between entries; 540 and 1020 are
        // minutes after midnight, 9 × 60 and 17 × 60.
        StringBuilder list = new StringBuilder();
        for (int day : days) {
            list.append(list.length() == 0 ? "" : ",")
                    .append("{\"day\": ").append(day).append(", \"active\": true, \"start\": 540, \"end\": 1020}");
        }
        // With no days the array is empty and no day is active; the boolean false and the state
        // are passed through as given.
        return new BWSchedule(new Schedule(new JSONObject("{\"orgId\": 4, \"name\": \"Acme\", \"timeZone\": \"UTC\","
                + " \"days\": [" + list + "]}")), false, state);
    }

    @Test
    public void tripsAreOnDutyWhenTheyMeetTheWorkHoursOrTheForcedState() throws Exception {
        // Day 2 is Calendar.MONDAY, so only Monday has work hours.
        BWSchedule monday = schedule(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS, 2);
        assertTrue(monday.isOnDutyTrip(MONDAY + 10 * HOUR, MONDAY + 11 * HOUR));
        // A trip from 08:00 to 09:01 overlaps the first minute of the work hours and so counts as
        // on duty.
        assertTrue(monday.isOnDutyTrip(MONDAY + 8 * HOUR, MONDAY + 9 * HOUR + 60_000));
        // A trip starting exactly at 17:00 only touches the end of the hours and is off duty.
        assertFalse(monday.isOnDutyTrip(MONDAY + 17 * HOUR, MONDAY + 18 * HOUR));
        assertFalse(monday.isOnDutyTrip(MONDAY + DAY + 10 * HOUR, MONDAY + DAY + 11 * HOUR));
        // from Sunday night to Tuesday morning crosses Monday's hours
        assertTrue(monday.isOnDutyTrip(MONDAY - HOUR, MONDAY + DAY + HOUR));
        // a later week's Monday
        assertTrue(monday.isOnDutyTrip(MONDAY + 14 * DAY + 12 * HOUR, MONDAY + 14 * DAY + 12 * HOUR));

        // The forced states override the hours both ways: off duty inside Monday's hours, on duty
        // on Tuesday.
        monday.setState(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY);
        assertFalse(monday.isOnDutyTrip(MONDAY + 10 * HOUR, MONDAY + 11 * HOUR));
        monday.setState(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY);
        assertTrue(monday.isOnDutyTrip(MONDAY + DAY + 10 * HOUR, MONDAY + DAY + 11 * HOUR));
    }

    @Test
    public void nextDutyChangeIsTheNextStartOrEndOfTheWorkHours() throws Exception {
        BWSchedule everyDay = schedule(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS, 1, 2, 3, 4, 5, 6, 7);
        // The switch times depend on the real clock, so the checks are ranges: each switch lies
        // within the next day and falls at 09:00 or 17:00 UTC, that is on % DAY.
        long now = System.currentTimeMillis();
        long on = everyDay.nextDutySwitchTo(true);
        long off = everyDay.nextDutySwitchTo(false);
        assertTrue(on > now && on <= now + DAY);
        assertEquals(9 * HOUR, on % DAY);
        assertTrue(off > now && off <= now + DAY);
        assertEquals(17 * HOUR, off % DAY);

        // With no active day, or under a forced state, there is no switch to come and the result
        // is 0.
        assertEquals(0, schedule(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS).nextDutySwitchTo(true));
        assertEquals(0, schedule(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY, 2).nextDutySwitchTo(false));
    }

    @Test
    public void workHoursEditCompareAndGoBackToTheSdk() throws Exception {
        BWSchedule used = schedule(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS, 2);
        BWSchedule suggested = schedule(BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS, 2);
        // the hours of an inactive day don't count
        assertTrue(suggested.getTuesday().update("06:00", "07:00"));
        assertTrue(used.isMatching(suggested));

        BWScheduleEntry monday = suggested.getScheduleEntry("M");
        // An end before the start is rejected and the entry keeps its old start.
        assertFalse(monday.update("17:00", "09:00"));
        assertEquals("09:00", monday.getStart());
        // A 12-hour time is accepted: "8:30 AM" becomes 8 × 60 + 30 = 510 minutes and "12:00"
        // becomes 720.
        assertTrue(monday.update("8:30 AM", "12:00"));
        assertFalse(used.isMatching(suggested));

        // The edited Monday hours are written into the SDK Schedule; Tuesday's accepted edit still
        // leaves that day inactive there.
        used.copyWorkHoursFrom(suggested);
        assertTrue(used.isMatching(suggested));
        Schedule.Day sdkMonday = used.schedule().Day(java.util.Calendar.MONDAY);
        assertEquals(510, sdkMonday.StartMinutes());
        assertEquals(720, sdkMonday.EndMinutes());
        assertTrue(sdkMonday.Active());
        assertFalse(used.schedule().Day(java.util.Calendar.TUESDAY).Active());
    }
}
