/*
 * Connects an authentication call to the account flow. Errors go straight to the caller's
 * AuthCallback, while success starts fetchUserAccount.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.api.ApiCallback;
import app.api.ApiError;

/**
 * On success it fetches the user account first; SignInFinishCallback gets this handler and so
 * keepSignedIn, username and callback.
 */
public class AuthResultHandler implements ApiCallback {

    public final AccountManager authService;
    public final boolean keepSignedIn;
    public final String username;
    public final AccountManager.AuthCallback callback;

    public AuthResultHandler(AccountManager authService, boolean keepSignedIn, String username, AccountManager.AuthCallback callback) {
        this.authService = authService;
        this.keepSignedIn = keepSignedIn;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public void onError(ApiError error) {
        // The error is passed on as received, with no retry.
        callback.onFailure(error);
    }

    @Override
    public void onSuccess(Object result) {
        final Authentication auth = (Authentication)result;
        this.authService.fetchUserAccount(new SignInFinishCallback(this));
    }
}
