package app.service;

import com.mivaren.context.Diag;

public class SyncOrgsListener implements FleetService.ResultCallback {
    public final SyncDownService syncDown;
    public final SyncDownService.SyncDownCallback callback;

    public SyncOrgsListener(SyncDownService syncDown, SyncDownService.SyncDownCallback callback) {
        this.syncDown = syncDown;
        this.callback = callback;
    }

    @Override
    public void onError(String message) {
        androidx.appcompat.widget.w0_2.c("runSyncDownOrgs KO: ", message, "SyncDownService");
        if (callback != null) {
            ((CallbackHolder) callback).callback.onError(message);
        }
    }

    @Override
    public void onSuccess() {
        Diag.i("SyncDownService", "runSyncDownOrgs OK");
        SyncDownService svc = syncDown;
        svc.fleetService.syncGroups(new SyncDownGroupListener(svc, callback));
    }
}
