/*
 * Queries the schedule table by its suggested flag, with an optional unsynced filter, sorted by
 * orgId. It builds one BWSchedule per row from the positions in ScheduleColumns.PROJECTION.
 */
package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads schedule rows; their day entries and organizations are attached by DatabaseHelper.
 */
public class ScheduleReader {

    /**
     * The suggested or the used schedules, all of them or only those not yet synced up.
     */
    public List<BWSchedule> readSchedules(SQLiteDatabase db, boolean suggested, boolean unsyncedOnly) {
        ArrayList<BWSchedule> schedules = new ArrayList<>();
        // Only the suggested flag is bound as a parameter; the synced filter is literal SQL.
        String selection = unsyncedOnly ? "suggested = ? AND synced = 0" : "suggested = ?";
        Cursor cursor = db.query("schedule", ScheduleColumns.PROJECTION, selection, new String[]{suggested ? "1" : "0"},
                null, null, "orgId");
        // The stored state is an ordinal into this array. A value outside it, such as -1 or
        // states.length, falls back to SCHEDULE_STATE_USE_WORK_HOURS instead of throwing.
        BWSchedule.ScheduleStateEnum[] states = BWSchedule.ScheduleStateEnum.values();
        // An empty result skips the loop and returns an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                int state = cursor.getInt(4);
                schedules.add(new BWSchedule(cursor.getInt(0), cursor.getInt(1) != 0, cursor.getString(2),
                        state >= 0 && state < states.length ? states[state] : BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return schedules;
    }
}
