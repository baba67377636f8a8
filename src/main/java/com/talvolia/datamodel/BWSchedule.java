/*
 * Keeps one organization's weekly work hours as seven day entries, Monday first, and answers duty
 * questions from them. Entries come from the SDK schedule, or default to inactive 09:00 to 17:00
 * until updateEntry fills them from stored rows; schedule() turns them back into the SDK form. The
 * duty methods share workInterval, which resolves a weekday entry to absolute times in the
 * schedule's time zone. Each duty method returns early when the duty state is forced on or off.
 * The comparator and the organization link serve only listing and naming.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.Schedule;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * The weekly work hours of one organization, used (suggested false) or proposed by the
 * organization (suggested true), with the duty state the user chose: follow the work hours, or
 * force on or off duty.
 */
public class BWSchedule {
    /**
     * Stored as the ordinal; the names are also the SDK's override types.
     */
    public enum ScheduleStateEnum {
        /**
         * Because the ordinal is stored, adding or reordering constants changes the meaning of
         * stored values, so new constants belong at the end.
         */
        SCHEDULE_STATE_USE_WORK_HOURS,
        SCHEDULE_STATE_FORCE_ON_DUTY,
        SCHEDULE_STATE_FORCE_OFF_DUTY
    }

    /**
     * By organization (as BWOrganization.COMPARATOR_ORG; schedules without one first), then by
     * organization id.
     */
    public static final Comparator<BWSchedule> COMPARATOR_SCHEDULE_BY_ORG = new Comparator<BWSchedule>() {
        @Override
        public int compare(BWSchedule a, BWSchedule b) {
            // When both are linked, schedules order by organization name and id, falling through
            // to orgId only on a tie.
            if (a.bwOrganisation != null && b.bwOrganisation != null) {
                int byOrg = BWOrganization.COMPARATOR_ORG.compare(a.bwOrganisation, b.bwOrganisation);
                if (byOrg != 0) {
                    return byOrg;
                }
            } else if (a.bwOrganisation != b.bwOrganisation) {
                // Reached when exactly one is unlinked, since the references differ and not both
                // are set; the unlinked schedule sorts first.
                return a.bwOrganisation == null ? -1 : 1;
            }
            // Reached when both are unlinked or when their organizations compare equal.
            return Integer.compare(a.orgId, b.orgId);
        }
    };

    /**
     * The day ids, Monday first, and their Calendar days.
     */
    private static final String[] DAY_IDS = {"M", "TU", "W", "TH", "F", "SA", "SU"};
    /**
     * Indexed like DAY_IDS and the entries array, so index i of each names the same weekday;
     * indexOf inverts this table.
     */
    private static final int[] CALENDAR_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * A fixed 24-hour day, used only to count how many calendar days a span may touch.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private int orgId;
    private boolean suggested;
    private String label;
    private String timeZoneId;
    private ScheduleStateEnum state;
    private BWOrganization bwOrganisation;
    /**
     * Always seven entries, none null after either constructor, since both constructors fill every
     * slot.
     */
    private final BWScheduleEntry[] entries = new BWScheduleEntry[DAY_IDS.length];

    public BWSchedule(Schedule schedule, boolean suggested, ScheduleStateEnum state) {
        // The delegate fills every day with the default first, so a day for which the SDK returns
        // null stays inactive, 09:00 to 17:00.
        this(schedule.OrgId(), suggested, schedule.Name(), state);
        // May be null, in which case timeZone() uses the device's zone.
        timeZoneId = schedule.TimeZone();
        for (int i = 0; i < DAY_IDS.length; i++) {
            Schedule.Day day = schedule.Day(CALENDAR_DAYS[i]);
            if (day != null) {
                // Minutes from the SDK are stored as text; for example, 540 becomes "09:00".
                entries[i] = new BWScheduleEntry(DAY_IDS[i], BWScheduleEntry.time(day.StartMinutes()),
                        BWScheduleEntry.time(day.EndMinutes()), day.Active());
            }
        }
    }

