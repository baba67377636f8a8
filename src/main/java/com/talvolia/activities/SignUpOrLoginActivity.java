/*
 * Runs the welcome, sign-up and login flow inside one full-screen container. Once services are
 * ready it shows WelcomeFragment. Each WelcomeListener choice then either replaces the container's
 * contents with SignupFragment or LoginFragment, or, for the two remaining options, opens an
 * agreement dialog whose text links to the terms of use and privacy policy. Back and
 * finishWithResult both put WelcomeFragment back in the container instead of leaving the activity.
 * The two static helpers pass restart and error work to a given instance's runOnUi.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AlertDialog;

import app.ui.callbacks.ActivityDismissListener;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.PrivacyPolicySpan;
import app.ui.callbacks.RestartLauncherRunnable;
import app.ui.callbacks.SignUpErrorRunnable;
import app.ui.callbacks.TermsOfServiceSpan;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.service.ServiceFactory;
import app.service.ThemeApplier;

import app.ui.LoginFragment;
import app.ui.SignupFragment;
import app.ui.WelcomeFragment;
import app.ui.WelcomeFragment.WelcomeListener;
import app.ui.WelcomeFragment.WelcomeListener.WelcomeAction;

import app.common.TypefaceCache;

import androidx.core.content.ContextCompat;

public class SignUpOrLoginActivity extends BaseTTActivity implements WelcomeListener {

	public ThemeApplier sessionFragment;
    public AlertDialog alertDialog;

	@Override
	public void onServicesReady(ServiceFactory factory) {
		// Fetches registry entry 29 and keeps it cast to ThemeApplier; the cast throws
		// ClassCastException if that entry has another type.
		sessionFragment = (ThemeApplier) getServiceRegistry().getService(29);

        // The container is emptied before each commit so only one screen's views stay in it. The
        // same clear-then-commit step is repeated in onOptionSelected and onBackPressed.
        fullscreenLayout.removeAllViews();

		WelcomeFragment fragment = new WelcomeFragment();
		commitFragment(fullscreenLayout.getId(), fragment, null);
    }

	@Override
	public void refreshContent() {
	}

	@Override
	public void finishWithResult() {
		onBackPressed();
	}

	@Override
	public void onOptionSelected(WelcomeAction option) {
		switch (option) {
		case _register_:
			fullscreenLayout.removeAllViews();

			Fragment signupFragment = new SignupFragment();
			Bundle args = new Bundle();
			// Sign-up gets an empty Bundle, while login below gets explicit error arguments.
			signupFragment.setArguments(args);
			commitFragment(fullscreenLayout.getId(), signupFragment, null);
			break;
		case _login_:
			fullscreenLayout.removeAllViews();

			Fragment loginFragment = new LoginFragment();
			Bundle args2 = new Bundle();
			// Login opens with error code 0 and a null message, so it starts without an error
			// state of its own.
			args2.putInt("KeyErrorCode", 0);
			args2.putString("KeyErrorMessage", null);
			loginFragment.setArguments(args2);
			commitFragment(fullscreenLayout.getId(), loginFragment, null);
			break;
		case _anonymous_:
		case _device:
            // Both options share one agreement dialog, built only while alertDialog is null. A
            // repeat selection while the field still holds a dialog therefore opens nothing new.
            if (alertDialog == null) {
                Typeface typeface =
                        TypefaceCache.getTypeface(SignUpOrLoginActivity.this, "fonts/Lato-Regular.ttf");
                TextView tv = new TextView(SignUpOrLoginActivity.this);
                tv.setGravity(Gravity.CENTER);
                // getDimension already returns pixels. The padding is truncated to an int, and the
                // text size below is set with COMPLEX_UNIT_PX so it is not scaled a second time.
                int padding = (int) getResources().getDimension(R.dimen.margin_10_dip);
                tv.setPadding(padding, padding, padding, padding);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_17_sp));
                tv.setTypeface(typeface);
                tv.setTextColor(ContextCompat.getColor(SignUpOrLoginActivity.this, R.color.dark_gray));

                String str = getResources().getString(R.string.sign_in_msg);
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                String touString = getResources().getString(R.string.terms_of_use);
                // The localized link text is compiled as a case-insensitive regex and searched for
                // in sign_in_msg. Matched ranges get the terms-of-use span; if nothing matches,
                // that part stays plain text. Characters with regex meaning in the resource would
                // change what matches.
                Pattern touPattern = Pattern.compile(touString, Pattern.CASE_INSENSITIVE);
                Matcher touMatcher = touPattern.matcher(str);
                TermsOfServiceSpan touSpan = new TermsOfServiceSpan(SignUpOrLoginActivity.this);
                while (touMatcher.find()) {
                    int matchStart = touMatcher.start();
                    int matchEnd = touMatcher.end();
                    builder.setSpan(touSpan, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                String ppString = getResources().getString(R.string.privacy_policy);
                // The privacy-policy wording is found the same way and gets its own span object,
                // separate from the terms span.
                Pattern ppPattern = Pattern.compile(ppString, Pattern.CASE_INSENSITIVE);
                Matcher ppMatcher = ppPattern.matcher(str);
                PrivacyPolicySpan ppSpan = new PrivacyPolicySpan(SignUpOrLoginActivity.this);
                while (ppMatcher.find()) {
                    int matchStart = ppMatcher.start();
                    int matchEnd = ppMatcher.end();
                    builder.setSpan(ppSpan, matchStart, matchEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv.setText(builder);
                // LinkMovementMethod routes taps to clickable spans in the text, and the
                // transparent highlight keeps a pressed link from being tinted.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(Color.TRANSPARENT);
                // agreement dialog with the spanned text as its view
                AlertDialog.Builder params = new AlertDialog.Builder(SignUpOrLoginActivity.this);
                params.setTitle(getString(R.string.Agreement));
                params.setView(tv);
                params.setCancelable(true);
                // Cancel has no listener and only closes the dialog. OK hands the selected option
                // to SignUpOptionClickListener, so one dialog layout serves both options.
                params.setNegativeButton(getString(R.string.cancel), null);
                CharSequence okText = getText(R.string.ok);
                SignUpOptionClickListener okListener = new SignUpOptionClickListener(this, option);
                params.setPositiveButton(okText, okListener);
                AlertDialog dialog = params.create();
                dialog.show();
                alertDialog = dialog;
                final WeakReference<SignUpOrLoginActivity> parent = new WeakReference<>(SignUpOrLoginActivity.this);
                alertDialog.setOnDismissListener(new ActivityDismissListener(this, parent));
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so Back never finishes this activity; it always resets the
		// container to WelcomeFragment.
		fullscreenLayout.removeAllViews();

		WelcomeFragment fragment = new WelcomeFragment();
		commitFragment(fullscreenLayout.getId(), fragment, null);
	}

    /**
     * Static entry points take the activity explicitly and pass the work to its runOnUi, for
     * callers that hold only a reference to this screen.
     */
    public static void restartLauncher(SignUpOrLoginActivity parent) {
        parent.runOnUi(new RestartLauncherRunnable(parent));
    }

    public static void showErrorScreen(SignUpOrLoginActivity parent, String error) {
        parent.runOnUi(new SignUpErrorRunnable(parent, error));
    }
}
