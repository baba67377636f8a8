/*
 * Runnable that rebuilds the job detail screen in order: progress, job, toolbar, fragments, bottom
 * bar.
 */
package callbacks;

import com.talvolia.activities.JobDetailActivity;

/**
 * After a job was fetched for the detail screen: the progress closes and the screen is built from
 * the job the service now holds.
 */
public class RefreshRunnable implements Runnable {

    public final JobDetailActivity activity;

    public RefreshRunnable(JobDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgress();
        // The job is looked up again by jobId from the secondary service, so the screen shows the
        // fetched copy.
        activity.job = activity.getSecondaryService().getJobById(activity.jobId);
        activity.setupToolbar();
        activity.showDetailFragments();
        // The bottom layout is emptied after the fragments are shown.
        activity.bottomLayout.removeAllViews();
    }
}
