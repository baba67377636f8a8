package app.service;

import com.mivaren.context.Diag;

public class SyncVehiclesTask extends LogoutManager.SyncTask {
    public final LogoutManager owner;
    public final LogoutManager.SyncCallback callback;

    public SyncVehiclesTask(LogoutManager owner, int taskCount, LogoutManager.SyncCallback callback) {
        // SyncTask is an inner class of LogoutManager, so its constructor needs the owner
        // instance.
        owner.super(taskCount);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void syncVehicles() {
        Diag.i("SyncUpService", "runSyncTTVehicles: " + syncedCount + " vehicles synced");

        if (callback != null) {
            // Success holds only if every vehicle synced; an earlier false is never cleared.
            callback.success = callback.success && (syncedCount == totalCount);
        }

        // Runs even when callback is null.
        owner.finish(callback);
    }

}
