/*
 * Two separate roles share this class. Instance methods read and write rows of the scheduleEntry
 * table, keyed by an organization id and a suggested flag. Static helpers convert time text
 * between "HH:mm", a 12 hour form and the device's display style. The two formatTime overloads
 * chain: the String one parses with parseTime and hands the hour and minute to the int one. The
 * class also wraps the SHA-256 digest.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.mivaren.util.Digest;
import com.talvolia.datamodel.BWScheduleEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Schedule day entries in table scheduleEntry, and the work-hour times they hold ("HH:mm"),
 * shown in the device's 12 or 24 hour style.
 */
public class CacheTypeConverter {

    /**
     * readEntries reads the cursor by position 0 to 3, so reordering this array changes which
     * field each value lands in.
     */
    public static final String[] ENTRY_COLUMNS = {"dayOfWeekId", "startTime", "endTime", "active"};

    /**
     * The stored day entries of one schedule; empty when it has none.
     */
    public ArrayList<BWScheduleEntry> readEntries(SQLiteDatabase db, int orgId, boolean suggested) {
        ArrayList<BWScheduleEntry> entries = new ArrayList<>();
        // The suggested flag is stored as 1 or 0, so the selection argument is that digit as text.
        Cursor cursor = db.query("scheduleEntry", ENTRY_COLUMNS, "scheduleOrgId = ? AND scheduleSuggested = ?",
                new String[]{String.valueOf(orgId), suggested ? "1" : "0"}, null, null, null);
        // When moveToFirst returns false there are no rows, and the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                // active is stored as an integer, and any nonzero value reads as true.
                entries.add(new BWScheduleEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3) != 0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return entries;
    }

    /**
     * Writes one day entry of a schedule, replacing the stored one for that day. True when the row
     * was written.
     */
    public boolean validateDay(SQLiteDatabase db, int orgId, boolean suggested, BWScheduleEntry day) {
        ContentValues values = new ContentValues();
        values.put("scheduleOrgId", orgId);
        values.put("scheduleSuggested", suggested ? 1 : 0);
        values.put("dayOfWeekId", day.getDayOfWeekId());
        values.put("startTime", day.getStart());
        values.put("endTime", day.getEnd());
        values.put("active", day.isActive() ? 1 : 0);
        // CONFLICT_REPLACE deletes a row that clashes on a unique constraint before inserting this
        // one. insertWithOnConflict returns -1 on error, which gives false here.
        return db.insertWithOnConflict("scheduleEntry", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L;
    }

    /**
     * "HH:mm" shown in the device's time style, e.g. "17:30" or "5:30 PM". Text that is not
     * "HH:mm" is returned as it is.
     */
    public static String formatTime(String time, Context context) {
        // Because parseTime also accepts 12 hour text, "5:30 PM" is reformatted as well.
        HashMap<String, Integer> parsed = parseTime(time);
        if (parsed == null) {
            return time;
        }
        return formatTime(parsed.get("hour"), parsed.get("minute"), context);
    }

    public static String formatTime(int hourOfDay, int minute, Context context) {
        // Only the hour and minute are set. The date, seconds and milliseconds come from now, and
        // a time format does not show them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // getTimeFormat follows the device's 24 hour setting, so hour 17, minute 30 shows as
        // "17:30" or "5:30 PM".
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    /**
     * Reads "HH:mm" or a 12 hour time such as "5:30 PM" into "hour" (0-23) and "minute"; null when
     * it is neither.
     */
    public static HashMap<String, Integer> parseTime(String time) {
        if (time == null) {
            return null;
        }
        // The 12 hour pattern is tried first, in the default locale and then in the US locale, so
        // AM/PM markers of either locale parse.
        String[] patterns = {"h:mm a", "H:mm"};
        for (String pattern : patterns) {
            for (Locale locale : new Locale[]{Locale.getDefault(), Locale.US}) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                // Non-lenient parsing rejects out-of-range fields such as "25:00" instead of
                // rolling them over.
                format.setLenient(false);
                try {
                    // The text is trimmed first. "17:30" fails "h:mm a" because the marker is
                    // missing, then matches "H:mm", giving hour 17 and minute 30.
                    Date date = format.parse(time.trim());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    HashMap<String, Integer> result = new HashMap<>();
                    // HOUR_OF_DAY gives 0 to 23 for both patterns, so "12:15 AM" yields hour 0.
                    result.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    result.put("minute", calendar.get(Calendar.MINUTE));
                    return result;
                } catch (ParseException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The hex SHA-256 digest of a login secret.
     */
    public static String hash(String value) {
        return Digest.Sha256(value);
    }
}
