/*
 * Opens JobDetailActivity for the job of the log entry its holder shows at click time. The job id
 * goes in the extras under "KeyOrgId", and the new screen slides in from the right.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.JobDetailActivity;

import gov.ca.dmv.testbuddy.R;

public class JobLogClickListener implements View.OnClickListener {
    public final JobLogAdapter.JobLogViewHolder holder;

    public JobLogClickListener(JobLogAdapter.JobLogViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int jobId = holder.log.getJobId();
        // The view's context must be a FragmentActivity; any other context, such as an application
        // context, makes this cast throw ClassCastException.
        Activity activity = (FragmentActivity)view.getContext();
        Intent intent = new Intent(activity, JobDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("KeyOrgId", jobId);
        intent.putExtras(extras);
        activity.startActivity(intent);

        //animation transition
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
