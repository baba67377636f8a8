package app.service;

/**
 * Wraps a sync listener so sync-down steps can cast back and reach it. The account manager is not
 * kept.
 */
public class CallbackHolder implements SyncDownService.SyncDownCallback
{
    public final AccountManager.SyncListener callback;

    public CallbackHolder(AccountManager o,
                   AccountManager.SyncListener listener)
    {
        callback = listener;
    }
}
