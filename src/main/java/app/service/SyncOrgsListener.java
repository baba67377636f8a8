/*
 * One step of the sync-down chain. When organizations have refreshed, it goes on to refresh groups
 * with a SyncDownGroupListener. On error it logs and ends the chain through the CallbackHolder's
 * callback; the cast requires the given callback to be a CallbackHolder.
 */
package app.service;

import com.mivaren.context.Diag;

public class SyncOrgsListener implements FleetService.OrganizationCallback {
    public final SyncDownService syncDown;
    public final SyncDownService.SyncDownCallback callback;

    public SyncOrgsListener(SyncDownService syncDown, SyncDownService.SyncDownCallback callback) {
        this.syncDown = syncDown;
        this.callback = callback;
    }

    @Override
    public void onError(String message) {
        Diag.e("SyncDownService", "runSyncDownOrgs KO: " + message);
        if (callback != null) {
            ((CallbackHolder) callback).callback.onError(message);
        }
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownOrgs OK");
        SyncDownService svc = syncDown;
        svc.fleetService.refreshGroups(new SyncDownGroupListener(svc, callback));
    }
}
