/*
 * Sync-down step that follows the trips. On success it logs and moves on to refreshing
 * organizations with a SyncOrgsListener that carries the same callback. On failure it logs and
 * ends the chain through the CallbackHolder's callback, and skips that call when no callback was
 * given.
 */
package app.service;

import com.mivaren.context.Diag;

public class TripSyncListener implements TripService.TagCallback {
    public final SyncDownService syncDown;
    public final SyncDownService.SyncDownCallback callback;

    public TripSyncListener(SyncDownService syncDown, SyncDownService.SyncDownCallback callback) {
        this.syncDown = syncDown;
        this.callback = callback;
    }

    @Override
    public void onFail(String message) {
        Diag.e("SyncDownService", "runSyncDownTTTrip KO:" + message);
        if (callback != null) {
            ((CallbackHolder) callback).callback.onError(message);
        }
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownTTTrip OK");
        SyncDownService svc = syncDown;
        svc.fleetService.refreshOrganizations(new SyncOrgsListener(svc, callback));
    }
}
