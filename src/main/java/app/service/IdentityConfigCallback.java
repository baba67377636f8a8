/*
 * Handles the identity configuration reply. The page is stored whole under its preference key, and
 * only then does the listener go on. A failure stores nothing and passes the error message on.
 */
package app.service;

import com.talvolia.datamodel.PageIdentityConfig;

import app.api.ApiCallback;
import app.api.ApiError;
import prefs.PreferenceStore;

/** Keeps the identity field configuration under keyIdentityConfig, then hands on to the next step. */
public class IdentityConfigCallback implements ApiCallback<PageIdentityConfig> {
    public final AccountManager accountManager;
    public final AccountManager.ConfigFetchListener listener;

    public IdentityConfigCallback(AccountManager accountManager, AccountManager.ConfigFetchListener listener) {
        this.accountManager = accountManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(PageIdentityConfig config) {
        ((PreferenceStore) accountManager.prefs).putObject("keyIdentityConfig", config);
        listener.onSuccess();
    }

    @Override
    public void onFailure(ApiError error) {
        // Only the message reaches the listener; the error code is dropped.
        listener.onError(error.message());
    }
}