    /**
     * A schedule read back from the local table; every day starts inactive, 09:00 to 17:00,
     * until updateEntry sets it.
     */
    public BWSchedule(int orgId, boolean suggested, String label, ScheduleStateEnum state) {
        this.orgId = orgId;
        this.suggested = suggested;
        this.label = label;
        this.state = state;
        for (int i = 0; i < DAY_IDS.length; i++) {
            entries[i] = new BWScheduleEntry(DAY_IDS[i], "09:00", "17:00", false);
        }
    }

    /**
     * The SDK object for SetSchedule, with this schedule's current work hours.
     */
    public Schedule schedule() {
        List<Schedule.Day> days = new ArrayList<>();
        for (int i = 0; i < DAY_IDS.length; i++) {
            // Every day is sent in Monday-first order, inactive days included with their hours.
            days.add(new Schedule.Day(CALENDAR_DAYS[i], entries[i].isActive(),
                    entries[i].getStartMinutes(), entries[i].getEndMinutes()));
        }
        return new Schedule(orgId, label, timeZoneId, days);
    }

    // ---- duty

    private TimeZone timeZone() {
        return timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * The on-duty interval [start, end) of the work day that begins dayOffset days after the day
     * of time, or null when that day is not active.
     */
    private long[] workInterval(long time, int dayOffset) {
        // A fresh Calendar in the schedule's zone, so the weekday and hours are those of the
        // schedule, not of the device.
        Calendar day = Calendar.getInstance(timeZone());
        day.setTimeInMillis(time);
        // Adding calendar days keeps the same wall-clock time across daylight-saving changes,
        // where adding multiples of DAY_MS would not.
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        // indexOf maps Calendar's Sunday-first numbering onto the Monday-first entries.
        BWScheduleEntry entry = entries[indexOf(day.get(Calendar.DAY_OF_WEEK))];
        int from = entry.getStartMinutes();
        int to = entry.getEndMinutes();
        // An inactive day, an unparsable time (-1), or an empty or reversed range yields no
        // interval.
        if (!entry.isActive() || from < 0 || to <= from) {
            return null;
        }
        // For example, a start of 570 minutes gives 09:30: hour 570 / 60 = 9, minute 570 % 60 =
        // 30.
        day.set(Calendar.HOUR_OF_DAY, from / 60);
        day.set(Calendar.MINUTE, from % 60);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        // Seconds and milliseconds are still zero from above, so the end falls exactly on the
        // minute.
        day.set(Calendar.HOUR_OF_DAY, to / 60);
        day.set(Calendar.MINUTE, to % 60);
        return new long[]{start, day.getTimeInMillis()};
    }

    private static int indexOf(int calendarDay) {
        for (int i = 0; i < CALENDAR_DAYS.length; i++) {
            if (CALENDAR_DAYS[i] == calendarDay) {
                return i;
            }
        }
        // Not reached for Calendar's seven weekday values; any other value falls back to Monday.
        return 0;
    }

    public boolean isOnDutyNow() {
        // Both ends are the same instant, so the test reduces to whether now falls inside today's
        // work interval.
        return isOnDutyTrip(System.currentTimeMillis(), System.currentTimeMillis());
    }

    /**
     * True when some of [start, end] is on duty: always when forced on, never when forced off,
     * and otherwise when it meets the work hours.
     */
    public boolean isOnDutyTrip(long start, long end) {
        if (state == ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY) {
            return true;
        }
        if (state == ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY) {
            return false;
        }
        // the week repeats, so a span of more than 8 days meets every work day
        int days = (int) Math.min((end - start) / DAY_MS + 1, 8);
        for (int offset = 0; offset <= days; offset++) {
            long[] work = workInterval(start, offset);
            // Overlap of [start, end] with [work start, work end): a trip that ends exactly at the
            // work start counts, and one that starts exactly at the work end does not.
            if (work != null && work[0] <= end && start < work[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the work hours next go on duty (onDuty true) or off duty (false), within the coming
     * week; 0 when they never do or the duty state is forced.
     */
    public long nextDutySwitchTo(boolean onDuty) {
        if (state != ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // Offsets 0 to 7 cover today and the next seven days, so the same weekday a week ahead is
        // found when today's switch has passed.
        for (int offset = 0; offset <= 7; offset++) {
            long[] work = workInterval(now, offset);
            if (work == null) {
                continue;
            }
            long change = onDuty ? work[0] : work[1];
            // A switch at or before now is skipped: at Monday 18:00, with Monday and Tuesday set
            // to 09:00 to 17:00, the next on-duty switch is Tuesday 09:00 and the next off-duty
            // switch is Tuesday 17:00.
            if (change > now) {
                return change;
            }
        }
        return 0;
    }

    public String getScheduleStateText(Context context) {
        switch (state) {
            case SCHEDULE_STATE_FORCE_ON_DUTY:
                return context.getString(R.string.schedule_state_force_on_duty);
            case SCHEDULE_STATE_FORCE_OFF_DUTY:
                return context.getString(R.string.schedule_state_force_off_duty);
            default:
                // USE_WORK_HOURS lands here, and the text adds whether the work hours put the user
                // on duty right now.
                return context.getString(R.string.schedule_state_work_hours,
                        context.getString(isOnDutyNow() ? R.string.on_duty : R.string.off_duty));
        }
    }

    // ---- work hours

    /**
     * Takes over the other schedule's days (active, start, end).
     */
    public void copyWorkHoursFrom(BWSchedule other) {
        for (int i = 0; i < DAY_IDS.length; i++) {
            BWScheduleEntry day = other.entries[i];
            // New entries are built rather than sharing the other's, so later edits to either
            // schedule stay separate.
            entries[i] = new BWScheduleEntry(DAY_IDS[i], day.getStart(), day.getEnd(), day.isActive());
        }
    }

    /**
     * True when both have the same active days with the same hours; the hours of inactive days
     * don't count.
     */
    public boolean isMatching(BWSchedule other) {
        for (int i = 0; i < DAY_IDS.length; i++) {
            BWScheduleEntry a = entries[i];
            BWScheduleEntry b = other.entries[i];
            if (a.isActive() != b.isActive()) {
                return false;
            }
            // Compares parsed minutes rather than text, so two spellings that parse to the same
            // time match.
            if (a.isActive() && (a.getStartMinutes() != b.getStartMinutes() || a.getEndMinutes() != b.getEndMinutes())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The entry of a day id; null for an unknown id.
     */
    public BWScheduleEntry getScheduleEntry(String dayOfWeekId) {
        for (int i = 0; i < DAY_IDS.length; i++) {
            if (DAY_IDS[i].equals(dayOfWeekId)) {
                return entries[i];
            }
        }
        return null;
    }

    /**
     * Sets a day from its stored row; an unknown day id changes nothing.
     */
    public void updateEntry(String dayOfWeekId, String start, String end, boolean active) {
        for (int i = 0; i < DAY_IDS.length; i++) {
            if (DAY_IDS[i].equals(dayOfWeekId)) {
                // Day ids are unique, so at most one entry is replaced even though the loop does
                // not stop.
                entries[i] = new BWScheduleEntry(dayOfWeekId, start, end, active);
            }
        }
    }

    public BWScheduleEntry getMonday() {
        return entries[0];
    }

    public BWScheduleEntry getTuesday() {
        return entries[1];
    }

    public BWScheduleEntry getWednesday() {
        return entries[2];
    }

    public BWScheduleEntry getThursday() {
        return entries[3];
    }

    public BWScheduleEntry getFriday() {
        return entries[4];
    }

    public BWScheduleEntry getSaturday() {
        return entries[5];
    }

    public BWScheduleEntry getSunday() {
        return entries[6];
    }

    // ---- accessors

    public BWOrganization getBwOrganisation() {
        return bwOrganisation;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The organization's name, or the schedule's label while the organization is not known.
     */
    public String getName() {
        return bwOrganisation != null ? bwOrganisation.getName() : label;
    }

    public int getOrgId() {
        return orgId;
    }

    public ScheduleStateEnum getState() {
        return state;
    }

    public boolean getSuggested() {
        return suggested;
    }

    public void setBwOrganisation(BWOrganization bwOrganisation) {
        this.bwOrganisation = bwOrganisation;
    }

    public void setState(ScheduleStateEnum state) {
        this.state = state;
    }
}
