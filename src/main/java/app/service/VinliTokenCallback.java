/*
 * Saves the access token from a successful token request into owner, then signals success. A null
 * token or a null access token becomes a failure, and request errors pass through unchanged.
 * callback must be non-null, since every path calls it.
 */
package app.service;

import com.talvolia.datamodel.VinliToken;

import app.api.ApiCallback;
import app.api.ApiError;

public class VinliTokenCallback implements ApiCallback {
	public final VinliTokenStore.TokenCallback callback;
	public final VinliTokenStore owner;

	public VinliTokenCallback(VinliTokenStore owner, VinliTokenStore.TokenCallback callback) {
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
			callback.onFail(new ApiError("Vinli Token is null"));
		}
	}
}
