/*
 * Handles the submit button of a password-reset dialog. It trims the typed email and shows an
 * inline error when the email is empty or badly formed, in which case the dialog stays open. A
 * valid email closes the dialog, shows the fragment's progress dialog and sends a reset request
 * through the authentication service's API client. The result goes to an ActivityTaskListener that
 * carries the fragment, the activity and the email.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talvolia.network.tl.body.PasswordResetRequest;

import androidx.appcompat.app.AlertDialog;
import gov.ca.dmv.testbuddy.R;
import app.common.InputValidator;
import app.service.AuthService;
import app.service.ServiceFactory;

public final class PasswordResetClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;
    public final EditText emailField;
    public final LoginFragment fragment;

    public PasswordResetClickListener(LoginFragment fragment, EditText emailField,
                                      AlertDialog dialog, Activity activity) {
        this.fragment = fragment;
        this.emailField = emailField;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Trimming first means input made only of spaces counts as empty and gets the blank-field
        // error, not the invalid-email one.
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            emailField.setError(fragment.getResources().getString(R.string.can_not_be_blank));
        } else if (!InputValidator.isValidEmail(email)) {
            emailField.setError(fragment.getResources().getString(R.string.invalid_email));
        } else {
            // dismiss is reached only on valid input; the two error branches just mark the field,
            // so the user can correct it in place.
            dialog.dismiss();
            fragment.showProgressDialog();
            ServiceFactory factory = fragment.getServiceLocator();
            // Service id 13 is the authentication service
            AuthService authService = factory != null ? (AuthService) factory.getService(13) : null;
            ActivityTaskListener callback = new ActivityTaskListener(fragment, activity, email);
            authService.apiClient.resetPassword(new PasswordResetRequest(email), callback);
        }
    }
}
