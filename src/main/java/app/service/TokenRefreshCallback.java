/*
 * Reply handler for a token refresh. A new token replaces the session's access token. Only 400 and
 * 401 count as failures; any other error is passed on as success with a null result, and the old
 * token stays in place. The caller never receives the Authentication itself.
 */
package app.service;

import com.talvolia.datamodel.Authentication;

import app.api.ApiCallback;
import app.api.ApiError;

public class TokenRefreshCallback implements ApiCallback {
    public final AuthService authService;
    public final ApiCallback callback;

    public TokenRefreshCallback(AuthService authService, ApiCallback callback) {
        this.authService = authService;
        this.callback = callback;
    }

    @Override
    public void onFailure(ApiError error) {
        boolean is400or401 = error.code == 400 || error.code == 401;
        if (is400or401) {
            callback.onFailure(error);
            return;
        }
        callback.onSuccess(null);
    }

    @Override
    public void onSuccess(Object result) {
        Authentication authentication = (Authentication) result;
        authService.session.setAccessToken(authentication.getToken());
        callback.onSuccess(null);
    }
}
