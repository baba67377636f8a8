/*
 * Handles the result of a re-login request. Success records the current time in the account
 * manager's lastUpdate. An error replaces the activity's task with the re-login screen and passes
 * the error code and message as extras.
 */
package app.service;

import android.content.Intent;

import com.talvolia.activities.ReLoginActivity;

import app.api.ResultCallback;
import app.api.ResultError;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

public class ReLoginCallback implements ResultCallback<Object> {

	public final AccountManager service;
	public final AccountManager.AccountListener callback;

	public ReLoginCallback(AccountManager service, AccountManager.AccountListener callback) {
		this.service = service;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object object) {
		service.lastUpdate = System.currentTimeMillis();
	}

	@Override
	public void onError(ResultError error) {
		// The listener must be a BaseTTActivity.AccountCallback. An activity not yet marked
		// created is left alone.
		BaseTTActivity baseTTActivity = ((BaseTTActivity.AccountCallback) callback).activity;
		int rc = error.code;
		String errorMessage = error.message();
		if (!baseTTActivity.created) {
			return;
		}
		Intent intent = new Intent(baseTTActivity, ReLoginActivity.class);
		// NEW_TASK with CLEAR_TASK removes the task's existing activities as the re-login screen
		// starts, and finish also closes this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("KeyErrorCode", rc);
		intent.putExtra("KeyErrorMessage", errorMessage);
		baseTTActivity.startActivity(intent);
		baseTTActivity.overridePendingTransition(R.anim.stay, R.anim.stay);
		baseTTActivity.finish();
	}
}
