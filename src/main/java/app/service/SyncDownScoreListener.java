/*
 * Last step of the sync-down chain. When the score report arrives it clears the sync-down flag and
 * calls onDone on the wrapped fetch callback. An error is logged and forwarded, and
 * clearNeedSyncDown is not called in that case.
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;

public class SyncDownScoreListener
        implements ScoreReportService.ScoreReportCallback
{
    public final SyncDownService service;
    public final SyncDownService.SyncDownCallback listener;

    public SyncDownScoreListener(SyncDownService owner,
                          SyncDownService.SyncDownCallback syncDownCallback)
    {
        service = owner;
        listener = syncDownCallback;
    }

    @Override
    public void onError(String error)
    {
        Diag.e("SyncDownService", "runSyncDownScore KO: " + error);
        SyncDownService.SyncDownCallback callback = listener;
        if (callback != null) ((CallbackHolder) callback).callback.onError(error);
    }

    @Override
    public void onReport(BWScoreReport report)
    {
        // The report itself is neither stored nor passed on here; only its arrival moves the chain
        // forward.
        Diag.i("SyncDownService", "runSyncDownScore OK");
        // clearNeedSyncDown runs before the listener, so the listener sees a finished sync.
        service.clearNeedSyncDown();
        SyncDownService.SyncDownCallback callback = listener;
        if (callback != null) ((CallbackHolder) callback).callback.onDone();
    }
}
