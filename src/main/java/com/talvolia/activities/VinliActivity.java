/*
 * Vinli diagnostics screen. When the services are ready it loads token store 28 and shows the
 * header. A stored token closes the screen at once; otherwise it shows progress and asks the API
 * client for a token. The fetch result passes through a VinliTokenStrictCallback that wraps a
 * VinliConnectionCallback for this activity. onLoginFinished closes the screen through
 * finishWithResult.
 */
package com.talvolia.activities;

import app.api.ApiError;

import app.service.AuthService;
import app.service.ServiceFactory;
import app.service.VinliTokenStore;
import app.service.VinliTokenStrictCallback;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.VinliConnectionCallback;

import app.ui.HeaderFragment;
import app.ui.VinliLoginFragment;

import gov.ca.dmv.testbuddy.R;

/******************************************************************************
 * Vinli diagnostics screen. Closes at once when a Vinli token is stored,
 * otherwise shows progress and requests one.
 ******************************************************************************/
public class VinliActivity extends BaseTTActivity implements VinliLoginFragment.VinliLoginListener {
    public VinliTokenStore tokenStore;

    @Override
    public void onServicesReady(ServiceFactory services) {
        // Kept in a field so the token check and the fetch use the same store.
        tokenStore = (VinliTokenStore) services.getService(28);

        topLayout.removeAllViews();
        HeaderFragment header = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.vinli_diagnostics), true);
        showInHeader(header);

        // The header is already shown when a stored token ends the screen right away.
        if (tokenStore.token != null) {
            finishWithResult();
        } else {
            showProgress();

            VinliTokenStore store = tokenStore;
            VinliConnectionCallback callback = new VinliConnectionCallback(this);
            AuthService authService = store.authService;
            // The strict callback gets the store and the connection callback; the result reaches
            // this activity through the connection callback.
            VinliTokenStrictCallback tokenCallback = new VinliTokenStrictCallback(store, callback);
            authService.apiClient.fetchVinliToken(tokenCallback);
        }

        // Runs in both branches, so the bottom area is empty even while the token is being
        // fetched.
        bottomLayout.removeAllViews();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        // Closes through the back navigation and plays the slide-out transition.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onLoggedIn(ApiError error) {

    }

    @Override
    public void onLoginFinished() {
         // A finished login closes the screen the same way as having a stored token.
         finishWithResult();
    }

}
