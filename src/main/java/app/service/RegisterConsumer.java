/*
 * Handles the API reply to a registration. Errors go straight to the caller. A successful
 * Authentication is stored on AuthService's session unless a different consumer is already signed
 * in. That check mirrors AuthService.login: it fails with code -100 when the stored id is above 0
 * and differs from the returned one.
 */
package app.service;

import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.RegisterRequest;

import app.api.ApiCallback;
import app.api.ApiError;
import util.StringUtils;

public class RegisterConsumer implements ApiCallback {
    public final AuthService authService;
    public final ApiCallback callback;
    public final RegisterRequest request;
    public final String username;
    public final String password;
    public final String pinCode;

    public RegisterConsumer(
            AuthService authService, ApiCallback callback, RegisterRequest request,
            String username, String password, String pinCode) {
        this.authService = authService;
        this.callback = callback;
        this.request = request;
        this.username = username;
        this.password = password;
        this.pinCode = pinCode;
    }

    @Override
    public void onFailure(ApiError error) {
        callback.onFailure(error);
    }

    @Override
    public void onSuccess(final Object result) {
        Authentication authentication = (Authentication) result;
        int userId = authentication.getId();
        long currentId = authService.session.getConsumerId();
        if (currentId > 0 && userId != currentId) {
            callback.onFailure(
                    new ApiError(
                            AuthService.ErrorCode.__alreadyLoggedIn__.getCode(),
                            "Already logged in"));
            return;
        }

        // Session values come from the request and the constructor fields, paired as the setters
        // below show. The language comes from AuthService's username field, and no access token is
        // set here.
        authService.session.setUsername(request.getUser());
        authService.session.setPassword(username);
        authService.session.setConsumerId(userId);
        authService.session.setLanguage(authService.username);
        // Values that StringUtils.isEmpty reports as empty leave the stored first and last names
        // unchanged.
        if (!StringUtils.isEmpty(password)) {
            authService.session.setFirstName(password);
        }
        if (!StringUtils.isEmpty(pinCode)) {
            authService.session.setLastName(pinCode);
        }
        callback.onSuccess(authentication);
    }

}
