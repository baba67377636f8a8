package app.service;

import app.api.ApiError;
import app.common.Account;

/**
 * Ends a login: once the account has been fetched, the keep-signed-in choice and the cached account are stored and
 * the login's callback hears the outcome.
 */
public class LogoutResultHandler implements AccountManager.LogoutListener {
    public final AuthResultHandler handler;

    public LogoutResultHandler(AuthResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        Account session = handler.authService.session;
        synchronized (session) {
            session.store.putBoolean("a_dll", handler.keepSignedIn);
        }
        session.addCachedAccount(handler.username);
        handler.callback.onSuccess();
    }

    @Override
    public void onFailure(ApiError error) {
        handler.callback.onFailure(error);
    }
}
