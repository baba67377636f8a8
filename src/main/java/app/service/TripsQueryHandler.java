/*
 * Reconciles locally stored trips with the drive list returned by a query. Stored trips whose id
 * is missing from the result are deleted, and each returned drive is handed to its own
 * TripUpdateTask through the background executor. The trip table is then checked. If it is empty
 * and no drives came back, sample trips are created in the background; otherwise the callback
 * reports success. Failures are logged and reported as a code string.
 */
package app.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.common.BackgroundExecutor;
import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripsQueryHandler implements QueryHandler{
    public final TripService service;
    public final TripService.TagCallback callback;
    public TripsQueryHandler(TripService service, TripService.TagCallback callback) {

        this.service = service;
        this.callback = callback;
    }

    @Override
    public void OnFail(int errorCode, String detail) {
        Diag.e("TripService", "getMeTrips KO:" + detail);

        if (callback != null) {
            // The failure text is "9-" followed by the error code, e.g. errorCode 404 gives
            // "9-404".
            callback.onFail(Integer.toString(9) + "-" + Integer.toString(errorCode));
        }
    }

    @Override
    public void Result(Object result) {
        // The result is expected to be a list of Drive.
        ArrayList<Drive> drives = (ArrayList<Drive>)result;

        Diag.i("TripService",
                new StringBuilder().append("GetDrives OK: ").append(drives.size()).append(" drives").toString());

        // Match drive to database trips by id

        DatabaseHelper database = service.database;
        // The range runs from the epoch to the current time, so every trip ending up to now is
        // read for comparison.
        long from = new Date(0L).getTime();
        long to = new Date().getTime();

        List<BWTrip> dbTrips = (List<BWTrip>) database.readTransaction(new TripRangeQuery(database, from, to));
        for (BWTrip dbTrip: dbTrips) {
            // Each stored trip is checked by a linear scan of the drives, so the work grows with
            // stored trips times drives.
            boolean tripMissingInSdk = true;
            for (Drive drive : drives) {
                if (dbTrip.getId().equals(drive.Id())) {
                    tripMissingInSdk = false;
                    break;
                }
            }
                // Stored trip is no longer reported by the SDK
            if (tripMissingInSdk) {
                DatabaseHelper helper = service.database;
                // The delete runs through the helper's write transaction, before any update task
                // is handed to the executor.
                helper.writeTransaction(new TripDeleteOperation(helper, dbTrip.getId()));
            }
        }
        // Process each reported drive in the background
        for (Drive drive : drives)  {
            // One task per drive is handed to the executor, and nothing here waits for a result
            // from them.
            BackgroundExecutor.execute(new TripUpdateTask(service, drive, null));
        }

        // Check whether any trip is stored
        Boolean hasTrips = null;
        // The read lock guards the shared static database while the table is counted. If the
        // database is closed, hasTrips stays null.
        DatabaseHelper.dbLock.readLock().lock();
        try {
            if (DatabaseHelper.database.isOpen()) {
                SQLiteDatabase db = DatabaseHelper.database;
                Cursor cursor = db.rawQuery("SELECT  * FROM ttTrip", null);
                boolean notEmpty = cursor.getCount() > 0;
                cursor.close();
                hasTrips = notEmpty;
            }
        } catch (Exception e) {
            // A failed count is only logged, which also leaves hasTrips null.
            Diag.e("DatabaseService", "readDbTransaction failed", e);
        }
        DatabaseHelper.dbLock.readLock().unlock();

        // Only a definite FALSE together with no drives creates sample trips. A null value (closed
        // database or failed query) leads to onSuccess. Example: an empty table with 0 drives adds
        // samples, while an empty table with 3 drives calls onSuccess.
        if (Boolean.FALSE.equals(hasTrips) && drives.size() <= 0){
            // On this path the callback is not called here; the sample-trip task gets a listener
            // built from this handler instead.
            ForwardingListener2 listener = new ForwardingListener2(this);
            Diag.d("TripService", "addSampleTrips");
            BackgroundExecutor.execute(new DummyTripCreator(service, listener));
        }
        else if (callback!=null)
           callback.onSuccess();
    }

}
