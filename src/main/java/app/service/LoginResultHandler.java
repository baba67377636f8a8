/*
 * Finishes a re-login. A success writes the consumer id and token into the shared session before
 * the callback runs. A failure clears the token, then reports the error's code and message.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.api.ApiCallback;
import app.api.ApiError;
import app.api.ResultError;
import app.common.Account;

/**
 * The stale-session login of BaseTTActivity: a success keeps the new token in the session, a failure clears it; the
 * outcome goes on to the re-login callback.
 */
public class LoginResultHandler implements ApiCallback<Authentication> {
    public final AuthService authService;
    public final ReLoginCallback callback;

    public LoginResultHandler(AuthService authService, ReLoginCallback callback) {
        this.authService = authService;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Authentication authentication) {
        Account session = authService.session;
        session.setConsumerId(authentication.getId());
        session.setAccessToken(authentication.getToken());
        callback.onSuccess(authentication);
    }

    @Override
    public void onFailure(ApiError error) {
        // The token is cleared before the callback runs, so the callback never finds the stale
        // token still set.
        authService.session.clearAccessToken();
        callback.onError(new ResultError(error.code, error.message()));
    }
}
