/*
 * Receives a client's personal info from FleetService and writes the localized client label, a
 * colon and the client's name into a job row's customer text on the UI thread. The job captured at
 * construction is compared with the job the row holds when the update runs, so a row now showing
 * another job keeps its text.
 */
package com.talvolia.fragments;

import android.app.Activity;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.FleetService;

public class ClientNameLoader implements FleetService.PersonalInfoListener {
    public final JobListAdapter listFragment;
    public final BWJob job;
    public final JobListAdapter.JobRowHolder item;

    public ClientNameLoader(JobListAdapter listFragment, BWJob job, JobListAdapter.JobRowHolder item) {
        this.listFragment = listFragment;
        this.job = job;
        this.item = item;
    }

    @Override
    public void onPersonalInfoLoaded(BWPersonalInfo personalInfo) {
        BaseTTActivity activity = listFragment.activityRef.get();
        if (activity == null) {
            return;
        }
        // The view is changed only inside runOnUi, and the activity is fetched again there because
        // it can be gone by the time the runnable runs.
        activity.runOnUi(new Runnable() {
            @Override
            public void run()
            {
                Activity activity = listFragment.activityRef.get();
                if (activity == null) {
                    return;
                }
                // Example: the loader is built for job 42 and the row is rebound to job 57 before
                // the info arrives; the ids differ and the text is left alone.
                if (job.getId() == item.job.getId()) {
                    item.customerText.setText(activity.getResources().getString(R.string.job_info_client) +
                            ": " + personalInfo.getNameString(activity));
                }
            }
        });
    }
    
    @Override
    public void onPersonalInfoError(String message) {
    }

}
