/*
 * Finishes the vehicle step of a sync chain: when its counted tasks complete, it logs the count,
 * keeps success only if every task synced, and starts the schedule sync.
 */
package app.service;

import com.mivaren.context.Diag;

public class SyncVehiclesTask extends LogoutManager.SyncCounter {
    public final LogoutManager owner;
    public final LogoutManager.SyncCallback callback;

    public SyncVehiclesTask(LogoutManager owner, int taskCount, LogoutManager.SyncCallback callback) {
        // SyncCounter is an inner class of LogoutManager, so its constructor needs the owner
        // instance.
        owner.super(taskCount);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        Diag.i("SyncUpService", "runSyncTTVehicles: " + synced + " vehicles synced");

        if (callback != null) {
            // With synced 3 and total 4, success turns false and stays false.
            callback.success = callback.success && (synced == total);
        }

        owner.runSyncSchedule(callback);
    }

}
