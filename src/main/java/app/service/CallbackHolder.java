package app.service;

/**
 * Wraps a sync listener so sync-down steps can cast back and reach it. The launch service is not
 * kept.
 */
public class CallbackHolder implements SyncDownService.SyncDownCallback
{
    public final LaunchService.FetchCallback callback;

    public CallbackHolder(LaunchService o,
                   LaunchService.FetchCallback listener)
    {
        callback = listener;
    }
}
