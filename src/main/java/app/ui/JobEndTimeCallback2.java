/*
 * Handles the result of a date-time picker for a job's end time. When the choice is confirmed, it
 * puts the end-time info row into a loading state. It then sends the new estimate through
 * FleetManager, with a JobEndTimeListener wrapping the job service and a progress callback.
 * Success or error restores the row, and an error also shows a toast; all of this view work is
 * posted through fragment.runOnUi.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import app.common.DialogUtils;
import app.service.JobEndTimeListener;
import app.service.JobService2;

import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

public class JobEndTimeCallback2 implements DialogUtils.DateTimeCallback {
    public final JobGroupInfoFragment fragment;

    public JobEndTimeCallback2(JobGroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateTimeSelected(boolean canceled, long value) {
        // A canceled picker sends nothing and leaves the row as it is.
        if (canceled) return;

        JobGroupInfoFragment fragment = this.fragment;
        // detailsTag(10) gives the child-fragment tag of the end-time row. If that row is absent,
        // the update is still sent, only without loading feedback.
        String endTimeTitle = fragment.detailsTag(10);
        final InfoItemTextFragment infoFrag = (InfoItemTextFragment)fragment.getChildFragmentManager().findFragmentByTag(endTimeTitle);
        if (infoFrag != null) {
            infoFrag.showLoadingState();
        }
        JobService2 jobService = fragment.getSettingsManager();
        JobService2.ProgressCallback callback = new JobService2.ProgressCallback() {
            @Override
            public void onSuccess() {
                // The view change is posted through runOnUi instead of running directly inside the
                // progress callback.
                fragment.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (infoFrag != null) {
                            infoFrag.showReadyState();
                        }
                    }
                });
            }
            @Override
            public void onError(String message, int code) {
                fragment.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (infoFrag != null) {
                            infoFrag.showReadyState();
                        }
                        // The toast shows the generic error string; the message and code passed in
                        // are not displayed.
                        Toast t = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error), Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 100);
                        t.show();
                    }
                });
            }
        };

        // Call service method
        int taskId = fragment.job.getId();
        // The listener receives the service, the job id, the chosen time and the progress
        // callback; the same id and time are sent to UpdateJobEndTimeEstimate.
        JobEndTimeListener j = new JobEndTimeListener(jobService, taskId, value, callback);
        FleetManager.UpdateJobEndTimeEstimate(taskId, value, j);
    }
}
