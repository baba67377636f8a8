/*
 * Unwraps the schedule from the intent, titles the header with its organization's name, and shows
 * the work hours editor. When FleetService holds a pending schedule for the same organization, an
 * apply fragment is added under it with both schedules. Both fragments report back through the
 * listener methods, which keep the schedule field and the editor in step.
 */
package com.talvolia.activities;

import android.os.Bundle;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;

import app.common.ScheduleListener;
import app.common.WorkHoursListener;
import app.model.ParcelableBox;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.ui.ApplyScheduleFragment;
import app.ui.HeaderFragment;
import app.ui.SetWorkHoursFragment;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

/******************************************************************************
* Edits the work hours of one organization's schedule, passed in the intent as
* "BWScheduleParcelable". When the organization suggests other hours, they can be applied.
 */

public class ScheduleActivity extends BaseTTActivity implements WorkHoursListener, ScheduleListener {

    public BWSchedule schedule;
    public SetWorkHoursFragment workHoursFragment;

    @Override
    public void onServicesReady(ServiceFactory services) {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or box gives a null schedule rather than an exception.
        ParcelableBox box = (bundle != null) ? (ParcelableBox) bundle.getParcelable("BWScheduleParcelable") : null;
        schedule = (box != null) ? (BWSchedule) box.value : null;

        topLayout.removeAllViews();
        BWOrganization organization = (schedule != null) ? schedule.getBwOrganisation() : null;
        // Falls back to the generic Schedules title when there is no schedule or it has no
        // organization.
        String title = (organization != null)
                ? organization.getName()
                : getResources().getString(R.string.Schedules);
        showInHeader(HeaderFragment.newInstanceWithBack(title, true));

        scrollLayout.removeAllViews();
        bottomLayout.removeAllViews();
        // With no schedule the screen keeps only the header; the scroll and bottom areas have
        // already been emptied.
        if (schedule == null) {
            return;
        }

        workHoursFragment = SetWorkHoursFragment.newInstance(schedule);
        commitFragment(scrollLayout.getId(), workHoursFragment, null);

        // The suggestion for this organization comes from the pending schedules.
        BWSchedule suggested = null;
        FleetService fleetService = getAuthService();
        // The loop holds the pending list's own lock, so code that locks the same list cannot
        // change it mid-iteration.
        synchronized (fleetService.pendingSchedules) {
            for (BWSchedule pending : fleetService.pendingSchedules) {
                // The first pending schedule with a matching organization id wins; any later ones
                // for that organization are ignored.
                if (pending.getOrgId() == schedule.getOrgId()) {
                    suggested = pending;
                    break;
                }
            }
        }
        if (suggested != null) {
            ApplyScheduleFragment applyFragment = new ApplyScheduleFragment();
            Bundle args = new Bundle();
            // Both schedules are wrapped in ParcelableBox so the fragment can read them back from
            // its arguments.
            args.putParcelable("KeyScheduleUsed", new ParcelableBox(schedule));
            args.putParcelable("KeyScheduleSuggested", new ParcelableBox(suggested));
            applyFragment.setArguments(args);
            // Committed into the same container after the work hours fragment, so both views share
            // the scroll area.
            commitFragment(scrollLayout.getId(), applyFragment, null);
        }
    }

    /** The work hours were edited and saved by SetWorkHoursFragment. */
    @Override
    public void onScheduleChanged(BWSchedule schedule) {
        // Only the field is updated; the editor fragment already shows what it saved.
        this.schedule = schedule;
    }

    /** The suggested hours were copied into the schedule in use: show them. */
    @Override
    public void onScheduleChanged(BWSchedule oldSchedule, BWSchedule newSchedule) {
        // The editor is rebound only when it exists, which it does only when a schedule was passed
        // in.
        if (workHoursFragment != null && oldSchedule != null) {
            workHoursFragment.bindSchedule(oldSchedule);
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void finishWithResult() {
        onBackPressed();
        // The slide animation replaces the default exit transition of the back navigation.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
