package app.service;

/**
 * Once the config fetch succeeds, client configs are refreshed with the same sync listener. Errors
 * pass straight through.
 */
public class CallbackAdapter implements ConfigService.ConfigFetchListener
{
    public final AccountManager owner;
    public final AccountManager.SyncListener callback;

    public CallbackAdapter(AccountManager am, AccountManager.SyncListener cb)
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
        owner.refreshClientConfigs(callback);
    }
}
