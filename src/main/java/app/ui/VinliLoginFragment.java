/*
 * Shows an email and password form and, when both pass Account's checks, sends a Vinli login
 * request through the auth service's API client. setupView applies fonts and button styling and
 * wires the sign-in click, and onAttach keeps the hosting context as a VinliLoginListener when it
 * implements one. The response goes to a VinliTokenCallback that wraps the token store and a
 * TaskCallback tied to this fragment.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.Account;
import app.common.TypefaceCache;

import app.api.ApiError;

import app.service.AuthService;
import app.service.ServiceFactory;
import app.service.ThemeApplier;
import app.service.VinliTokenCallback;
import app.service.VinliTokenStore;

import com.talvolia.network.tl.body.VinliLoginRequest;

import gov.ca.dmv.testbuddy.R;

import java.util.Objects;

public class VinliLoginFragment extends BaseFragment {
    /**
     * Null when the host context does not implement VinliLoginListener.
     */
    public VinliLoginListener listener;

    public EditText emailEdit;
    public EditText passwordEdit;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login_vinli;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        ServiceFactory services = getServiceLocator();
        VinliTokenStore vinliTokenStore = null;
        if (services != null) {
            vinliTokenStore = (VinliTokenStore) services.getService(28);
        }

        ThemeApplier themeApplier = getButtonStyler();

        Typeface fontBold = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        Typeface fontRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        TextView linkText = view.findViewById(R.id.vinli_login_text);
        linkText.setTypeface(fontBold);
        emailEdit = view.findViewById(R.id.vinli_email_edit_text);
        emailEdit.setTypeface(fontRegular);
        emailEdit.clearFocus();
        passwordEdit = view.findViewById(R.id.vinli_password_edit_text);
        passwordEdit.setTypeface(fontRegular);
        passwordEdit.clearFocus();

        Button signIn = view.findViewById(R.id.vinli_sign_in_button);
        signIn.setTypeface(fontRegular);
        // The sign-in button takes its look from the ThemeApplier that getButtonStyler returns.
        themeApplier.styleButton(signIn);

        signIn.setOnClickListener(new View.OnClickListener() {
            // checks the entered credentials and, if they look valid, requests a Vinli login
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading and trailing spaces are neither checked nor
                // sent.
                String loginEmail = emailEdit.getText().toString().trim();
                String loginPassword = passwordEdit.getText().toString().trim();
                boolean validEmail = Account.isValidEmail(loginEmail);
                boolean validPassword = Account.isValidPassword(loginPassword);

                // Both checks run before the decision, so each invalid field shows its own error
                // at the same time.
                boolean easyValidInformation = true;
                if (!validEmail) {
                    easyValidInformation = false;
                    emailEdit.setError(getActivity().getResources().getString(R.string.email_not_valid));
                }
                if (!validPassword) {
                    easyValidInformation = false;
                    passwordEdit.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
                }
                if (easyValidInformation) {
                    // The progress dialog is shown before the request is sent.
                    showProgressDialog();
                    ServiceFactory services = getServiceLocator();

                    VinliTokenStore vinliTokenStore = null;
                    if (services != null) {
                        // The token store is looked up again from the service locator on each
                        // click and cast; its auth service sends the request.
                        vinliTokenStore = (VinliTokenStore) services.getService(28);
                    }
                    TaskCallback taskCallback = new TaskCallback(VinliLoginFragment.this);
                    AuthService authService = vinliTokenStore.authService;
                    VinliTokenCallback tokenCallback = new VinliTokenCallback(vinliTokenStore, taskCallback);
                    // A missing auth service fails here with a NullPointerException before the
                    // request is built.
                    Objects.requireNonNull(authService);
                    VinliLoginRequest request = new VinliLoginRequest(loginEmail, loginPassword);
                    authService.apiClient.vinliLogin(request, tokenCallback);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (VinliLoginListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    /**
     * Callbacks for the login result and for the end of the login flow.
     */
    public interface VinliLoginListener {
        void onLoggedIn(ApiError error);

        void onLoginFinished();
    }
}
