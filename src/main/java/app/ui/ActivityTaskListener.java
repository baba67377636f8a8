/*
 * Reports the result of a password-reset request on the UI thread through owner.runOnUi. Failure
 * is handed to CallbackTask with the same activity and text. Success closes the progress dialog
 * and shows a confirmation message with the text appended.
 */
package app.ui;

import android.app.Activity;

import app.api.ApiCallback;
import app.api.ApiError;
import app.background.CallbackTask;
import app.common.Dialogs;

import gov.ca.dmv.testbuddy.R;

public class ActivityTaskListener implements ApiCallback<Object> {
    public final LoginFragment owner;
    public final Activity activity;
    public final String text;

    public ActivityTaskListener(LoginFragment owner, Activity activity, String text) {
        this.owner = owner;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onFailure(ApiError apiError) {
        owner.runOnUi(new CallbackTask(this, activity, text));
    }

    @Override
    public void onSuccess(Object o) {
        owner.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Counterpart of CallbackTask: the progress dialog closes first, then the request
                // for this address is confirmed.
                owner.dismissProgressDialog();
                // The message body is the request-sent string followed directly by text, so any
                // spacing between them must already be in the string resource.
                Dialogs.showMessageDialog(activity, owner.getResources().getString(R.string.password_reset),
                        owner.getResources().getString(R.string.pswd_reset_req_sent) + text,
                        activity.getResources().getString(R.string.ok), null);
            }
        });
    }
}
