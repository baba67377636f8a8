package app.service;

/**
 * Once the client config fetch succeeds, the launch goes on with the regions and the same
 * callback. Errors pass straight through.
 */
public class CallbackAdapter implements AccountManager.ConfigFetchListener
{
    public final LaunchService owner;
    public final LaunchService.FetchCallback callback;

    public CallbackAdapter(LaunchService am, LaunchService.FetchCallback cb)
    {
        owner = am;
        callback = cb;
    }

    @Override
    public void onError(String message)
    {
        callback.onError(message);
    }

    @Override
    public void onSuccess()
    {
        owner.loadRegions(callback);
    }
}
