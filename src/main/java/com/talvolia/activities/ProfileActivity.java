/*
 * Fills the header with a back-enabled title and the middle area with the fragment that loads the
 * profile.
 */
package com.talvolia.activities;

import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.ui.ProfileRequestFragment;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

/**
 * The driver's profile, opened from Settings: a "Profile" header with a back button over the
 * profile request screen, which loads the identity and shows it (ProfileFragment) or an error.
 * Phone and address edits come back to the profile fragments as results 19870 and 19871.
 */
public class ProfileActivity extends BaseTTActivity {

    @Override
    public void onServicesReady(ServiceFactory services) {
        topLayout.removeAllViews();
        HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.Profile), true);
        showInHeader(headerFragment);

        middleLayout.removeAllViews();
        // The middle area is emptied before the fragment is committed, so a repeated call shows
        // one profile screen, not two.
        commitFragment(middleLayout.getId(), new ProfileRequestFragment(), null);
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        // Returns RESULT_OK to whichever activity started this one.
        setResult(RESULT_OK);
        finish();
    }
}
