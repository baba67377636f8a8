/*
 * Handles a token response the same way: a token with an access token is saved to owner before
 * callback.onSuccess. A null token or a null access token fails with this class's own error text,
 * and API errors are forwarded unchanged. callback is called without a null check.
 */
package app.service;

import com.talvolia.datamodel.VinliToken;

import app.api.ApiCallback;
import app.api.ApiError;

public class VinliTokenStrictCallback implements ApiCallback {
	public final VinliTokenStore.TokenCallback callback;
	public final VinliTokenStore owner;

	public VinliTokenStrictCallback(VinliTokenStore owner, VinliTokenStore.TokenCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onError(ApiError error) {
		callback.onFail(error);
	}

	@Override
	public void onSuccess(Object token) {
		VinliToken vinliToken = (VinliToken)token;

		if (vinliToken != null && vinliToken.getAccessToken() != null) {
			owner.saveToken(vinliToken.getAccessToken());

			callback.onSuccess();
		} else {
			callback.onFail(new ApiError("Vinli Token is null!!!"));
		}
	}
}
