/*
 * Shows TripTagFragment for the trip named in the launching intent and reports whether its tag
 * changed. On Back, the fragment's selected tag is mapped to a string. If that string differs from
 * the tag the screen started with, the activity returns RESULT_OK with the trip UUID; if it is the
 * same, it returns RESULT_CANCELED.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.ServiceFactory;

import app.ui.HeaderFragment;
import app.ui.TripTagFragment;

public class TagActivity extends BaseTTActivity {
	public TripTagFragment tagFragment;

	public String tripUuid;
    public String originalTag;
    
	@Override
	public void onServicesReady(ServiceFactory factory) {
		topLayout.removeAllViews();

		HeaderFragment headerFragment = HeaderFragment.newInstanceWithBack(getResources().getString(R.string.tag), true);
		showInHeader(headerFragment);

		middleLayout.removeAllViews();

		Bundle args = getIntent().getExtras();
        // Without extras no fragment is added. tagFragment then stays null, and Back sets no
        // result.
        if (null != args) {
            tripUuid = args.getString("KeyTripUuid");
            originalTag = args.getString("KeyTripTag");
            TripTagFragment fragment = new TripTagFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("KeyTripUuid", tripUuid);
            fragmentArgs.putString("KeyTripTag", originalTag);
            fragment.setArguments(fragmentArgs);
            tagFragment = fragment;
            addToMiddle(fragment);
        }
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public void finishWithResult() {
		onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored entirely while the activity is paused.
		if (!paused) {
            if (null != tagFragment) {
				Intent intent = new Intent();
				String tag = "";
				switch (tagFragment.selectedTag) {
					case TAG_PUBLIC_TRANSPORTATION:
						tag = "PUBLIC_TRANSPORT";
						break;
					case TAG_WATER:
						tag = "WATER";
						break;
					case TAG_PASSENGER:
						tag = "PASSENGER";
						break;
					case TAG_OTHER:
						tag = "OTHER";
						break;
					default:
						// Any selection not listed above maps to DRIVER.
						tag = "DRIVER";
						break;
				}

				// For example, a trip that started as WATER and is still on TAG_WATER gives
				// RESULT_CANCELED. A null originalTag never equals the mapped string, so it always
				// yields RESULT_OK.
				if (tag.equals(originalTag)) setResult(Activity.RESULT_CANCELED, intent);
				else {
					intent.putExtra("tripUuid", tripUuid);
					setResult(Activity.RESULT_OK, intent);
				}
			}
			super.onBackPressed();
			overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
		}
	}
}
