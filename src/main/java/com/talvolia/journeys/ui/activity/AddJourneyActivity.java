/*
 * Hosts the new-journey screen. Once services are ready, it shows a header with a back button and
 * places an AddJourneyFragment in the middle area, passing on the job id it was started with.
 * Finishing goes through the back path, so the keyboard is hidden first.
 */
package com.talvolia.journeys.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.addjourney.AddJourneyFragment;

import app.service.ServiceFactory;

import app.ui.HeaderFragment;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

public class AddJourneyActivity extends BaseTTActivity {


    @Override
    public void refreshContent() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finishWithResult() {
        // Goes through onBackPressed so closing always hides the keyboard first.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onServicesReady(ServiceFactory services) {
        topLayout.removeAllViews();
        HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getString(R.string.New_Journey), true);
        showInHeader(headerFragment);
        Intent intent = getIntent();
        // Defaults to -1 when the starting intent has no JobId. The value is forwarded to the
        // fragment under the same key.
        int jobKey = intent.getIntExtra("JobId", -1);

        middleLayout.removeAllViews();
        Fragment addJourneyFragment = new AddJourneyFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("JobId", jobKey);
        addJourneyFragment.setArguments(fragmentArgs);
        commitFragment(middleLayout.getId(), addJourneyFragment, null);

    }
}
