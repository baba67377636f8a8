/*
 * Turns one ttTrip cursor row into a BWTrip by fixed column index, so the cursor must be queried
 * with TripColumns.ALL in that order. Time zone id columns go through TimeZoneHelper. Serialized
 * list columns go through StringHelper.deserialize, and an empty list is used whenever
 * deserializing yields null.
 */
package app.data;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.mivaren.context.Point;
import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;
import java.util.UUID;

import app.db.TripColumns;
import app.time.TimeZoneHelper;
import app.util.StringHelper;

/**
 * Maps ttTrip rows, read with TripColumns.ALL, to trips.
 */
public class TripMapper {

    /**
     * The column that holds a trip field; the fields are stored under their own names.
     */
    public String columnName(String field) {
        return field;
    }

    public BWTrip fromCursor(Cursor cursor) {
        BWTrip trip = new BWTrip();
        // UUID.fromString throws on a null or malformed id, so every row needs valid UUID text in
        // column 0.
        trip.setId(UUID.fromString(cursor.getString(0)));
        trip.setDriveId(cursor.getString(1));
        trip.setTripCategoryId(cursor.getString(2));
        trip.setDistanceMeters(cursor.getDouble(3));
        trip.setStartAddress(cursor.getString(4));
        trip.setEndAddress(cursor.getString(5));
        trip.setStartTime(cursor.getLong(6));
        trip.setEndTime(cursor.getLong(7));
        trip.setStartTimeZone(TimeZoneHelper.fromId(cursor.getString(8)));
        trip.setEndTimeZone(TimeZoneHelper.fromId(cursor.getString(9)));
        trip.setNorthEastLat(cursor.getDouble(10));
        trip.setNorthEastLng(cursor.getDouble(11));
        trip.setSouthWestLat(cursor.getDouble(12));
        trip.setSouthWestLng(cursor.getDouble(13));
        // The TypeToken passes the full generic type ArrayList<Point> to deserialize, which a
        // plain class literal cannot express.
        ArrayList<Point> mapPoints = StringHelper.deserialize(cursor.getString(14), new TypeToken<ArrayList<Point>>() {}.getType());
        trip.setMapPoints(mapPoints != null ? mapPoints : new ArrayList<Point>());
        // isDummy is stored as an integer, and any nonzero value, not just 1, reads as true.
        trip.setIsDummy(cursor.getInt(15) != 0);
        ArrayList<Integer> orgIds = StringHelper.deserialize(cursor.getString(16), new TypeToken<ArrayList<Integer>>() {}.getType());
        trip.setOrganizationIds(orgIds != null ? orgIds : new ArrayList<Integer>());
        trip.setTag(cursor.getString(17));
        // Index 18 (synced) is skipped; the three scores come from indexes 19 to 21.
        trip.setScoreMain(cursor.getInt(19));
        trip.setScoreSub1(cursor.getInt(20));
        trip.setScoreSub2(cursor.getInt(21));
        return trip;
    }
}
