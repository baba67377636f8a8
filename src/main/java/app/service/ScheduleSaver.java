/*
 * Writes one schedule row keyed by organization and suggested flag, updating it when present and
 * inserting it otherwise. It then passes each weekday from Monday to Sunday to the shared schedule
 * query for validation. The organization must already be known to the organization cache,
 * otherwise nothing is written. Success requires the row write and every day check to succeed.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWSchedule;

import app.db.ScheduleColumns;

/**
 *
 * Saves a schedule and its entries
 *
 */

public class ScheduleSaver implements DatabaseHelper.WriteTransaction {

    public final BWSchedule schedule;
    public final int synced;

    public ScheduleSaver(DatabaseHelper dh, BWSchedule schedule, int synced) {

        this.schedule = schedule;
        this.synced = synced;
    }

    @Override
    public boolean execute() {

        // Returns before touching the schedule table when the organization lookup yields null.
        if (DatabaseHelper.organizationCache.getOrganization(DatabaseHelper.database, schedule.getOrgId()) == null)
            return false; // error

        SQLiteDatabase database = DatabaseHelper.database;
        schedule.getOrgId();
        if (schedule.getState() != BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
            schedule.getState();
        }

        ContentValues values = new ContentValues();
        values.put("orgId", Integer.valueOf(schedule.getOrgId()));
        // The suggested flag is stored as 1 or 0, the same encoding used in the lookup arguments
        // below, so a saved row is found again.
        values.put("suggested", Integer.valueOf(schedule.getSuggested() ? 1 : 0));
        values.put("label", schedule.getLabel());
        values.put("synced", Integer.valueOf(synced));
        // The state is stored by enum ordinal, so reordering the enum constants changes what
        // existing rows mean.
        values.put("state", Integer.valueOf(schedule.getState().ordinal()));

        // Update the existing row for this organization, insert one otherwise
        Cursor cursor = database.query("schedule", ScheduleColumns.PROJECTION, "orgId = ? AND suggested = ?",
                new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)},
                null, null, null);
        // The cursor only serves to test existence and is closed before the write.
        boolean exists = cursor.getCount() > 0;
        cursor.close();

        // An update counts only if it changed at least one row, and an insert fails when SQLite
        // returns -1.
        boolean success = exists
                ? database.update("schedule", values, "orgId = ? AND suggested = ?",
                        new String[]{String.valueOf(schedule.getOrgId()), String.valueOf(schedule.getSuggested() ? 1 : 0)}) > 0
                : database.insert("schedule", null, values) != -1L;

        // Each check runs only while everything before it succeeded, so the first failing day
        // skips the rest.
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getMonday());
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getTuesday());
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getWednesday());
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getThursday());
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getFriday());
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getSaturday());
        success = success && DatabaseHelper.scheduleQuery.validateDay(
                DatabaseHelper.database, schedule.getOrgId(), schedule.getSuggested(), schedule.getSunday());
        return success;
    }
}
