/*
 * Upserts one BWTrip into ttTrip, keyed on its id as a string. It builds a full row from the
 * trip's fields plus the synced value passed in, queries for a row with that id, and updates it or
 * inserts a new one. The result is true when a row was updated or inserted. It writes through the
 * static DatabaseHelper.database, and the DatabaseHelper argument is not kept.
 */
package app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.TripColumns;
import app.time.TimeZoneHelper;
import app.util.StringHelper;
import com.talvolia.datamodel.BWTrip;

import java.util.Objects;

/**
 * Transaction for saving or updating a trip record in the ttTrip table.
 * <p>
 * Performs an UPSERT (update if exists, insert if not) based on trip ID.
 * The synced flag is stored with the row.
 * </p>
 */
public class TripSaveOperation implements DatabaseHelper.WriteTransaction {
    public final BWTrip trip;
    public final int synced;

    public TripSaveOperation(DatabaseHelper databaseHelper, BWTrip trip, int synced) {
        this.trip = trip;
        this.synced = synced;
    }

    @Override
    public boolean execute() {
        SQLiteDatabase db = DatabaseHelper.database;
        Objects.toString(trip.getId());
        ContentValues values = new ContentValues();
        // Id and times are stored as String.valueOf text. The lookup and update keys below use the
        // same conversion, so a match depends on that form staying the same.
        values.put("id", String.valueOf(trip.getId()));
        values.put("tripCategoryId", trip.getTripCategoryId());
        values.put("distanceMeters", Double.valueOf(trip.getDistanceMeters()));
        values.put("startAddress", trip.getStartAddress());
        values.put("endAddress", trip.getEndAddress());
        values.put("startTime", String.valueOf(trip.getStartTime()));
        values.put("endTime", String.valueOf(trip.getEndTime()));
        values.put("startTimeZone", TimeZoneHelper.toId(trip.getStartTimeZone()));
        values.put("endTimeZone", TimeZoneHelper.toId(trip.getEndTimeZone()));
        values.put("northEastLat", Double.valueOf(trip.getNorthEastLat()));
        values.put("northEastLng", Double.valueOf(trip.getNorthEastLng()));
        values.put("southWestLat", Double.valueOf(trip.getSouthWestLat()));
        values.put("southWestLng", Double.valueOf(trip.getSouthWestLng()));
        // Map points and organization ids are each serialized into a single text column by
        // StringHelper.
        values.put("mapPoints", StringHelper.serialize(trip.getMapPoints()));
        values.put("driveId", trip.getDriveId());
        // The boolean is stored as an integer, e.g. a dummy trip gives isDummy = 1 and a real one
        // 0.
        values.put("isDummy", Integer.valueOf(trip.getIsDummy() ? 1 : 0));
        values.put("orgIds", StringHelper.serialize(trip.getOrganizationIds()));
        values.put("tag", trip.getTag());
        // The synced flag comes from the constructor, not from the trip, so the caller decides it
        // on every save.
        values.put("synced", Integer.valueOf(synced));
        values.put("scoreMain", Integer.valueOf(trip.getScoreMain()));
        values.put("scoreSub1", Integer.valueOf(trip.getScoreSub1()));
        values.put("scoreSub2", Integer.valueOf(trip.getScoreSub2()));
        String id = String.valueOf(trip.getId());
        Cursor cursor = db.query("ttTrip", TripColumns.ALL, "id = ?", new String[]{id}, null, null, null);
        // Any row with a matching id counts as existing; the cursor is closed before writing so it
        // is not left open.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (exists) {
            String str2 = "id = ?";
            String cr = String.valueOf(trip.getId());
            int rows = db.update("ttTrip", values, str2, new String[]{cr});
            // Update returns the number of rows changed, so zero matches gives false.
            return rows > 0;
        } else {
            long rowId = db.insert("ttTrip", null, values);
            // SQLiteDatabase.insert returns -1 on error, which becomes false.
            return rowId !=  -1;
        }
    }
}
