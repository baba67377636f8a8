/*
 * Reacts to broadcasts for the job-links screen held in jobLinksFragment. A job-created broadcast
 * closes the fragment's open dialog. A job-updated broadcast reloads the links when the updated
 * job is the screen's own job or one of its linked jobs. An info-item click with a given id opens
 * a cancelable dialog that holds a new JobTemplatesFragment for the current job and organization.
 * The fragment's dialog field also works as the already-open flag, so no second chooser is opened
 * while it is set.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.fragments.JobLinksFragment;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;

public class JobLinksReceiver extends BroadcastReceiver {

    public final JobLinksFragment jobLinksFragment;

    public JobLinksReceiver(JobLinksFragment fragment) {
        this.jobLinksFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or a null action is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.talvolia.broadcast.JOB_CREATED":
                intent.getIntExtra("JOB_ID", -1);
                if (jobLinksFragment.dialog != null && jobLinksFragment.dialog.isShowing()) {
                    jobLinksFragment.dialog.dismiss();
                }
                break;
            case "com.talvolia.broadcast.JOB_UPDATED": {
                // A missing extra reads as -1. For example, with jobId 12, JOB_ID 12 reloads at
                // once, while JOB_ID 30 reloads only if some link of job 12 points to job 30.
                int updatedJobId = intent.getIntExtra("JOB_ID", -1);
                if (updatedJobId == jobLinksFragment.jobId) { // job is updated directly
                    jobLinksFragment.populateLinks(jobLinksFragment.jobId);
                } else { // check if just updated job is among currently linked if not, nothing to be done (does not affect GUI)
                    BWJob jobContainingLinkedJobs = jobLinksFragment.getSettingsManager().getJobById(jobLinksFragment.jobId);
                    // If the screen's job is no longer known, there are no links to compare, so
                    // the list is left as it is.
                    if (jobContainingLinkedJobs == null) {
                        break;
                    }
                    for (BWJobLink jobLink : jobContainingLinkedJobs.getLinks()) {
                        if (updatedJobId == jobLink.getLinkedJob().getId()) { // job is among currently linked ones => affects current GUI => populate whole list
                            jobLinksFragment.populateLinks(jobLinksFragment.jobId);
                            // This break leaves only the for loop, because one reload already
                            // covers every link.
                            break;
                        }
                    }
                }
                break;
            }
            case "InfoItemTextFragmentAction": {
                // Every condition must hold: the click id matches, the job and org ids are
                // positive, the job still exists, no dialog is stored, and the fragment is
                // attached.
                int infoItemClickId = intent.getIntExtra("InfoItemTextFragmentExtraClickId", -1);
                // Open the job template chooser unless one is already shown
                if (infoItemClickId == 6267261 && jobLinksFragment.jobId > 0 && jobLinksFragment.orgId > 0
                        && jobLinksFragment.getSettingsManager().getJobById(jobLinksFragment.jobId) != null
                        && jobLinksFragment.dialog == null && jobLinksFragment.getContext() != null) {
                    int parentJobId = jobLinksFragment.jobId;
                    int orgId = jobLinksFragment.orgId;
                    JobTemplatesFragment templatesFragment = new JobTemplatesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("KeyParentJobId", parentJobId);
                    bundle.putInt("KeyOrgId", orgId);
                    templatesFragment.setArguments(bundle);
                    FragmentManager parentFragmentManager = jobLinksFragment.getParentFragmentManager();
                    // The fragment is added without a container or tag. executePendingTransactions
                    // runs the commit at once, so the fragment is brought up before getView is
                    // read. If it still has no view, no dialog opens.
                    parentFragmentManager.beginTransaction().add(templatesFragment, null).commit();
                    parentFragmentManager.executePendingTransactions();
                    View templatesView = templatesFragment.getView();
                    if (templatesView != null) {
                        // The layout listener is attached before the view goes into the dialog, so
                        // it is in place for the first layout pass.
                        templatesView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new JobLinksHeightListener(jobLinksFragment, templatesView));
                        AlertDialog.Builder builder = new AlertDialog.Builder(jobLinksFragment.getContext());
                        builder.setTitle(jobLinksFragment.getString(R.string.Choose_a_job_template));
                        builder.setView(templatesView);
                        builder.setCancelable(true);
                        builder.setNegativeButton(jobLinksFragment.getString(R.string.cancel), null);
                        // builder.show() creates and shows the dialog. Storing it in the fragment
                        // blocks a second chooser and lets JOB_CREATED dismiss it.
                        jobLinksFragment.dialog = builder.show();
                        WeakReference<JobLinksFragment> fragmentReference = new WeakReference<>(jobLinksFragment);
                        // The dismiss listener receives the templates fragment and a weak
                        // reference to this screen.
                        jobLinksFragment.dialog.setOnDismissListener(
                                new FragmentRemoveOnDismissListener(jobLinksFragment, fragmentReference, templatesFragment));
                    }
                }
                break;
            }
        }
    }
}
