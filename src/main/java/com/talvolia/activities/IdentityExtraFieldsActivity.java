/*
 * Hosts IdentityExtraFieldsFragment full-screen. The "KeyDisplayFromLaunch" intent extra decides
 * whether a back header is shown and what back does, and it is passed on to the fragment as an
 * argument. When opened from launch, back returns to LauncherActivity instead of the previous
 * screen.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.ui.IdentityExtraFieldsFragment;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

public class IdentityExtraFieldsActivity extends BaseTTActivity {

    /**
     * Stays false when the intent has no extras or lacks the key.
     */
    public boolean displayFromLaunch = false;

    @Override
    public void onServicesReady(ServiceFactory services) {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.displayFromLaunch = b.getBoolean("KeyDisplayFromLaunch", false);
        }

        topLayout.removeAllViews();
        // When opened from launch, no back header is shown.
        if (!this.displayFromLaunch) {
            HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.extra_info), true);
            showInHeader(headerFragment);
        }

        middleLayout.removeAllViews();
        Fragment identityExtraFieldsFragment = new IdentityExtraFieldsFragment();
        Bundle arguments = new Bundle();
        // The fragment gets the same flag so it can act the same way as the activity.
        arguments.putBoolean("KeyDisplayFromLaunch", this.displayFromLaunch);
        identityExtraFieldsFragment.setArguments(arguments);

        commitFragment(middleLayout.getId(), identityExtraFieldsFragment, null);
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back presses while paused are ignored.
        if (!paused) {
            if (!displayFromLaunch) {
                super.onBackPressed();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            } else {
                // CLEAR_TOP with SINGLE_TOP reuses a LauncherActivity already in the task and
                // removes the activities above it, and then this one finishes.
                Intent launch = new Intent(this, LauncherActivity.class);
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(launch);
                overridePendingTransition(R.anim.stay, R.anim.stay);
                finish();
            }
        }
    }

    @Override
    public void refreshContent() {
    }
}
