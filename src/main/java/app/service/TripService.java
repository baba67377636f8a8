/*
 * Keeps trip data in step with ActivityManager events, persisting changes through DatabaseHelper
 * and announcing them by local broadcast and to registered TripListeners. It also caches the
 * remaining distance allowance, recomputing it in the background from trips loaded by
 * ManualMonitoringTask and posting it to the score screen. Tagging writes the tag locally and
 * broadcasts TRIP_UPDATE first, then asks ActivityManager to tag the drive and reverts the local
 * change if that fails. Lookups and trip updates run on BackgroundExecutor, so their callbacks can
 * arrive off the calling thread.
 */
package app.service;

import android.content.Context;
import android.content.Intent;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Activity;
import com.mivaren.context.ActivityEvent;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Drive;
import com.mivaren.context.TelematicsEvent;

import app.common.BackgroundExecutor;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.UnitSystem;
import app.ui.ScoreGroupPageUpdater;
import app.ui.ScoreFragment.ScoreReportCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TripService implements AppService {
    public interface TripCallbackMarker {}

    public interface DistanceCallbackMarker {}

    public interface TripsCallback {
        void onTripsLoaded(ArrayList<BWTrip> trips);
    }

    public interface TripCallback {
        void onTrip(BWTrip trip);
    }

    public interface TagCallback {
        void onSuccess();
        void onFail(String reason);
    }

    /**
     * listenerId is a random UUID assigned at construction, matching the key type of the listeners
     * map.
     */
    public abstract static class TripListener {
        public TripListener() {
            listenerId = UUID.randomUUID();
        }

        public abstract void onActivityRemoved(UUID activityId);

        public abstract void onTripUpdated(BWTrip trip);

        public UUID listenerId;
    }


    public interface TripEventMarker {}

    /**
     * A listener that listens for Telematics Events.
     */
    public interface TelematicsListener {
        void onTelematicsEvent(TelematicsEvent trip);
    }

    public Context context;
    /**
     * Remaining distance last computed by refreshDistance, in the unit of getDistanceMeters; it
     * becomes 0 once the allowance is used up.
     */
    public double cachedDistance;
    /**
     * Time in milliseconds of the last recomputation; 0 after resetDistance.
     */
    public long lastDistanceUpdate = 0;

    public FleetService tripStore;

    public DatabaseHelper database;

    public LocalBroadcastManager broadcaster;

    public double getMaxDistance() {
        // The cap depends only on the global unit system, and the imperial setting gives the
        // larger value.
        return Units.unitSystem == UnitSystem.IMPERIAL ? 160773 : 149000;
    }

    /**
     * Registered trip listeners keyed by listenerId, notified on activity removals and trip
     * updates.
     */
    public HashMap<UUID, TripListener> listeners;


    /**
     * Computes the remaining distance and passes it to the callback.
     * The cached value is reused while it is zero or less than ten seconds old.
     */
    public void refreshDistance(DistanceCallbackMarker callback) {
        // For example, cachedDistance 5000 updated 12 s ago recomputes; 5000 updated 4 s ago
        // reuses the cache, and so does 0 at any age.
        if (cachedDistance != 0 && System.currentTimeMillis() - lastDistanceUpdate >= 10000) {
            TripsCallback distanceCallback = new TripsCallback() {
                @Override
                public void onTripsLoaded(ArrayList<BWTrip> trips) {
                    double distance = 0;
                    for (BWTrip t : trips) {
                        distance += t.getDistanceMeters();
                    }

                    final double lastFifteenDays = TripService.this.getMaxDistance();
                    // Clamped at zero: a cap of 149000 with trips totalling 150000 leaves 0, and a
                    // cached 0 then stops recomputation until resetDistance.
                    final double remainingDistance = (distance >= lastFifteenDays) ? 0 : (lastFifteenDays - distance);

                    TripService.this.cachedDistance = remainingDistance;
                    TripService.this.lastDistanceUpdate = System.currentTimeMillis();

                    if (callback != null) {
                        // The marker must be a ScoreReportCallback; its fragment receives the
                        // value through runOnUi.
                        ScoreReportCallback scoreCallback = (ScoreReportCallback) callback;
                        scoreCallback.fragment.runOnUi(new ScoreGroupPageUpdater(scoreCallback, cachedDistance));
                    }
                }
            };
            // Recomputation runs on BackgroundExecutor, so this method returns at once and the
            // callback gets the new value later.
            BackgroundExecutor.execute(new ManualMonitoringTask(TripService.this, 200, distanceCallback));
        } else {
            // Reuse path: the cached value is posted immediately.
            if (callback != null) {
                ScoreReportCallback scoreCallback = (ScoreReportCallback) callback;
                scoreCallback.fragment.runOnUi(new ScoreGroupPageUpdater(scoreCallback, cachedDistance));
            }
        }
    }

    /**
     * Delivers at most one trip. An unparsable id yields an empty list right away on the caller's
     * thread. Otherwise the database read runs on BackgroundExecutor, and an unknown id also
     * yields an empty list.
     */
    public void getTripById(final String id, final TripsCallback callback) {
        final UUID uuid;
        try {
            uuid = UUID.fromString(id);
        } catch (Exception ex) {
            Diag.d("TripService", "Invalid uuid: " + id);
            callback.onTripsLoaded(new ArrayList<BWTrip>());
            return;
        }
        BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
            @Override
            public void onComplete() {
                final ArrayList<BWTrip> trips = new ArrayList<>();
                BWTrip trip = database.readTrip(uuid);
                if (trip != null) {
                    // Flags the trip as manually monitored when its id matches one of
                    // ActivityManager's active manual drives.
                    final ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();
                    if (manualDrives != null) {
                        for (Drive drive : manualDrives) {
                            if (trip.getId().equals(drive.Id())) {
                                trip.setManualMonitoring(true);
                                break;
                            }
                        }
                    }
                    trips.add(trip);
                }
                callback.onTripsLoaded(trips);
            }
        });
    }

    public void resetDistance() {
        // Used to reset the cachedDistance to refresh it.
        this.cachedDistance = getMaxDistance();
        // A zero timestamp together with the non-zero cap makes the next refreshDistance
        // recompute.
        this.lastDistanceUpdate = 0;
    }

    /**
     * Forgets the registered listeners and the remaining-distance cache, as at sign-out.
     */
    public void clear() {
        // listeners may still be null if none were set up.
        if (listeners != null) {
            listeners.clear();
        }
        resetDistance();
    }

    public void tagTrip(String tripId, String tag, final TagCallback callback) {
        // These early failures call callback without a null check, so callers must pass one; the
        // reason is an empty string.
        if (tripId == null || tag == null) {
            callback.onFail("");
            return;
        }
        final UUID uuid;
        try {
            uuid = UUID.fromString(tripId);
        } catch (Exception ex) {
            String errorMessage = "Invalid uuid: " + tripId + ", " + ex.toString();
            Diag.d("TripService", errorMessage);
            callback.onFail(errorMessage);
            return;
        }
        // The read and the first save run on the calling thread.
        final BWTrip trip = database.readTrip(uuid);
        if (trip == null) {
            callback.onFail("");
            return;
        }
        final String oldTag = trip.getTag();
        // Applied before ActivityManager confirms, so receivers of TRIP_UPDATE see the new tag at
        // once.
        trip.setTag(tag);
        database.saveTrip(trip);
        final Intent tripModIntent = new Intent("com.talvolia.broadcast.TRIP_UPDATE");
        tripModIntent.putExtra("TRIP_UPDATE_ID", tripId);
        broadcaster.sendBroadcast(tripModIntent);
        ActivityManager.TagDrive(uuid, tag, new CompletionListener() {
            @Override
            public void OnFail(int errorCode, String error) {
                Diag.i("TripService", "TagDrive KO: " + tripId + " / " + tag);
                // Restores the previous tag and broadcasts TRIP_UPDATE again so receivers drop the
                // rejected one.
                trip.setTag(oldTag);
                database.saveTrip(trip);
                final Intent tripModIntent = new Intent("com.talvolia.broadcast.TRIP_UPDATE");
                tripModIntent.putExtra("TRIP_UPDATE_ID", tripId);
                broadcaster.sendBroadcast(tripModIntent);
                if (callback != null) {
                    callback.onFail(error);
                }
            }

            @Override
            public void OnSuccess() {
                Diag.i("TripService", "TagDrive OK: " + tripId + " / " + tag);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Synchronized so events are handled one at a time; each first asks the FleetService store to
     * refresh if stale.
     */
    public synchronized void onActivityEvent(ActivityEvent event) {
        tripStore.refreshIfStale(null, true);

        final Activity activity = event.Activity();
        // 3: the activity was removed
        if (event.Type() == 3) {
            final UUID uuid = activity.Id();
            Diag.d("TripService", "onActivityEvent ACTIVITY_REMOVED:" + uuid.toString());
            // The trip row is deleted through TripDeleteOperation, then each non-null listener
            // receives the removed id.
            database.writeTransaction(new TripDeleteOperation(database, uuid));
            for (TripListener listener : listeners.values()) {
                if (listener != null) {
                    listener.onActivityRemoved(uuid);
                }
            }
        } else if (activity instanceof Drive) {
            final Drive drive = (Drive)activity;
            final TripCallback callback = new TripCallback() {
                public void onTrip(BWTrip trip) {
                    // Reads listeners when the background update finishes, not when the event
                    // arrived.
                    final HashMap<UUID, TripService.TripListener> listenerMap = listeners;
                    if (listenerMap != null) {
                        final UUID uuid = trip.getId();
                        final ArrayList<Drive> manualDrives = ActivityManager.ActiveManualDrives();
                        if (manualDrives != null) {
                            for (Drive d : manualDrives) {
                                if (uuid.equals(d.Id())) {
                                    trip.setManualMonitoring(true);
                                    break;
                                }
                            }
                        }
                        for (TripListener next : listenerMap.values()) {
                            if (next != null) {
                                next.onTripUpdated(trip);
                            }
                        }
                    }
                }
            };
            // TripUpdateTask runs on BackgroundExecutor with the drive and the callback above.
            BackgroundExecutor.execute(new TripUpdateTask(TripService.this, drive, callback));
        }
    }

}
