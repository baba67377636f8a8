/*
 * Hosts the login form full screen and passes it the error code and message from the starting
 * intent as fragment arguments. A WelcomeListener choice leaves for SignUpOrLoginActivity and
 * closes this screen.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.service.ServiceFactory;
import app.ui.LoginFragment;
import app.ui.WelcomeFragment.WelcomeListener;
import app.ui.WelcomeFragment.WelcomeListener.WelcomeAction;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

/**
 * Shown when the stored login stops working: hosts the login form with the error it got
 * ("KeyErrorCode", "KeyErrorMessage"), which shows the error and fills in the last username. A
 * successful login returns to LauncherActivity; sign-up opens the welcome screens.
 */
public class ReLoginActivity extends BaseTTActivity implements WelcomeListener {

    @Override
    public void onServicesReady(ServiceFactory services) {
        fullscreenLayout.removeAllViews();

        Bundle extras = getIntent().getExtras();
        Fragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        // Without extras, or without the key, the code falls back to LoginFragment.NO_ERROR and
        // the message to null, so the form opens with no error.
        args.putInt("KeyErrorCode", extras == null ? LoginFragment.NO_ERROR : extras.getInt("KeyErrorCode", LoginFragment.NO_ERROR));
        args.putString("KeyErrorMessage", extras == null ? null : extras.getString("KeyErrorMessage"));
        loginFragment.setArguments(args);
        commitFragment(fullscreenLayout.getId(), loginFragment, null);
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        // Closes without setting a result, so the caller receives the default canceled result.
        finish();
    }

    @Override
    public void onOptionSelected(WelcomeAction option) {
        // The option is not looked at: every welcome action opens the same sign-up or login
        // screen.
        Intent intent = new Intent(this, SignUpOrLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.stay, R.anim.stay);
        // Finishing keeps this screen out of the back stack behind the sign-up flow.
        finish();
    }
}
