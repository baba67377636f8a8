/*
 * Builds the trips tab: a header titled after the selected schedule's organisation, a schedule
 * swiper, a bottom tab bar and a TripsFragment list, followed by the session and device warnings.
 * StatusListener2 callbacks update the swiper and header through runOnUi. Each resume refreshes
 * stale schedules. refreshContent opens JourneysActivity instead of reloading this screen.
 */
package com.talvolia.activities;

import android.content.Intent;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.journeys.ui.activity.JourneysActivity;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.TripsLoadCallback;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

import app.service.ServiceFactory;

import app.ui.HeaderFragment;
import app.ui.ScheduleSwipeFragment;
import app.ui.DividerFragment;
import app.ui.TabButtonsFragment;
import app.ui.TripsFragment;

import app.common.AppMode;
import app.common.StatusListener2;

public class TripsActivity extends BaseTTActivity implements StatusListener2 {
	public HeaderFragment headerFragment;
	public ScheduleSwipeFragment scheduleFragment;

	@Override
	public void onServicesReady(ServiceFactory factory) {
		screenState = AppMode.TRIPS;

		ArrayList<BWSchedule> schedules = getAuthService().getSchedules();
		BWSchedule selectedSchedule = null;
		// A schedule is selected only when one exists and the user service says schedules should
		// be shown. The static swiper index is reset to 0 when out of range; for example, index 3
		// with 2 schedules picks the first.
		if (!schedules.isEmpty() && getUserService().shouldShowSchedules()) {
			int selected = ScheduleSwipeFragment.currentIndex;
			if (selected < 0 || selected >= schedules.size()) selected = 0;
			selectedSchedule = schedules.get(selected);
		}

		topLayout.removeAllViews();
		BWClientConfig cLog = getUserService().getClientConfig();
		// The right header icon appears only when the client config exists and enables journeys;
		// otherwise 0 is passed in place of an icon resource.
		boolean showJourneys = cLog != null && cLog.showJourneys();

		headerFragment = HeaderFragment.newInstanceWithRightIcon(selectedSchedule == null ?
				getResources().getString(R.string.trips) : selectedSchedule.getBwOrganisation().getName(),
				false, showJourneys ? R.drawable.ic_job_log_schedule : 0);
		showInHeader(headerFragment);

		scheduleFragment = ScheduleSwipeFragment.newInstance(schedules, 1);
		showInHeader(scheduleFragment);

		bottomLayout.removeAllViews();

		DividerFragment dividerFragment = new DividerFragment();
		commitFragment(bottomLayout.getId(), dividerFragment, null);

		TabButtonsFragment messagesFragment = new TabButtonsFragment();
		commitFragment(bottomLayout.getId(), messagesFragment, null);

		// The middle area is cleared before the list is committed, so a repeated onServicesReady
		// leaves only one TripsFragment.
		middleLayout.removeAllViews();

		TripsFragment listFragment = new TripsFragment();
		commitFragment(middleLayout.getId(), listFragment, null);

		reloginIfStale();

		warnPowerSaving();
		warnGpsDisabled();
		showPushWarning();
	}

	@Override
	public void refreshContent() {
		// Opens JourneysActivity with a right-in, left-out slide rather than reloading this
		// screen.
		startActivity(new Intent(this, JourneysActivity.class));
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	@Override
	public void finishWithResult() {
	}

	@Override
	public void onProgress(final int progress) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Only progress value 1 refreshes the swiper, and only once onServicesReady has
				// created it.
				if (progress == 1 && scheduleFragment != null) {
					scheduleFragment.refresh();
				}
			}
		});
	}

	@Override
	public void onResult(int errorCode, final String result, int value) {
		runOnUi(new Runnable() {
			public void run() {
				if (headerFragment != null) {
					// An empty result falls back to the trips title.
					headerFragment.setHeaderText(result.isEmpty() ?
							getResources().getString(R.string.trips) : result);
				}
			}
		});
	}

	@Override
	public void onStateChanged(final int state) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// Only state 1 asks the swiper to update.
				if (state == 1 && scheduleFragment != null) {
					scheduleFragment.update();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		// Every return to this screen checks for stale schedules, and TripsLoadCallback receives
		// the outcome.
		getAuthService().refreshIfStale(new TripsLoadCallback(TripsActivity.this), false);
	}
}
