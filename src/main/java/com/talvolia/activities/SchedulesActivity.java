/*
 * Shows the schedules currently held in memory, then asks FleetService to refresh them if they are
 * stale, with SchedulesLoadCallback as the callback. Each reload empties the scroll area, detaches
 * the previous list fragment, and commits a new one built from getSchedules(). refreshContent goes
 * through the same reload.
 */
package com.talvolia.activities;

import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.ui.ScheduleSwipeFragment;
import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.SchedulesLoadCallback;

import gov.ca.dmv.testbuddy.R;

/******************************************************************************
* Lists the schedule of each organization (from Settings > Schedules). Tapping the work hours
* opens ScheduleActivity. The list is shown from memory, then again once the schedules are
* refreshed.
 */

public class SchedulesActivity extends BaseTTActivity {

    public ScheduleSwipeFragment scheduleFragment;

    @Override
    public void onServicesReady(ServiceFactory services) {
        topLayout.removeAllViews();
        showInHeader(HeaderFragment.newInstanceWithBack(getResources().getString(R.string.Schedules), true));
        bottomLayout.removeAllViews();

        reloadSchedules();
        // Runs after the first reload so the list is visible at once, before any network work.
        getAuthService().refreshIfStale(new SchedulesLoadCallback(this), false);
    }

    public void reloadSchedules() {
        // Clearing the container removes the old view, but the fragment itself stays registered
        // until the transaction below.
        scrollLayout.removeAllViews();
        // The list shown before leaves the FragmentManager too, or its view comes back beside the new one.
        if (scheduleFragment != null && !paused) {
            // The removal is committed only while the activity is not paused.
            getSupportFragmentManager().beginTransaction().remove(scheduleFragment).commit();
        }
        ArrayList<BWSchedule> schedules = getAuthService().getSchedules();
        scheduleFragment = ScheduleSwipeFragment.newInstance(schedules, 0);
        commitFragment(scrollLayout.getId(), scheduleFragment, null);
    }

    @Override
    public void refreshContent() {
        // Every refresh rebuilds the list from the service's current schedules instead of updating
        // the fragment in place.
        reloadSchedules();
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
