/*
 * Shows a header with a back button. When the launching intent carries a trip id, it also shows a
 * TripsFragment given that id, plus an event id when a positive one is present.
 */
package com.talvolia.activities;

import android.os.Bundle;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.ServiceFactory;

import app.ui.HeaderFragment;
import app.ui.TripsFragment;

public class TripDetailsActivity extends BaseTTActivity {

	@Override
	public void onServicesReady(ServiceFactory factory) {
		topLayout.removeAllViews();

		HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.trip_details), true);
		showInHeader(headerFragment);

		Bundle args = getIntent().getExtras();
		// With no extras, or no KEY_TRIP_ID, the screen keeps only its header.
		if (null == args) return;

		String tripId = args.getString("KEY_TRIP_ID");
		long eventId = args.getLong("KEY_EVENT_ID", -1);

		if (null == tripId) return;

		TripsFragment detailsFragment = new TripsFragment();
		Bundle args2 = new Bundle();
		args2.putString("KEY_TRIP_ID", tripId);
		// KEY_EVENT_ID defaults to -1 when absent, and only positive ids are forwarded, so 0 or -1
		// leaves the fragment without one.
		if (eventId > 0) {
			args2.putLong("KEY_EVENT_ID", eventId);
		}
		detailsFragment.setArguments(args2);

		commitFragment(middleLayout.getId(), detailsFragment, null);
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public void finishWithResult() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back plays the left-in, right-out slide, the reverse of the transition used to open
		// detail screens.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
