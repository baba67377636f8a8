package app.service;

import app.api.ApiCallback;
import app.api.ApiError;
import com.talvolia.datamodel.Authentication;

/**
 * Adapts an ApiCallback<Authentication> to an AccountManager.AuthCallback: success drops the
 * Authentication result, and errors pass the ApiError through. The AccountManager argument is not
 * stored, and the callback must not be null.
 */
public class AuthCallbackAdapter implements ApiCallback<Authentication> {
    public final AccountManager.AuthCallback callback;

    public AuthCallbackAdapter(AccountManager accountManager, AccountManager.AuthCallback authCallback) {
        this.callback = authCallback;
    }

    @Override
    public void onError(ApiError error) {
        this.callback.onFailure(error);
    }

    @Override
    public void onSuccess(Authentication result) {
        callback.onSuccess();
    }
}
