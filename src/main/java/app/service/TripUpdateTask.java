/*
 * Builds a BWTrip from an engine Drive and saves it through service.database. A dummy trip is
 * saved and reported at once. Otherwise the duty category may be set, organizations are attached
 * from the local database, and the row is saved. A stale small map image is evicted, dummy trips
 * are deleted after a successful analysis, and the optional callback gets the trip.
 */
package app.service;

import app.images.ImageCache;
import app.images.ImageCacheEditor;
import app.common.BackgroundExecutor;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;

import java.io.IOException;
import java.util.UUID;

/**
 * Background task for generating/updating trip records from drive data.
 * <p>
 * Converts a Drive object from the Mivaren SDK to a BWTrip model,
 * sets appropriate trip category based on duty status, enriches with
 * organization data, persists to database, and invalidates caches.
 * Dummy trips are saved without duty classification.
 * </p>
 */
public class TripUpdateTask implements BackgroundExecutor.Callback {

    public final TripService service;
    public final Drive drive;
    public final TripService.TripCallback callback;

    public TripUpdateTask(TripService service, Drive drive, TripService.TripCallback callback) {
        this.service = service;
        this.drive = drive;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        UUID driveId = this.drive.Id();
        String str = "genOrUpdateBWTrip... " + driveId;
        Diag.i((String) "TripService", str);
        // The start and end times are used only for the on-duty check below.
        long start = this.drive.StartTime();
        long end = this.drive.EndTime();
        BWTrip trip = new BWTrip(this.drive);
        // Dummy trips skip categorisation, organization enrichment, cache eviction and dummy
        // cleanup.
        if (trip.getIsDummy()) {
            Diag.i((String) "TripService", (String) "Dummy Trip saved in DB ");
            this.service.database.saveTrip(trip);
            TripService.TripCallback cb = this.callback;
            if (cb != null) {
                cb.onTrip(trip);
                return;
            }
            return;
        }
        // Read before saving, so the old map point count can still be compared after the new row
        // is written; null when no row exists.
        BWTrip localTrip = service.database.readTrip(driveId);

        // The category is set only when the drive state is 0; in other states the trip keeps what
        // BWTrip derived from the drive.
        if (drive.State() == 0) {
            boolean onDuty = service.tripStore.isOnDutyBetween(start, end);
            String category = null;
            if (localTrip != null) {
                // A stored OFFDUTY becomes ONDUTY when duty covers the drive, and any other stored
                // category is kept, so a local ONDUTY stays ONDUTY even when off duty.
                if (localTrip.getTripCategoryId().equals("OFFDUTY") && onDuty) {
                    category = "ONDUTY";
                } else {
                    category = localTrip.getTripCategoryId();
                }
            }
            // No local row: the duty check alone decides, e.g. on duty gives ONDUTY and off duty
            // gives OFFDUTY.
            if (category == null) {
                if (onDuty) {
                    category = "ONDUTY";
                } else {
                    category = "OFFDUTY";
                }
            }
            trip.setTripCategoryId(category);
        }

        //read organizations from local db and add
        for (Integer orgId : trip.getOrganizationIds()) {
            BWOrganization org = service.database.readOrganization(orgId);
            // Organization ids with no local record are skipped, so the trip may carry fewer
            // organizations than ids.
            if (org == null) continue;
            trip.addOrganization(org);
        }

        service.database.saveTrip(trip);
        // Eviction happens only when an older row existed and its map point count differs, e.g.
        // 120 points stored and 150 now removes the small map entry.
        if ((localTrip != null) &&
            (localTrip.getMapPoints().size() != trip.getMapPoints().size())) {
            ImageCacheEditor editor = ImageCache.getInstance(service.context);
            String smallMap = trip.smallMapImageCacheKey();
            if (smallMap != null) {
                // The editor lock guards diskCache; when no disk cache is open nothing is removed.
                synchronized (editor.lock) {
                    if (editor.diskCache != null) {
                        String key = ImageCacheEditor.hashKey(smallMap);
                        try {
                            editor.diskCache.remove(key);
                        } catch (IOException e) {
                            Diag.ThrowableString("removeBitmapFromCache - ", e);
                        }
                    }
                }
            }
        }

        // The state pair the log calls ANALYSED and ANALYSIS_SUCCEEDED also triggers a write
        // transaction that deletes dummy trips.
        if (drive.State() == 2 && drive.AnalysisState() == 1) {
            Diag.i((String) "TripService", (String) ("genOrUpdateBWTrip ANALYSED && ANALYSIS_SUCCEEDED" + driveId));
            service.database.writeTransaction(new DummyTripDeleter(service.database));
        }

        // The callback is optional; the save and cleanup happen either way.
        TripService.TripCallback cb = this.callback;
        if (cb != null) {
            cb.onTrip(trip);
        }
    }
}
