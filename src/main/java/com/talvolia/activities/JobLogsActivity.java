/*
 * Builds the community log screen once services are ready: a JobLogsFragment in the middle area, a
 * header titled from R.string.Community, and a divider above tab buttons at the bottom. Content
 * refresh and finishing do nothing, and an activity result is passed on only after a service
 * check.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.content.res.Resources;

import app.ui.callbacks.BaseTTActivity;

import app.common.AppMode;

import app.service.ActivityTracker;

import gov.ca.dmv.testbuddy.R;

import java.util.Objects;

import app.service.ServiceFactory;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.JobLogsFragment;
import app.ui.TabButtonsFragment;

public class JobLogsActivity extends BaseTTActivity {

    @Override
    public void onServicesReady(ServiceFactory services) {
        screenState = AppMode.JOBLOGS;
        //
        // use the middle layout
        //
        middleLayout.removeAllViews();
        JobLogsFragment m = new JobLogsFragment();
        commitFragment(middleLayout.getId(), m, null);
        Resources resources = getResources();
        HeaderFragment h = HeaderFragment.newInstance(resources.getString(R.string.Community));
        showInHeader(h);
        //
        // use our bottom layout
        //
        bottomLayout.removeAllViews();
        DividerFragment divider = new DividerFragment();
        commitFragment(bottomLayout.getId(), divider, null);
        TabButtonsFragment f = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), f, null);
    }

    @Override
    public void finishWithResult() {
        // no op
    }

    @Override
    public void refreshContent() {
        // no op
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws NullPointerException before the result is passed on if the registry returns null
        // for id 30; the value is cast to ActivityTracker and otherwise unused.
        Objects.requireNonNull((ActivityTracker) getServiceRegistry().getService(30));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }
}
