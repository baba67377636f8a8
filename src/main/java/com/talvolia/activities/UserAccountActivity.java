/*
 * Shows the user account screen: a header with a back button and a UserAccountFragment in the
 * scroll area. onResume calls onServicesReady again, so the header and the fragment are rebuilt on
 * every resume.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.service.AccountManager;
import app.service.ServiceFactory;

import app.ui.callbacks.BaseTTActivity;

import app.ui.HeaderFragment;
import app.ui.UserAccountFragment;

import gov.ca.dmv.testbuddy.R;

/******************************************************************************
 * Let users modify their account via the UserAccountFragment
 ******************************************************************************/
public class UserAccountActivity extends BaseTTActivity {
    @Override
    public void onServicesReady(ServiceFactory services) {

        AccountManager accountService = (AccountManager) services.getService(23);

        // Clearing first keeps repeated onResume passes from stacking a second header or account
        // fragment.
        topLayout.removeAllViews();

        HeaderFragment header = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.account), true);

        showInHeader(header);

        scrollLayout.removeAllViews();

        Fragment userAccountFragment = new UserAccountFragment();

        // The fragment gets an empty argument bundle, so it reads no arguments from it.
        userAccountFragment.setArguments(new Bundle());

        commitFragment(scrollLayout.getId(), userAccountFragment, null);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void finishWithResult() {
        // Leaves through the normal back navigation and plays the slide-out transition.
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        onServicesReady(getServiceRegistry());
    }
}
