package app.service;

import app.api.ResultError;

public class SyncCompletionCallback implements AccountManager.LogoutListener {

	public final AccountManager.LoginCallback parentCallback;

	public SyncCompletionCallback(AccountManager.LoginCallback callback) {
		parentCallback = callback;
	}

	/**
	 * A logout error is still reported as success: both paths reload the theme first and call
	 * onSuccess only after it completes.
	 */
	@Override
	public void onError(ResultError resultError) {
		parentCallback.accountManager.themeApplier.loadTheme(new ThemeApplier.ThemeLoadListener() {
			@Override
			public void onComplete() {
				parentCallback.callback.onSuccess();
			}
		});
	}

	@Override
	public void onSuccess() {
		parentCallback.accountManager.themeApplier.loadTheme(new ThemeApplier.ThemeLoadListener() {
			@Override
			public void onComplete() {
				parentCallback.callback.onSuccess();
			}
		});
	}
}
