/*
 * Deletes one schedule row, matched by organization id and the suggested flag, inside a database
 * write transaction, then deletes that schedule's entry rows.
 */
package app.service;

import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWSchedule;

public class ScheduleDeleteTask implements DatabaseHelper.WriteTransaction {
    public final BWSchedule schedule;

    public ScheduleDeleteTask(DatabaseHelper helper, BWSchedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public boolean execute() {
        SQLiteDatabase database = DatabaseHelper.database;
        boolean deleted = false;
        // The flag is stored as an integer, so true becomes "1" and false becomes "0" in the
        // selection arguments.
        if (database.delete("schedule", "orgId = ? AND suggested = ?", new String[]{String.valueOf(this.schedule.getOrgId()), String.valueOf(this.schedule.getSuggested() ? 1 : 0)}) > 0) {
            SQLiteDatabase entryDatabase = DatabaseHelper.database;
            int orgId = this.schedule.getOrgId();
            int suggested = this.schedule.getSuggested() ? 1 : 0;
            // Entries are only removed when the schedule still has some
            if (!DatabaseHelper.scheduleQuery.readEntries(entryDatabase, orgId, suggested != 0).isEmpty()
                    && entryDatabase.delete("scheduleEntry", "scheduleOrgId = ? AND scheduleSuggested = ?",
                    new String[]{String.valueOf(orgId), String.valueOf(suggested)}) > 0) {
                deleted = true;
            }
        }
        // This is true only when both the schedule row and at least one entry row were deleted; a
        // schedule with no entries yields false.
        return deleted;
    }
}
