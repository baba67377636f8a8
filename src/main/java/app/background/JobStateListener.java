/*
 * Handles a state name chosen for the fragment's job. It maps the name to a Job.State and marks
 * the state row as loading. It stores the new state locally through JobService2 and then sends it
 * with FleetManager.UpdateJobState. The listener it passes gets the service, job id, row callback
 * and previous state to report the outcome.
 */
package app.background;

import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.InfoItemTextFragment;
import com.talvolia.fragments.JobGroupInfoFragment;

import java.util.ArrayList;

import app.common.DialogUtils;
import app.service.JobService2;
import app.service.JobStateUpdateListener;
import app.ui.InfoProgressCallback;

/**
 * A state picked from the state popup of a job: a different state is shown at once and sent with
 * UpdateJobState; a failure puts the previous state back.
 */
public class JobStateListener implements DialogUtils.StringCallback {

    public final JobGroupInfoFragment fragment;
    public final Job.State currentState;
    public final int clickCount;

    public JobStateListener(JobGroupInfoFragment fragment, Job.State currentState, int clickCount) {
        this.fragment = fragment;
        this.currentState = currentState;
        this.clickCount = clickCount;
    }

    @Override
    public void onTextEntered(String value) {
        // A detached fragment or a missing job ends the pick silently.
        if (fragment.getActivity() == null || fragment.job == null) {
            return;
        }
        ArrayList<String> names = BWJob.getAllStateString(fragment.getActivity());
        // The name's position must match the enum order, since it indexes Job.State.values(); for
        // example, the third name gives values()[2].
        int index = names.indexOf(value);
        // Text that is not one of the state names is ignored.
        if (index < 0) {
            return;
        }
        Job.State newState = Job.State.values()[index];
        // Picking the state already shown sends nothing.
        if (newState == currentState) {
            return;
        }
        JobService2 service = fragment.getSettingsManager();
        if (service == null) {
            return;
        }
        int jobId = fragment.job.getId();
        // The row may be absent; in that case InfoProgressCallback is given null and no loading
        // state is shown.
        InfoItemTextFragment row = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(12));
        if (row != null) {
            row.showLoadingState();
        }
        // The local state changes before the server answers, so the screen shows the pick at once.
        JobService2.setJobState(service, jobId, newState);
        // currentState is passed along so the listener can restore it if the update fails.
        FleetManager.UpdateJobState(jobId, newState,
                new JobStateUpdateListener(service, newState, jobId, new InfoProgressCallback(fragment, row), currentState));
    }
}
