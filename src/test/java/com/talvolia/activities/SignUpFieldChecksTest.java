/*
 * Opens SignUpOrLoginActivity and picks register or login through onOptionSelected. Each test
 * fills the fields with bad values, clicks the submit button, then checks each field's error text
 * and that no dialog appeared, which means nothing was sent.
 */
package com.talvolia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ui.WelcomeFragment.WelcomeListener.WelcomeAction;

import gov.ca.dmv.testbuddy.R;

@RunWith(RobolectricTestRunner.class)
public class SignUpFieldChecksTest {

    @Test
    public void signUpMarksEveryBadFieldAndSendsNothing() {
        SignUpOrLoginActivity activity = Robolectric.buildActivity(SignUpOrLoginActivity.class).setup().get();
        // Selecting register shows the sign-up form, whose field ids are used below.
        activity.onOptionSelected(WelcomeAction._register_);

        ((EditText) activity.findViewById(R.id.edit_text_signup_firstname)).setText(" A ");
        ((EditText) activity.findViewById(R.id.edit_text_signup_lastname)).setText("Driver");
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("driver@");
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText("12345");
        ((EditText) activity.findViewById(R.id.confirm_password_edit_text)).setText("123456");
        // One click runs every check, so each bad field gets its own error in a single pass.
        activity.findViewById(R.id.signup_button).performClick();

        // " A " counts as too short, so the surrounding spaces are not counted: three characters
        // but only one letter.
        assertEquals(activity.getString(R.string.can_not_be_shorter_than_2),
                ((EditText) activity.findViewById(R.id.edit_text_signup_firstname)).getError().toString());
        // "Driver" passes, so the last name has no error.
        assertNull(((EditText) activity.findViewById(R.id.edit_text_signup_lastname)).getError());
        // "driver@" has nothing after the at sign and fails the email check.
        assertEquals(activity.getString(R.string.email_not_valid),
                ((EditText) activity.findViewById(R.id.email_edit_text)).getError().toString());
        // "12345" is five characters, one short of six.
        assertEquals(activity.getString(R.string.can_not_be_shorter_than_6),
                ((EditText) activity.findViewById(R.id.password_edit_text)).getError().toString());
        // The mismatch replaces the confirm field's length check.
        assertEquals(activity.getString(R.string.password_entries_does_not_match),
                ((EditText) activity.findViewById(R.id.confirm_password_edit_text)).getError().toString());
        // No progress dialog: nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginMarksShortUsernameAndPassword() {
        SignUpOrLoginActivity activity = Robolectric.buildActivity(SignUpOrLoginActivity.class).setup().get();
        // Selecting login shows the login form instead.
        activity.onOptionSelected(WelcomeAction._login_);

        EditText user = activity.findViewById(R.id.username_edit_text);
        EditText password = activity.findViewById(R.id.password_edit_text);
        user.setText("ab");
        password.setText("12345");
        activity.findViewById(R.id.sign_in_button).performClick();

        // A two-character username gets username_not_valid, and the five-character password gets
        // the same length error as on sign-up.
        assertEquals(activity.getString(R.string.username_not_valid), user.getError().toString());
        assertEquals(activity.getString(R.string.can_not_be_shorter_than_6), password.getError().toString());
        // No dialog means no sign-in request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
