/*
 * Handles the result of a date-time picker for the start time of the job shown in a
 * JobGroupInfoFragment. Unless the picker was cancelled, it puts the child info fragment tagged
 * detailsTag(7) into a loading state. It then sends the new time through
 * FleetManager.UpdateJobStartTime, with a JobStartTimeListener that wraps the job service, the id,
 * the time and a progress callback. Both outcomes of that callback return the info item to its
 * ready state on the UI thread, and an error also shows a long, centred error toast.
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
import app.service.JobStartTimeListener;

public class JobStartTimeCallback implements DialogUtils.DateTimeCallback {
    public final JobGroupInfoFragment fragment;

    public JobStartTimeCallback(JobGroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateTimeSelected(boolean cancel, long time) {
        final JobGroupInfoFragment fragment_ = this.fragment;
        // A cancelled picker changes nothing: there is no loading state and no request.
        if (!cancel) {
            final InfoItemTextFragment infoFragment = (InfoItemTextFragment)fragment_.getChildFragmentManager().findFragmentByTag(fragment_.detailsTag(7));
            if (infoFragment != null) {
                infoFragment.showLoadingState();
            }

            JobService2 jobService = fragment_.getSettingsManager();
            // The job id is read once here, so the request and the listener both use the same id.
            final int id = fragment_.job.getId();

            final JobService2.ProgressCallback progressCallback = new JobService2.ProgressCallback() {
                @Override
                public void onError(String errorMessage, int code) {
                    fragment_.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // The info item may never have been found, so it is checked for null
                            // again before being reset.
                            InfoItemTextFragment infoItem = infoFragment;
                            if (infoItem != null) {
                                infoItem.showReadyState();
                            }

                            Toast toast = Toast.makeText(fragment_.getActivity(), fragment_.getText(R.string.error), Toast.LENGTH_LONG);
                            // With Gravity.CENTER, the y offset of 100 moves the toast 100 pixels
                            // below the centre of the screen.
                            toast.setGravity(Gravity.CENTER, 0, 100);
                            toast.show();
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    fragment_.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            InfoItemTextFragment infoItem = infoFragment;
                            if (infoItem != null) {
                                infoItem.showReadyState();
                            }
                        }
                    });
                }
            };

            FleetManager.UpdateJobStartTime(id, time, new JobStartTimeListener(jobService, id, time, progressCallback));
        }
    }
}
