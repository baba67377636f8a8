package app.service;

import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

/**
 * Transaction for deleting a trip from the database.
 * <p>
 * Deletes a trip record by drive ID. Returns true if the trip was deleted
 * or false if no trip with the given ID exists.
 * </p>
 */
public class TripDeleteOperation implements DatabaseHelper.WriteTransaction {
    public final UUID driveId;

    public TripDeleteOperation(DatabaseHelper databaseHelper, UUID driveId) {
        this.driveId = driveId;
    }

    @Override
    public boolean execute() {
        SQLiteDatabase db = DatabaseHelper.database;
        // This matches on driveId, not the id column that TripSaveOperation uses as its key.
        String str = "driveId = ?";
        String valueOf = String.valueOf(this.driveId);
        int deleted = db.delete("ttTrip", str, new String[]{valueOf});
        // False when no row has this drive id.
        return deleted > 0;
    }
}
