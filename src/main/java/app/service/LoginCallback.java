/*
 * Completes a registration once authentication succeeds. Under the session lock it stores the
 * rememberMe flag under "a_dll", adds the username to the cached accounts, then fetches the user
 * account. Errors go straight to the listener, which must be non-null.
 */
package app.service;

import app.common.Account;
import app.api.ApiCallback;
import app.api.ApiError;
import com.talvolia.datamodel.Authentication;

/** Callback for registration requests. */
public class LoginCallback implements ApiCallback<Authentication> {
    public final AccountManager accountManager;
    public final boolean rememberMe;
    public final String username;
    public final AccountManager.RegisterListener listener;

    public LoginCallback(AccountManager accountManager, boolean rememberMe, String username, AccountManager.RegisterListener listener) {
        this.accountManager = accountManager;
        this.rememberMe = rememberMe;
        this.username = username;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Authentication result) {
        Account session = accountManager.session;
        boolean remember = rememberMe;
        synchronized (session) {
            session.store.putBoolean("a_dll", remember);
        }
        accountManager.session.addCachedAccount(username);
        // The listener is not called here on success; the account fetch outcome reaches it through
        // SyncCompletionCallback.
        accountManager.fetchUserAccount(new SyncCompletionCallback(this));
    }

    @Override
    public void onError(ApiError error) {
        listener.onFailure(error);
    }
}
