package app.ui;

import com.talvolia.common.BWApplication;

import app.common.Dialogs;

import gov.ca.dmv.testbuddy.R;

/**
 * The login form met another account still signed in (-100): once that account is signed out,
 * the form logs in again with what was typed. A refused sign-out (an engine start is running)
 * closes the progress and shows an error.
 */
public class SignOutCallback implements BWApplication.LogoutListener {
    public final LoginFragment fragment;

    public SignOutCallback(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final boolean success) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                fragment.dismissProgressDialog();
                if (success) {
                    fragment.attemptLogin();
                } else if (fragment.getActivity() != null) {
                    Dialogs.showOkDialog(fragment.getActivity(), fragment.getString(R.string.error),
                            fragment.getString(R.string.logout), null);
                }
            }
        });
    }
}
