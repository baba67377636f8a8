/*
 * Ends a sign-in after the account request. On failure it clears the cached configs, logs the
 * client out and reports the error. On success it stores the keep-signed-in choice and adds the
 * username to the cached accounts. It reports success only once the theme has loaded.
 */
package app.service;

import app.common.Account;
import app.api.ApiError;

/** Finishes sign-in once the account request completes; on failure clears the cached configuration. */
public class SignInFinishCallback implements AccountManager.UserAccountListener {
    public final AuthResultHandler handler;

    public SignInFinishCallback(AuthResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(ApiError error) {
        // The cached configs are cleared and the client logged out before the caller hears the
        // failure.
        handler.authService.clearCachedConfigs();
        handler.authService.client.logout();
        handler.callback.onFailure(error);
    }

    @Override
    public void onSuccess() {
        // The session is locked only around the single preference write.
        Account session = handler.authService.session;
        boolean keepSignedIn = handler.keepSignedIn;
        synchronized (session) {
            // keepSignedIn is stored under "a_dll" while holding the session lock.
            session.store.putBoolean("a_dll", keepSignedIn);
        }
        handler.authService.session.addCachedAccount(handler.username);
        // Success is reported only after the theme finishes loading.
        handler.authService.theme.loadTheme(new ThemeApplier.ThemeLoadListener() {
            @Override
            public void onComplete() {
                // This is the only place where success reaches the caller, so a theme load that
                // never completes leaves the sign-in unreported.
                handler.callback.onSuccess();
            }
        });
    }
}
