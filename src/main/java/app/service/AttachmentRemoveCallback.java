/*
 * Applies the result of an attachment removal to the jobs cached in a JobService2 and tells the
 * UI. On success it removes the attachment id from every identity in every cached job whose id
 * matches, holding the lock on the shared jobs list, and only then posts an
 * AttachmentDeletedRunnable. On failure it posts a ToastRunnable and leaves the cache unchanged.
 * Both UI steps run only when a marker was given.
 */
package app.service;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;

import app.ui.ToastRunnable;
import app.ui.AttachmentDeletedRunnable;
import app.ui.AttachmentHolder;

/** CompletionListener for attachment removal. */
public class AttachmentRemoveCallback implements CompletionListener {
    public final JobService2 service;
    public final int attachmentId;
    public final int identityId;
    /**
     * Null means the outcome is not shown in the UI; otherwise it must be an AttachmentHolder,
     * because both callbacks cast it.
     */
    public final JobService2.ProgressMarker marker;

    public AttachmentRemoveCallback(JobService2 service, int attachmentId,
                             int identityId, JobService2.ProgressMarker marker) {
        this.service = service;
        this.attachmentId = attachmentId;
        this.identityId = identityId;
        this.marker = marker;
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        JobService2.ProgressMarker m = this.marker;
        if (m != null) {
            AttachmentHolder h = (AttachmentHolder)m;
            h.fragment.runOnUi(new ToastRunnable(h));
        }
    }

    @Override
    public void OnSuccess() {
        // Removes the attachment from every identity of the cached jobs that matches
        synchronized (this.service.jobs) {
            // Assignees, creator, customer, dispatcher and vehicle are each checked on their own,
            // so one job can lose the attachment from several identities that share the id.
            for (BWJob job : this.service.jobs) {
                for (BWHumanIdentity identity : job.getAssignees()) {
                    if (identity.getId() == this.identityId) {
                        identity.removeAttachment(this.attachmentId);
                    }
                }
                BWHumanIdentity creatorIdentity = job.getCreatorIdentity();
                if (creatorIdentity.getId() == this.identityId) {
                    creatorIdentity.removeAttachment(this.attachmentId);
                }
                BWHumanIdentity customerIdentity = job.getCustomerIdentity();
                if (customerIdentity.getId() == this.identityId) {
                    customerIdentity.removeAttachment(this.attachmentId);
                }
                BWHumanIdentity dispatcherIdentity = job.getDispatcherIdentity();
                if (dispatcherIdentity.getId() == this.identityId) {
                    dispatcherIdentity.removeAttachment(this.attachmentId);
                }
                BWVehicleIdentity entityIdentity = job.getEntityIdentity();
                if (entityIdentity.getId() == this.identityId) {
                    entityIdentity.removeAttachment(this.attachmentId);
                }
            }
        }
        // The UI is told only after the cache loop has finished, so the runnable is posted after
        // the cached jobs are updated.
        JobService2.ProgressMarker m = this.marker;
        if (m != null) {
            AttachmentHolder  h = (AttachmentHolder  )m;
            h.fragment.runOnUi(new AttachmentDeletedRunnable(h));
        }
    }
}
