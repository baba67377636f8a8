/*
 * Turns job-list broadcasts into calls on the JobListFragment it was built with. A refresh or
 * load-more action turns on the matching progress indicator. A single-job update posts a
 * JobListRefresher to the UI thread. Both finished actions redisplay the jobs.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.fragments.JobListFragment;

public class JobListReceiver extends BroadcastReceiver {

    public final JobListFragment fragment;

    public JobListReceiver(final JobListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or one with no action is dropped here, because switching on a null string
        // throws.
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if(action == null) {
            return;
        }

        // Actions not listed match no case and are ignored.
        switch (action) {
            case "com.talvolia.broadcast.JOB_LIST_UPDATE":
                // refresh all
                fragment.setRefreshing(true);
                break;

            case "com.talvolia.broadcast.JOB_LIST_MORE_LOAD":
                fragment.setFooterProgressVisible(true);
                break;

            case "com.talvolia.broadcast.JOB_UPDATED":
                // refresh item
                final int jobId = intent.getIntExtra("JOB_ID", -1);
                // A missing JOB_ID extra arrives as -1 and is still passed on.
                fragment.runOnUi(new JobListRefresher(fragment, jobId));
                break;

            case "com.talvolia.broadcast.JOB_LIST_UPDATED":
            case "com.talvolia.broadcast.JOB_LIST_MORE_LOADED":
                fragment.showJobs();
                break;
        }
    }
}
