/*
 * Listens for job-updated broadcasts on behalf of a job group info fragment. When the broadcast
 * names the job the fragment is showing, it reloads that job from the settings manager and posts a
 * redraw of the fragment's details to the UI thread. Broadcasts without an action or with a
 * different action are ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.JobGroupInfoFragment;
import com.talvolia.fragments.JobDetailsRefresher;

import app.service.JobService2;

public class JobUpdateReceiver extends BroadcastReceiver {
    public final JobGroupInfoFragment fragment;

    public JobUpdateReceiver(JobGroupInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Get the job ID
        if (action.equals("com.talvolia.broadcast.JOB_UPDATED")) {
            // A missing extra gives -1, which cannot match a real job id, so such broadcasts fall
            // through with no effect.
            int jobId = intent.getIntExtra("JOB_ID", -1);

            // Get the job object; redraw the lists
            JobGroupInfoFragment parent = this.fragment;
            int i = JobGroupInfoFragment.DEFAULT_VALUE;
            Context context2 = parent.getContext();
            JobService2 js = parent.getSettingsManager();
            // All four conditions must hold; a detached fragment, a missing service, no current
            // job or another job's id leaves everything untouched.
            if (context2 != null && js != null && parent.job != null && jobId == parent.job.getId()) {
                BWJob job = js.getJobById(parent.job.getId());
                // The fragment's job is replaced even when the lookup returns null, but the redraw
                // is posted only for a job that was found.
                parent.job = job;
                if (job != null) {
                    parent.runOnUi(new JobDetailsRefresher(parent, context2));
                }
            }
        }
    }
}
