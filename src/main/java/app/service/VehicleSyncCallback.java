/*
 * Continues sync-down after the vehicle makes have loaded. On success it asks the SDK for drives
 * from the epoch to now and hands them to a TripsQueryHandler, whose TripSyncListener carries the
 * sync on. On error it logs and reports the message.
 */
package app.service;

import com.mivaren.context.ActivityManager;
import com.mivaren.context.Diag;

import java.util.Date;

/**
 * Vehicle step of sync-down. On success it syncs the trips the SDK reports, which leads on to the
 * organization, group, schedule and score steps.
 */
public class VehicleSyncCallback implements VehiclePreferences.MakesLoadListener {
    public final SyncDownService service;
    public final SyncDownService.SyncDownCallback listener;

    public VehicleSyncCallback(SyncDownService owner, SyncDownService.SyncDownCallback syncDownCallback) {
        service = owner;
        listener = syncDownCallback;
    }

    @Override
    public void onError(String message) {
        Diag.e("SyncDownService", "runSyncDownVehicle KO: " + message);
        // listener must be a CallbackHolder, as the cast here assumes.
        if (listener != null) {
            ((CallbackHolder) listener).callback.onError(message);
        }
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownVehicle OK");
        ActivityManager.GetDrives(new Date(0L), new Date(), 30,
                new TripsQueryHandler(service.tripService, new TripSyncListener(service, listener)));
    }
}
