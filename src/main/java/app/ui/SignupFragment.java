/*
 * Builds the account sign-up screen: it applies fonts and theme, validates five input fields when
 * the create button is pressed, and registers the user through the identity service if the device
 * is online. Every check runs before the early return, so all field errors appear at once. The
 * register outcome posts SuccessTask or DispatchTask with code 2 through runOnUi. The consent text
 * gets clickable terms and privacy spans that open the themed URLs, and a config-controlled
 * sign-in link forwards to the host's WelcomeListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiError;
import app.background.DispatchTask;
import app.background.SuccessTask;
import app.common.Account;
import app.common.ConfigReader;
import app.common.Dialogs;
import app.common.TypefaceCache;
import app.service.AccountManager;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.ui.callbacks.BaseTTActivity;
import androidx.core.content.ContextCompat;
import app.util.NetworkUtils;
import app.util.StringChecks;
import web.WebLinks;

import gov.ca.dmv.testbuddy.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupFragment extends BaseFragment {
    /**
     * Set in onAttach only when the host context implements WelcomeListener, otherwise null; the
     * sign-in click checks for null before using it.
     */
    public WelcomeFragment.WelcomeListener listener;

    @Override
    public int getLayoutResId() {
        return R.layout.tt_fragment_signup;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        ThemeApplier buttonStyler = getButtonStyler();
        // Changes the background of the whole activity window, not just this fragment's view.
        requireActivity().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.silver));
        Typeface regularBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        final Typeface latoRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        ImageView logo = (ImageView) view.findViewById(R.id.logo_signup);
        logo.setImageDrawable(buttonStyler.logo);

        TextView bCa = (TextView) view.findViewById(R.id.create_account_text);
        bCa.setTypeface(regularBold);
        bCa.setTextColor(ContextCompat.getColor(requireContext(), R.color.black));
        final EditText frEditText = (EditText) view.findViewById(R.id.edit_text_signup_firstname);
        frEditText.setTypeface(latoRegular);
        frEditText.clearFocus();
        final EditText lastNameEditTxt = (EditText) view.findViewById(R.id.edit_text_signup_lastname);
        lastNameEditTxt.setTypeface(latoRegular);
        lastNameEditTxt.clearFocus();
        final EditText emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        emailEditText.setTypeface(latoRegular);
        emailEditText.clearFocus();
        final EditText passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        passwordEditText.setTypeface(latoRegular);
        passwordEditText.clearFocus();
        final EditText confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_edit_text);
        confirmPasswordEditText.setTypeface(latoRegular);
        confirmPasswordEditText.clearFocus();
        Button btnCreateAccount = (Button) view.findViewById(R.id.signup_button);
        btnCreateAccount.setTypeface(latoRegular);
        buttonStyler.styleLandingButton(btnCreateAccount);
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // Names and email are trimmed, but passwords are read exactly as typed, so leading
                // or trailing spaces count toward password length and matching.
                String firstName = frEditText.getText().toString().trim();
                String lastName = lastNameEditTxt.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();

                // Names are checked after trimming with a minimum of 2, matching the "shorter than
                // 2" error shown below.
                boolean isFirstNameValid = StringChecks.hasMinLength(firstName, 2);
                boolean isLastNameValid = StringChecks.hasMinLength(lastName, 2);
                boolean isEmailValid = Account.isValidEmail(email);
                boolean isPasswordValid = Account.isValidPassword(password);
                // The confirm field gets its own length check, so it can show the length error
                // even when the first password is valid.
                boolean isConfirmPasswordValid = Account.isValidPassword(confirmPassword);
                boolean doesPasswordsMatch = confirmPassword.equals(password);
                boolean isValid = true;

                if (!isFirstNameValid) {
                    isValid = false;
                    frEditText.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_2));
                }

                if (!isLastNameValid) {
                    isValid = false;
                    lastNameEditTxt.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_2));
                }

                if (!isEmailValid) {
                    isValid = false;
                    emailEditText.setError(getActivity().getResources().getString(R.string.email_not_valid));
                }

                if (!isPasswordValid) {
                    isValid = false;
                    passwordEditText.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
                }

                if (!isConfirmPasswordValid) {
                    isValid = false;
                    confirmPasswordEditText.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
                }

                // Runs last, so if the confirm password is both too short and different, the
                // mismatch message replaces the length message on that field.
                if (!doesPasswordsMatch) {
                    isValid = false;
                    confirmPasswordEditText.setError(SignupFragment.this.getResources().getString(R.string.password_entries_does_not_match));
                }

                // Any failed check stops here with no network call, and each bad field keeps its
                // error text.
                if (!isValid) {
                    return;
                }

                // When offline, a network error dialog is shown instead and no progress dialog
                // appears.
                if (NetworkUtils.isOnline(SignupFragment.this.getActivity(), false)) {
                    FragmentActivity activity = SignupFragment.this.getActivity();
                    if (activity instanceof BaseTTActivity) {
                        ((BaseTTActivity) activity).hideKeyboard();
                    }
                    // The progress dialog is shown before the asynchronous register call, and the
                    // tasks posted from the listener deal with the outcome.
                    showProgressDialog();

                    AccountManager.RegisterListener listener = new AccountManager.RegisterListener() {
                        @Override
                        public void onSuccess() {
                            runOnUi(new SuccessTask(SignupFragment.this, 2));
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            runOnUi(new DispatchTask(SignupFragment.this, error, 2));
                        }
                    };
                    // The null and false arguments are passed to register as given; both listener
                    // results are routed through runOnUi rather than touching views directly.
                    getIdentityService().register(firstName, lastName, email, null, password, false, listener);
                } else {
                    Dialogs.showNetworkError(SignupFragment.this.getActivity());
                }
            }
        });

        String temStr;
        TextView privacyPolicy = (TextView) view.findViewById(R.id.agree_to_privacy_text);
        privacyPolicy.setTypeface(latoRegular);
        privacyPolicy.setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_gray));
        // temStr keeps the plain message, so both patterns search the same text that ssb holds and
        // the match offsets line up with the builder.
        SpannableStringBuilder ssb = new SpannableStringBuilder(temStr = SignupFragment.this.getResources().getString(R.string.sign_up_msg));
        // The terms phrase is compiled as a case-insensitive regular expression, so any regex
        // metacharacters in the string affect what it matches.
        Pattern patternTos = Pattern.compile(SignupFragment.this.getResources().getString(R.string.terms_of_use), Pattern.CASE_INSENSITIVE);
        Matcher matcherTos = patternTos.matcher(temStr);
        ClickableSpan click = new ClickableSpan() {
            @Override public void onClick(View widget) {
                WebLinks.open(SignupFragment.this.getActivity(), SignupFragment.this.getResources().getString(R.string.terms_of_use_menu), buttonStyler.termsOfServiceUrl);
            }

            // Only turns on underlining; super is not called, so ClickableSpan's default link
            // colour is not applied.
            @Override public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        // Every case-insensitive occurrence of the phrase gets the same span object; if the phrase
        // is absent, no terms link is added.
        while (matcherTos.find()) {
            ssb.setSpan(click, matcherTos.start(), matcherTos.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Same approach for the privacy phrase, searched in the same unchanged text, so both spans
        // can exist side by side.
        Pattern PrivacyPolicyText = Pattern.compile(SignupFragment.this.getResources().getString(R.string.privacy_policy), Pattern.CASE_INSENSITIVE);
        Matcher PrivacyMatch = PrivacyPolicyText.matcher(temStr);
        ClickableSpan Priclick = new ClickableSpan() {
            @Override public void onClick(View widget) {
                WebLinks.open(SignupFragment.this.getActivity(),
                        SignupFragment.this.getResources().getString(R.string.privacy_policy_menu),
                        buttonStyler.privacyPolicyUrl);
            }

            @Override public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        while (PrivacyMatch.find()) {
            ssb.setSpan(Priclick, PrivacyMatch.start(), PrivacyMatch.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyPolicy.setText(ssb);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick
        // handlers.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());


        TextView signInButton = (TextView) view.findViewById(R.id.already_have_an_account);
        signInButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_2));
        // The login.signin.enable config key defaults to true when absent; false hides the link
        // with GONE, so it takes no space in the layout.
        boolean showLogin = ConfigReader.getBoolean(getContext(), "login.signin.enable", true);
        if (showLogin) {
            signInButton.setTypeface(latoRegular);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        // Asks the host to switch to the login flow.
                        listener.onOptionSelected(WelcomeFragment.WelcomeListener.WelcomeAction._login_);
                    }
                }
            });
            signInButton.setVisibility(View.VISIBLE);
        }
        else {
            signInButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement WelcomeListener leaves listener null instead of failing
        // the attach.
        try {
            listener = (WelcomeFragment.WelcomeListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
