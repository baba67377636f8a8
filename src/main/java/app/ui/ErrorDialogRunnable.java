/*
 * Shown after a login attempt fails, with the error code and message. The already-logged-in code
 * takes a different path: it signs the user out through SignOutCallback and shows nothing. Any
 * other code closes the progress dialog and shows a dialog with the message text. When the message
 * contains a web address, that address is cut out of the text and handed to the OK listener, and a
 * Cancel button is added. Nothing is shown if the fragment has no activity.
 */
package app.ui;

import android.util.Patterns;

import androidx.fragment.app.FragmentActivity;

import gov.ca.dmv.testbuddy.R;

import java.util.regex.Matcher;

import app.common.Dialogs;
import app.service.AuthService;
import util.StringUtils;

public final class ErrorDialogRunnable implements Runnable {
    public final String message;
    public final LoginFragment fragment;
    public final int errorCode;

    public ErrorDialogRunnable(LoginFragment fragment, int errorCode, String str) {
        this.fragment = fragment;
        this.errorCode = errorCode;
        this.message = str;
    }

    @Override
    public final void run() {
        LoginFragment loginFragment = this.fragment;
        int i = this.errorCode;
        String str = this.message;
        int i2 = LoginFragment.NO_ERROR;
        // The return skips dismissProgressDialog, so in this case the progress dialog stays up
        // while the sign-out runs.
        if (i == AuthService.ErrorCode.__alreadyLoggedIn__.getCode()) {
            loginFragment.getBwApplication().logout(new SignOutCallback(loginFragment));
            return;
        }
        loginFragment.dismissProgressDialog();
        FragmentActivity activity = loginFragment.getActivity();
        if (activity != null) {
            String url = null;
            // Only the first match is taken. replace then removes every copy of that address from
            // the text, so a message that holds one address in a sentence is shown without it.
            Matcher matcher = Patterns.WEB_URL.matcher(str);
            if (matcher.find()) {
                url = matcher.group();
                str = str.replace(url, "");
            }
            boolean z = !StringUtils.isBlank(url);
            // The cancel label is passed only when an address was found; with null the dialog
            // shows just the OK button.
            Dialogs.showCustomDialog(activity, "", str, loginFragment.getResources().getString(R.string.ok), new RenameConfirmListener(loginFragment, z, url), z ? loginFragment.getResources().getString(R.string.cancel) : null, null);
        }
    }
}
