/*
 * Handles the date and time picked for a job's estimated start. Unless the picker was cancelled,
 * it puts the job's detail item into its loading state. It then sends the new estimate through
 * FleetManager.UpdateJobStartTimeEstimate, wrapped in a JobStartTimeEstimateListener together with
 * the service, job id, timestamp and a progress callback. Both callback outcomes go back through
 * the fragment's runOnUi and return the detail item to its ready state; an error also shows a
 * toast.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import app.common.DialogUtils;
import app.service.JobService2;
import app.service.JobStartTimeEstimateListener;

public class JobStartTimeListener implements DialogUtils.DateTimeCallback {
    public final JobGroupInfoFragment fragment;

    public JobStartTimeListener(JobGroupInfoFragment jobGroupInfoFragment) {
        this.fragment = jobGroupInfoFragment;
    }

    @Override
    public void onDateTimeSelected(boolean cancelled, long timestamp) {
        if (cancelled) {
            return;
        }

        // The child fragment tagged by detailsTag(9) may be absent, so every use of it here and in
        // both callbacks, which capture this same reference, is null-checked.
        InfoItemTextFragment infoFragment =
                (InfoItemTextFragment) this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsTag(9));
        if (infoFragment != null) {
            infoFragment.showLoadingState();
        }

        JobService2 jobService = this.fragment.getSettingsManager();

        int jobId = this.fragment.job.getId();

        JobService2.ProgressCallback progressCallback = new JobService2.ProgressCallback() {
            @Override
            public void onError(String s, int i) {
                JobStartTimeListener.this.fragment.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (infoFragment != null) {
                            infoFragment.showReadyState();
                        }

                        // The error toast is long, centered and pushed 100 px down, and shows the
                        // generic error string.
                        Toast toast = Toast.makeText(JobStartTimeListener.this.fragment.getActivity(), JobStartTimeListener.this.fragment.getText(R.string.error), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 100);
                        toast.show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                JobStartTimeListener.this.fragment.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (infoFragment != null) {
                            infoFragment.showReadyState();
                        }
                    }
                });
            }
        };

        FleetManager.UpdateJobStartTimeEstimate(jobId, timestamp,
                new JobStartTimeEstimateListener(jobService, jobId, timestamp, progressCallback));
    }
}
