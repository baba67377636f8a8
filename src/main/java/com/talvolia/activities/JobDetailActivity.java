/*
 * Shows one job's details and lets the user leave or delete it. When services are ready, the job
 * id comes from the launching intent and the job is looked up in the secondary job service. If the
 * job is absent, it is fetched and a RefreshRunnable is posted on either outcome; otherwise the
 * header and two detail fragments are built. Leaving through finishWithResult may first offer to
 * mark the job done, and refreshContent asks before deleting the job through FleetManager. Dialog
 * and delete callbacks reach the activity only through weak references and return early once it is
 * gone.
 */
package com.talvolia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.callbacks.MapActivityBase;
import callbacks.RefreshRunnable;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.talvolia.fragments.JobListFragment;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;

import app.common.Dialogs;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;

import app.service.JobDetailCompletionListener;
import app.service.JobService2;
import app.service.ServiceFactory;

import app.ui.HeaderFragment;

public class JobDetailActivity extends MapActivityBase {

    public static final int DEFAULT_ID = 0;

    /**
     * Starts at -1 and is replaced by the "KeyOrgId" extra in onServicesReady; the current value
     * is also the fallback given to getIntExtra, so a missing extra leaves it at -1.
     */
    public int jobId = -1;

    /**
     * Null until the service returns a job for jobId; finishWithResult does nothing while it is
     * null, and setupToolbar then shows no delete icon.
     */
    public BWJob job;

