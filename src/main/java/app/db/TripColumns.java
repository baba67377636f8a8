/*
 * Projection for ttTrip whose positions TripMapper reads by index. Inserting or reordering a name
 * shifts every later field; synced sits at index 18.
 */
package app.db;

/**
 * The columns of table ttTrip, in the order TripMapper reads them.
 */
public class TripColumns {

    public static final String[] ALL = {"id", "driveId", "tripCategoryId", "distanceMeters", "startAddress", "endAddress",
            "startTime", "endTime", "startTimeZone", "endTimeZone", "northEastLat", "northEastLng", "southWestLat",
            "southWestLng", "mapPoints", "isDummy", "orgIds", "tag", "synced", "scoreMain", "scoreSub1", "scoreSub2"};
}
