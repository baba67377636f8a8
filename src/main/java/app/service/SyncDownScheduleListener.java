package app.service;

import com.mivaren.context.Diag;

/**
 * Schedule step of sync-down. On success it either fetches a score report or finishes the sync.
 */
public class SyncDownScheduleListener
        implements FleetService.ResultCallback
{
    public final SyncDownService service;
    public final SyncDownService.SyncDownCallback listener;

    public SyncDownScheduleListener(SyncDownService owner,
                             SyncDownService.SyncDownCallback syncDownCallback)
    {
        service = owner;
        listener = syncDownCallback;
    }

    @Override
    public void onError(String message)
    {
        Diag.e("SyncDownService", "runSyncDownSchedule KO: " + message);
        SyncDownService.SyncDownCallback callback = listener;
        if (callback != null)
        {
            ((CallbackHolder) callback).callback.onError(message);
        }
    }

    @Override
    public void onSuccess()
    {
        Diag.i("SyncDownService", "runSyncDownSchedule OK");
        SyncDownService owner = service;
        SyncDownService.SyncDownCallback callback = listener;
        // When no score sync is needed, completeSync runs before the listener is told, the same
        // order as SyncDownScoreListener.
        if (owner.scoreService.shouldSyncScore(owner.schedules))
        {
            owner.scheduleQuery.fetchScoreReport(
                    owner.schedules,
                    new SyncDownScoreListener(owner, callback));
        }
        else
        {
            owner.completeSync();
            // Assumes the callback is a CallbackHolder.
            if (callback != null) ((CallbackHolder) callback).callback.onSuccess();
        }
    }
}
