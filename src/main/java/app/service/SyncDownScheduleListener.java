/*
 * Schedule step of the sync-down chain. After the overrides refresh succeeds, it fetches the score
 * report through SyncDownScoreListener when scores should be shown. Otherwise it clears the
 * sync-down flag and reports completion directly. Failure logs the message and forwards it.
 */
package app.service;

import com.mivaren.context.Diag;

public class SyncDownScheduleListener
        implements FleetService.OrganizationCallback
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
        // As in the other steps, a non-null listener must be a CallbackHolder or the cast throws.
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
        // When no score sync is needed, clearNeedSyncDown runs before the listener is told, the same
        // order as SyncDownScoreListener.
        if (owner.accountManager.shouldShowScores(owner.context))
        {
            owner.scoreService.fetchReport(
                    owner.context,
                    new SyncDownScoreListener(owner, callback));
        }
        else
        {
            owner.clearNeedSyncDown();
            // With a null listener the flag is still cleared; only the onDone notice is skipped.
            if (callback != null) ((CallbackHolder) callback).callback.onDone();
        }
    }
}
