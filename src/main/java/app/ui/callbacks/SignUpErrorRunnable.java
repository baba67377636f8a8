/*
 * Shows a sign-up or login failure: it dismisses the progress indicator first, then opens an OK
 * dialog titled with the something_went_wrong string and carrying the error text.
 */
package app.ui.callbacks;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.common.Dialogs;
import gov.ca.dmv.testbuddy.R;

public class SignUpErrorRunnable implements Runnable {
    public final SignUpOrLoginActivity activity;
    public final String err;

    public SignUpErrorRunnable(SignUpOrLoginActivity signUpOrLoginActivity, String str) {
        this.activity = signUpOrLoginActivity;
        this.err = str;
    }

    @Override
    public void run() {
        this.activity.dismissProgress();
        SignUpOrLoginActivity signUpOrLoginActivity = this.activity;
        // No click listener is passed for the dialog's button.
        Dialogs.showOkDialog(signUpOrLoginActivity, signUpOrLoginActivity.getResources().getString(R.string.something_went_wrong), this.err, null);
    }
}
