/*
 * Receives identity details for a job log row and turns the log's identity ids into display names.
 * If the row still shows the awaited log, it names the signing identity. When the row holds
 * exactly two signed keys, it also names the target identity. It then posts a
 * JobLogMessageRunnable on the UI thread of the row's activity.
 */
package app.ui;

import android.content.Context;
import android.util.LongSparseArray;

import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWPersonalInfo;

import app.service.FleetService;
import app.ui.callbacks.BaseTTActivity;

public class JobLogCallback implements FleetService.PersonalInfoMapListener {

    public final JobLogAdapter.JobLogViewHolder parent;
    public final int jobId;
    public final long identityId;

    public JobLogCallback(JobLogAdapter.JobLogViewHolder parent, int jobId, long identityId) {
        this.parent = parent;
        this.jobId = jobId;
        this.identityId = identityId;
    }

    @Override
    public void onPersonalInfoMapLoaded(LongSparseArray<BWPersonalInfo> map) {
        BWJobLog log = this.parent.log;
        // The row may have been rebound to another log while the map loaded, and a mismatch drops
        // the result.
        if (this.jobId == log.getId()) {
            BWPersonalInfo signed = map.get(log.getSignedIdentityId());
            String actor = signed.getNameString(this.parent.context);
            String target = "";
            if (this.parent.signedKeys.size() == 2) {
                BWPersonalInfo targetIdentity = map.get(this.identityId);
                target = targetIdentity.getNameString(this.parent.context);
            }
            JobLogAdapter.JobLogViewHolder jobLogViewHolder = this.parent;
            Context context = jobLogViewHolder.itemView.getContext();
            // Outside a BaseTTActivity nothing is posted and the row text stays unchanged.
            if (context instanceof BaseTTActivity) {
                ((BaseTTActivity) context).runOnUi(new JobLogMessageRunnable(jobLogViewHolder, log, actor, target, context));
            }
        }
    }

    @Override
    public void onPersonalInfoMapError(String code) {
    }
}
