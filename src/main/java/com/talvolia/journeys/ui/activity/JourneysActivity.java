/*
 * Shows the journey list on a map-capable base activity. When services are ready, it puts a header
 * with an add icon on top and a JourneysFragment in the middle area. Its refreshContent opens
 * AddJourneyActivity rather than reloading anything. Going back hides the keyboard and plays a
 * slide-out animation.
 */
package com.talvolia.journeys.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.addjourney.JourneysFragment;

import app.service.ServiceFactory;

import app.ui.HeaderFragment;

import app.ui.callbacks.MapActivityBase;

import gov.ca.dmv.testbuddy.R;

public class JourneysActivity extends MapActivityBase {

    @Override
    public void refreshContent() {
	// No JobId extra is attached, so AddJourneyActivity passes -1 to its fragment.
	Intent i = new Intent(JourneysActivity.this, AddJourneyActivity.class);
	startActivity(i);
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
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        // Set after super.onBackPressed so this slide replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }


    @Override
    public void onServicesReady(ServiceFactory services) {
        topLayout.removeAllViews();
        HeaderFragment headerFragment = HeaderFragment.newInstanceWithRightIcon(getString(R.string.Journeys), true, R.drawable.ic_add_attachment);
        showInHeader(headerFragment);
        middleLayout.removeAllViews();
        Fragment journeysFragment = new JourneysFragment();
        // The bundle is empty, so the fragment receives no values, but getArguments() is not null.
        Bundle fragmentArguments = new Bundle();
        journeysFragment.setArguments(fragmentArguments);
        commitFragment(middleLayout.getId(), journeysFragment, null);
    }
}
