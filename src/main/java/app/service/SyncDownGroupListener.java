/*
 * Group step of the sync-down chain. Success logs the result and starts the schedule-overrides
 * refresh with a SyncDownScheduleListener that carries the same listener. Failure logs the message
 * and reports it to the wrapped fetch callback.
 */
package app.service;

import com.mivaren.context.Diag;

public class SyncDownGroupListener implements FleetService.OrganizationCallback
{
    public final SyncDownService service;
    public final SyncDownService.SyncDownCallback listener;

    public SyncDownGroupListener(SyncDownService owner,
                          SyncDownService.SyncDownCallback syncDownCallback)
    {
        service = owner;
        listener = syncDownCallback;
    }

    @Override
    public void onError(String message)
    {
        Diag.e("SyncDownService", "runSyncDownGroup KO: " + message);
        SyncDownService.SyncDownCallback callback = listener;
        // A non-null listener must be a CallbackHolder or the cast throws, since only the holder
        // reaches the fetch callback.
        if (callback != null)
        {
            ((CallbackHolder) callback).callback.onError(message);
        }
    }

    @Override
    public void onSuccess()
    {
        Diag.i("SyncDownService", "runSyncDownGroup OK");
        service.fleetService.refreshScheduleOverrides(
                new SyncDownScheduleListener(service, listener));
    }
}
