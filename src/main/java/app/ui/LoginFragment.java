/*
 * Builds and drives the sign-in screen. setupView reads an error code and message from the
 * arguments, sets fonts and logo, adds clickable terms and privacy links, the sign-up link and a
 * list of cached accounts, then posts an error dialog when the code is non-zero. A non-zero code
 * puts the screen in retry mode, prefilling the stored username and hiding the link text, sign-up
 * and account picker. attemptLogin validates the fields, checks the network, shows a progress
 * dialog and sends the credentials; a failure posts an error dialog and success posts
 * EngineDestroyRunnable. Tapping a cached account row fills the username field through
 * onAccountSelected.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.ApiError;
import androidx.core.content.ContextCompat;
import app.util.NetworkUtils;
import util.StringUtils;
import rows.AccountRowDialog;
import web.WebLinks;

import app.common.Account;
import app.common.AccountPickListener;
import app.common.ConfigReader;
import app.common.Dialogs;
import app.common.TypefaceCache;
import app.service.AccountManager;
import app.service.AuthResultHandler;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.MonitoringClickListener;
import app.ui.callbacks.PermissionClickListener;
import app.ui.callbacks.SwitchingClickListener;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends BaseFragment implements AccountPickListener {

    /**
     * Set in onAttach when the host activity implements WelcomeListener, otherwise null.
     */
    public WelcomeFragment.WelcomeListener listener;
    public EditText usernameField;
    public EditText passwordField;

    /**
     * Error code 0 means a normal sign-in; any other value from the arguments puts the screen in
     * retry mode.
     */
    static public final int NO_ERROR = 0;

    @Override
    public void setupView(ServiceFactory svc, View rootView) {

        Bundle args = getArguments();

        // Without arguments setup stops here, leaving the layout's defaults and no click listeners
        // on the buttons.
        if (args == null)
            return;

        // A missing error code falls back to NO_ERROR.
        int errorCode = args.getInt("KeyErrorCode", NO_ERROR);
        String errorMessage = args.getString("KeyErrorMessage");

        ThemeApplier style = getButtonStyler();

        Account account = Account.getInstance(getContext());

        final String username = account.getUsername();

        // The window behind the form is painted with the silver color for this screen.
        requireActivity().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.silver));

        Typeface typeBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        ImageView logo = (ImageView) rootView.findViewById(R.id.logo_login);
        logo.setImageDrawable(style.logo);

        TextView loginText = (TextView) rootView.findViewById(R.id.login_text);
        loginText.setTypeface(typeBold);
        loginText.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));

        usernameField = (EditText) rootView.findViewById(R.id.username_edit_text);
        usernameField.setTypeface(typeface);
        usernameField.clearFocus();

        // In retry mode the stored username is put back, so only the password has to be typed
        // again.
        if (errorCode != NO_ERROR && !StringUtils.isEmpty(username)) {
            usernameField.setText(username);
        }

        passwordField = (EditText) rootView.findViewById(R.id.password_edit_text);
        passwordField.setTypeface(typeface);
        passwordField.clearFocus();

        Button signInButton = (Button) rootView.findViewById(R.id.sign_in_button);
        signInButton.setTypeface(typeface);
        style.styleLandingButton(signInButton);
        signInButton.setOnClickListener(new SwitchingClickListener(this, 1));

        TextView agreeToprivacyText = (TextView) rootView.findViewById(R.id.agree_to_privacy_text);
        agreeToprivacyText.setTypeface(typeface);
        agreeToprivacyText.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));

        String fullString = getResources().getString(R.string.sign_in_msg);

        SpannableStringBuilder str = new SpannableStringBuilder(fullString);

        // The localized terms phrase is compiled as a case-insensitive pattern over the sign-in
        // message; a match becomes an underlined link to the theme's terms URL, and no match
        // leaves the text plain.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.terms_of_use), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(fullString);
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebLinks.openLink(getActivity(), getResources().getString(R.string.terms_of_use_menu), style.termsOfServiceUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        while (matcher.find()) {
            str.setSpan(termsSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The terms and privacy text, and sign-up, show only in normal mode.
        boolean showTermsAndPrivacy = errorCode == NO_ERROR;

        agreeToprivacyText.setVisibility(showTermsAndPrivacy ? View.VISIBLE : View.GONE);

        Pattern pattern2 = Pattern.compile(getResources().getString(R.string.privacy_policy), Pattern.CASE_INSENSITIVE);
        Matcher matcher2 = pattern2.matcher(fullString);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebLinks.openLink(getActivity(), getResources().getString(R.string.privacy_policy_menu), style.privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        while (matcher2.find()) {
            str.setSpan(privacySpan, matcher2.start(), matcher2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreeToprivacyText.setText(str);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // color hides the highlight on a pressed link.
        agreeToprivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeToprivacyText.setHighlightColor(Color.TRANSPARENT);

        TextView forgotPassword = (TextView) rootView.findViewById(R.id.forgot_password);
        forgotPassword.setTypeface(typeface);
        forgotPassword.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_2));
        forgotPassword.setOnClickListener(new PermissionClickListener(this, 2));

        TextView signUp = (TextView) rootView.findViewById(R.id.sign_up);
        signUp.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_2));

        // Sign-up shows unless the config flag login.signup.enable is false, and even then only in
        // normal mode.
        boolean isSignupEnable = ConfigReader.getBoolean(getContext(), "login.signup.enable", true);

        if (isSignupEnable) {
            signUp.setTypeface(typeface);
            signUp.setOnClickListener(new MonitoringClickListener(this, 2));

            signUp.setVisibility(showTermsAndPrivacy ? View.VISIBLE : View.GONE);
        } else {
            signUp.setVisibility(View.GONE);
        }

        TextView pickAccountTextView = (TextView) rootView.findViewById(R.id.pick_account_text_view);
        pickAccountTextView.setTypeface(typeBold);

        LinearLayout pickLayout = (LinearLayout) rootView.findViewById(R.id.pick_layout);

        ArrayList<String> cachedAccountsForReadOnly;
        // Copies the cached account names while holding the Account lock, then works on the copy
        // without it.
        synchronized (account) {
            cachedAccountsForReadOnly = new ArrayList<>(account.cachedAccounts);
        }

        // The picker appears only with at least one cached account and no error code.
        boolean showPickerLayout = !cachedAccountsForReadOnly.isEmpty() &&
                errorCode == NO_ERROR;

        if (showPickerLayout) {
            pickLayout.setVisibility(View.VISIBLE);

            // For each cached account a divider and then a row are added to the list container;
            // row i carries click id i, the index onAccountSelected later uses.
            for (int i = 0; i < cachedAccountsForReadOnly.size(); i++) {
                DividerFragment dividerFragment = new DividerFragment();
                FragmentManager transaction = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = transaction.beginTransaction();
                fragmentTransaction.add(R.id.accounts_list_view, dividerFragment);
                fragmentTransaction.commit();

                String accountName = cachedAccountsForReadOnly.get(i);

                AccountRowDialog accountRow = new AccountRowDialog();

                Bundle bundle = new Bundle();
                bundle.putString("keyText", accountName);
                bundle.putInt("keyClickId", i);
                bundle.putInt("keyFontSize", 16);
                bundle.putInt("keyIconDrawableId", 0);
                accountRow.setArguments(bundle);

                transaction = getChildFragmentManager();
                fragmentTransaction = transaction.beginTransaction();
                fragmentTransaction.add(R.id.accounts_list_view, accountRow);
                fragmentTransaction.commit();
                // Runs the queued adds now, so both fragments are added before the row's fields
                // are set.
                getChildFragmentManager().executePendingTransactions();

                accountRow.showAsterisk = true;
                // Row selections come back to this fragment through onAccountSelected.
                accountRow.accountPickListener = this;
            }
        } else {
            pickLayout.setVisibility(View.GONE);
        }

        if (errorCode != NO_ERROR) {
            // The error dialog is posted only after the rest of the view is set up.
            runOnUi(new ErrorDialogRunnable(this, errorCode, errorMessage));
        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement WelcomeListener leaves listener null instead of
            // failing the attach.
            this.listener = (WelcomeFragment.WelcomeListener) activity;
        } catch (ClassCastException e) {
            this.listener = null;
        }
    }

    /**
     * The login result of this form: after a successful login the form's activity shuts the
     * running engine down and returns to the launcher (EngineDestroyRunnable).
     */
    abstract static class ShutdownCallback implements AccountManager.AuthCallback {
        /**
         * The fragment that started the login, given at construction.
         */
        final LoginFragment owner;

        ShutdownCallback(LoginFragment owner) {
            this.owner = owner;
        }
    }

    /**
     * Ends a login whose screen is gone: only the progress dialog closes.
     */
    public void finishShutdown() {
        dismissProgressDialog();
    }

    public final void attemptLogin() {
        // Only the username is trimmed; the password is sent exactly as typed.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();

        boolean isUsernameValid = Account.isValidUsername(username);
        boolean isPasswordValid = Account.isValidPassword(password);

        // Both fields are checked before returning, so both error marks can show at once.
        if (!isUsernameValid || !isPasswordValid) {
            if (!isUsernameValid) {
                usernameField.setError(getResources().getString(R.string.username_not_valid));
            }
            if (!isPasswordValid) {
                passwordField.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
            }
            return;
        }

        // With no network a network-error dialog is shown and no request is made.
        if (!NetworkUtils.isConnected(getActivity(), false)) {
            Dialogs.showNetworkError(getActivity());
            return;
        }

        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Only a weak reference to the activity goes into the success path, so the pending login
        // does not hold the activity strongly.
        final WeakReference activityRef = new WeakReference<>(activity);

        if (activity instanceof BaseTTActivity) {
            ((BaseTTActivity) activity).hideKeyboard();
        }

        // The progress dialog opens before the request; finishShutdown is the method that
        // dismisses it.
        showProgressDialog();

        final AccountManager identityService = getIdentityService();

        AccountManager.AuthCallback authCallback = new ShutdownCallback(this) {
            @Override
            public void onFailure(ApiError e) {
                int errorCode = e.code;
                String errorMessage = e.getErrorMessage();

                LoginFragment loginFragment = LoginFragment.this;

                // A failure carrying code 0 ends silently, with no error dialog.
                if (errorCode == NO_ERROR) {
                    return;
                }

                loginFragment.runOnUi(new ErrorDialogRunnable(loginFragment, errorCode, errorMessage));
            }

            @Override
            public void onSuccess() {
                // Here this is the callback object, not the fragment; EngineDestroyRunnable gets
                // it along with the weak activity reference.
                runOnUi(new EngineDestroyRunnable(this, activityRef));
            }
        };

        // AuthResultHandler gets the identity service, false, the username and the callback, and
        // is the handler passed to the client's login call.
        identityService.client.login(username, password, new AuthResultHandler(identityService, false, username, authCallback));
    }

    @Override
    public void onAccountSelected(int accountIndex) {

        Account account = Account.getInstance(getContext());

        ArrayList<String> cachedAccountsForReadOnly;
        synchronized (account) {
            cachedAccountsForReadOnly = new ArrayList<>(account.cachedAccounts);
        }

        // The index is checked against a fresh copy of the cached accounts, so an index past its
        // end changes nothing.
        if (accountIndex < cachedAccountsForReadOnly.size()) {
            String accountName = cachedAccountsForReadOnly.get(accountIndex);
            usernameField.setText(accountName);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.tt_fragment_login;
    }
}
