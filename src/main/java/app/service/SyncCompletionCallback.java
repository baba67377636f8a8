package app.service;

import app.api.ApiError;

public class SyncCompletionCallback implements AccountManager.UserAccountListener {

	public final LoginCallback parentCallback;

	public SyncCompletionCallback(LoginCallback callback) {
		parentCallback = callback;
	}

	/**
	 * An account fetch error is still reported as success: both paths reload the theme first and call
	 * onSuccess only after it completes.
	 */
	@Override
	public void onFailure(ApiError resultError) {
		parentCallback.accountManager.theme.loadTheme(new ThemeApplier.ThemeLoadListener() {
			@Override
			public void onComplete() {
				parentCallback.listener.onSuccess();
			}
		});
	}

	@Override
	public void onSuccess() {
		parentCallback.accountManager.theme.loadTheme(new ThemeApplier.ThemeLoadListener() {
			@Override
			public void onComplete() {
				parentCallback.listener.onSuccess();
			}
		});
	}
}
