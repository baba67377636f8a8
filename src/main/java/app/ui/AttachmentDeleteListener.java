/*
 * Deletes an attachment once the dialog button is clicked by sending the request to FleetManager.
 * The fragment's target type picks the call: a job target goes to DeleteAttachmentJob and any
 * other target goes to DeleteAttachmentIdentity, with the fragment's objectId passed as the job or
 * identity id. Both paths wrap the same AttachmentHolder, built from the fragment and the
 * attachment, in a service-side listener that receives the result.
 */
package app.ui;

import android.content.DialogInterface;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsFragment;
import com.mivaren.context.FleetManager;

import app.service.AttachmentRemoveCallback;
import app.service.JobService2;
import app.service.RemoveAttachmentListener;

import java.util.Objects;

/**
 * Callback for deleting an attachment
 */
public class AttachmentDeleteListener implements DialogInterface.OnClickListener {

    /**
     * The fragment
     */
    public final AttachmentsFragment fragment;

    /**
     * Attachment to delete
     */
    public final BWAttachment attachment;

    /**
     * Creates the listener
     */
    public AttachmentDeleteListener(AttachmentsFragment attachmentsFragment, BWAttachment attachment) {
        fragment = attachmentsFragment;
        this.attachment = attachment;
    }

    /**
     * Invoked when the button is clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        AttachmentsFragment fragment = this.fragment;
        BWAttachment attachment = this.attachment;
        Objects.requireNonNull(fragment);
        // A null attachment makes the click do nothing, so no request is sent.
        if (attachment != null) {
            int attId = attachment.getId();
            AttachmentHolder callback = new AttachmentHolder(fragment, attachment);
            // Only eJob is tested, so every other target type falls through to the identity
            // branch.
            if (fragment.targetType == AttachmentsFragment.AttachmentTarget.eJob) {
                JobService2 jobSrv = fragment.getSettingsManager();
                int jobId = fragment.objectId;
                Objects.requireNonNull(jobSrv);
                RemoveAttachmentListener listener = new RemoveAttachmentListener(jobSrv, attId, jobId, callback);
                // The same attachment id and object id go both to the request and to the listener
                // that handles its result.
                FleetManager.DeleteAttachmentJob(attId, jobId, listener);
            }else {
                JobService2 jobSrv = fragment.getSettingsManager();
                int identityId = fragment.objectId;
                Objects.requireNonNull(jobSrv);
                AttachmentRemoveCallback removeCallback = new AttachmentRemoveCallback(jobSrv, attId, identityId, callback);
                FleetManager.DeleteAttachmentIdentity(attId, identityId, removeCallback);
            }
        }
    }
}