    @Override
    public void onServicesReady(ServiceFactory services) {
        Intent prev = getIntent();
        jobId = prev.getIntExtra("KeyOrgId", jobId);
        // A job already held by the service skips the fetch; on a miss the screen shows progress
        // and builds nothing until a refresh is posted.
        job = getSecondaryService().getJobById(jobId);
        if (job == null) {
            showProgress();
            // fetch
            getSecondaryService().fetchJob(jobId, new JobService2.JobCallback() {
                @Override
                public void onJob(BWJob job) {
                    // The fetched job handed in here is not stored; the same RefreshRunnable is
                    // posted on success and on error alike.
                    runOnUi(new RefreshRunnable(JobDetailActivity.this));
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUi(new RefreshRunnable(JobDetailActivity.this));
                }
            });
        } else {
            setupToolbar();
            showDetailFragments();
            bottomLayout.removeAllViews();
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void finishWithResult() {
        JobService2 jobService = getSecondaryService();
        // Without the service or a loaded job there is nothing to check, so the call returns and
        // the screen stays where it is.
        if (jobService == null || job == null) return;
        //
        // check if we're not an auto update job, and we're not already done
        //
        if (job.isSystemAutoUpdate() || job.getProgress() == Job.Progress.done) {
            // Jobs the system updates itself, and jobs already done, leave straight away with no
            // prompt.
            super.onBackPressed();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            return;
        }
        //
        // we want to give the user a choice to update the progress to done before going back.
        // we only have to do this though if the specific job with our jobId has all tasks complete.
        //
        boolean jobDone = true;
        // The job list is shared with the service, so it is scanned under its own lock. jobDone
        // starts true and turns false at the first task whose isValid is false; if no job in the
        // list has jobId, it stays true.
        synchronized (jobService.jobs) {
            for (BWJob j : jobService.jobs) {
                if (j.getId() == jobId) {
                    for (BWJobTask t : j.getTasks()) {
                        if (!t.isValid()) {
                            jobDone = false;
                            break;
                        }
                    }
                    // Stops at the first job with a matching id, so a later entry with the same id
                    // is never checked.
                    break;
                }
            }
        }
        //
        // override for missing vin
        //
        if (job.isVehicleMissing()) {
            // A missing vehicle suppresses the prompt even when every task is valid.
            jobDone = false;
        }
        if (!jobDone) {
            //
            // break out of critical section by this point (synchronized)
            //
            super.onBackPressed();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else {
            // The dialog callbacks run later, so they hold the activity weakly and do nothing if
            // it has been collected.
            final WeakReference<JobDetailActivity> activityRef = new WeakReference<>(this);
            Dialogs.showYesNoDialog(JobDetailActivity.this, "",
                    getResources().getString(R.string.update_job_to_done_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JobDetailActivity activity = activityRef.get();
                            if (activity == null) return;
                            // Passes the job's current progress as the old value and done as the
                            // new one, with a null last argument, then leaves the screen.
                            activity.getSecondaryService().updateJobProgress(activity.job.getId(),
                                    activity.job.getProgress(), Job.Progress.done, null);
                            activity.onBackPressed();
                            activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JobDetailActivity activity = activityRef.get();
                            if (activity == null) return;
                            activity.onBackPressed();
                            activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                        }
                    }
            );
        }
    }

    @Override
    public void refreshContent() {
        // Asks before deleting; the no button has an empty handler, so declining just closes the
        // dialog.
        final WeakReference<JobDetailActivity> activityRef = new WeakReference<>(this);
        Dialogs.showYesNoDialog(JobDetailActivity.this, "",
                getResources().getString(R.string.delete_job_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JobDetailActivity activity = activityRef.get();
                        if (activity == null) return;
                        activity.showProgress();
                        JobService2 jobService = activity.getSecondaryService();
                        // Built only on the yes path; its onComplete posts to the UI thread, where
                        // progress is dismissed and the screen is left.
                        JobService2.ListMarker listener = new JobListener(activity) {
                            @Override
                            public void onComplete() {
                                JobDetailActivity activity = activityRef.get();
                                if (activity == null) return;
                                activity.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        JobDetailActivity activity = activityRef.get();
                                        if (activity == null) return;
                                        activity.dismissProgress();
                                        activity.onBackPressed();
                                        activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                                    }
                                });
                            }
                        };
                        // The delete goes to FleetManager by jobId, with
                        // JobDetailCompletionListener pairing the service and the listener for the
                        // result.
                        FleetManager.DeleteJob(jobId, new JobDetailCompletionListener(jobService, listener));
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
    }

    public final void showDetailFragments() {
        // Clearing first keeps repeated calls from stacking copies; JobListFragment and then
        // JobGroupInfoFragment are added in that order, each given jobId under "KeyJobId".
        scrollLayout.removeAllViews();
        Fragment m1 = new JobListFragment();
        Bundle args1 = new Bundle();
        args1.putInt("KeyJobId", jobId);
        m1.setArguments(args1);
        commitFragment(scrollLayout.getId(), m1, null);
        Fragment m2 = new JobGroupInfoFragment();
        Bundle args2 = new Bundle();
        args2.putInt("KeyJobId", jobId);
        m2.setArguments(args2);
        commitFragment(scrollLayout.getId(), m2, null);
    }

    public final void setupToolbar() {
        topLayout.removeAllViews();
        // The delete icon is requested only for a loaded job whose canDelete allows it; otherwise
        // 0 is passed in place of a drawable id.
        boolean showToolbarButton = (job != null && job.canDelete(this));
        boolean showMenu = true;
        HeaderFragment h =
                HeaderFragment.newInstanceWithRightIcon(getResources().getString(R.string.job_details),
                        showMenu, showToolbarButton ? R.drawable.ic_delete_black : 0);
        showInHeader(h);
    }

    /**
     * The delete listener: completion leaves the screen, failure posts JobDetailErrorTask. Both
     * hold the activity weakly.
     */
    public static abstract class JobListener implements JobService2.ListMarker {
        /**
         * Weak, so a pending delete result does not keep the activity from being collected.
         */
        public final WeakReference<JobDetailActivity> weakActivity;

        public JobListener(JobDetailActivity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        /**
         * Keeps a reference to the JobListener it was made for, and through it to that listener's
         * weak activity.
         */
        public static class ErrorCallback {
            public final JobListener outer;

            public ErrorCallback(JobListener outer) {
                this.outer = outer;
            }
        }
    }
}
