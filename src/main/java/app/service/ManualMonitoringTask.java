/*
 * Builds the recent-trips list. It reads every stored trip through TripRangeQuery over the full
 * time range and keeps the first maxTrips. It flags those whose id matches an active manual drive
 * from ActivityManager, then passes the list to the callback if there is one.
 */
package app.service;

import com.mivaren.context.ActivityManager;
import com.mivaren.context.Drive;
import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;

import app.common.BackgroundExecutor;

/**
 * Loads the latest stored trips, at most maxTrips of them, marks those that are active manual
 * drives, and hands them to the callback. A failed read gives an empty list.
 */
public class ManualMonitoringTask implements BackgroundExecutor.Callback {
    public final TripService service;
    public final int maxTrips;
    public final TripService.TripsCallback callback;

    /**
     * maxTrips must not be negative, because it becomes the end index of subList; zero gives an
     * empty list.
     */
    public ManualMonitoringTask(TripService service, int maxTrips, TripService.TripsCallback callback) {
        this.service = service;
        this.maxTrips = maxTrips;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        DatabaseHelper database = service.database;
        ArrayList<BWTrip> stored = database.readTransaction(new TripRangeQuery(database, 0L, Long.MAX_VALUE));
        ArrayList<BWTrip> trips = new ArrayList<>();
        // For example, with 25 stored trips and maxTrips 10, the 10 latest are kept; with 4 stored
        // trips, all 4 are kept.
        if (stored != null) {
            // TripRangeQuery returns the latest end first.
            trips.addAll(stored.subList(0, Math.min(maxTrips, stored.size())));
        }
        ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();
        if (manualDrives != null) {
            for (BWTrip trip : trips) {
                for (Drive drive : manualDrives) {
                    if (trip.getId().equals(drive.Id())) {
                        trip.setManualMonitoring(true);
                        break;
                    }
                }
            }
        }
        if (callback != null) {
            callback.onTripsLoaded(trips);
        }
    }
}
