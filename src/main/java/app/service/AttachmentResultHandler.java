package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.fragments.AddAttachmentFailed;
import com.talvolia.fragments.AddAttachmentSuccess;
import com.talvolia.fragments.AttachmentsFragment;
import com.mivaren.context.Attachment;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

/** QueryHandler for attachment fetch result. */
public class AttachmentResultHandler implements QueryHandler {
    public final JobService2 service;
    public final JobService2.TaskMarker callback;
    public final int identityId;

    public AttachmentResultHandler(JobService2 service, JobService2.TaskMarker callback, int identityId) {
        this.service = service;
        this.callback = callback;
        this.identityId = identityId;
    }

    @Override
    public void Result(Object object) {
        ArrayList<Attachment> attachments = (ArrayList) object;
        // With a null callback nothing happens at all, including the cache update.
        if (this.callback != null) {
            if (attachments.size() > 0) {
                // Only the first returned attachment is used; any others are ignored.
                BWAttachment bwAttachment = new BWAttachment((Attachment) attachments.get(0));
                // Adds the attachment to every identity of the cached jobs that matches
                synchronized (this.service.jobs) {
                    for (BWJob job : this.service.jobs) {
                        for (BWHumanIdentity identity : job.getAssignees()) {
                            if (identity.getId() == this.identityId) {
                                identity.addAttachment(bwAttachment);
                            }
                        }
                        BWHumanIdentity creatorIdentity = job.getCreatorIdentity();
                        if (creatorIdentity.getId() == this.identityId) {
                            creatorIdentity.addAttachment(bwAttachment);
                        }
                        BWHumanIdentity customerIdentity = job.getCustomerIdentity();
                        if (customerIdentity.getId() == this.identityId) {
                            customerIdentity.addAttachment(bwAttachment);
                        }
                        BWHumanIdentity dispatcherIdentity = job.getDispatcherIdentity();
                        if (dispatcherIdentity.getId() == this.identityId) {
                            dispatcherIdentity.addAttachment(bwAttachment);
                        }
                        BWVehicleIdentity entityIdentity = job.getEntityIdentity();
                        if (entityIdentity.getId() == this.identityId) {
                            entityIdentity.addAttachment(bwAttachment);
                        }
                    }
                }
                // The cache is updated before the UI runnable is posted. The callback must be an
                // UploadListener.
                AttachmentsFragment.AddAttachmentAction.UploadTask.UploadListener listener =
                        (AttachmentsFragment.AddAttachmentAction.UploadTask.UploadListener) this.callback;
                AttachmentsFragment frag = listener.uploadTask.addAction.fragment;
                AddAttachmentSuccess runnable = new AddAttachmentSuccess(listener, bwAttachment);
                frag.runOnUi(runnable);
            } else {
                // An empty result is reported to the UI as a failed upload.
                AttachmentsFragment.AddAttachmentAction.UploadTask.UploadListener listener =
                        (AttachmentsFragment.AddAttachmentAction.UploadTask.UploadListener) this.callback;
                AttachmentsFragment frag = listener.uploadTask.addAction.fragment;
                AddAttachmentFailed runnable = new AddAttachmentFailed(listener);
                frag.runOnUi(runnable);
            }
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // Unlike Result, this path casts without a null check, so it expects a non-null
        // UploadListener.
        AttachmentsFragment.AddAttachmentAction.UploadTask.UploadListener listener =
                (AttachmentsFragment.AddAttachmentAction.UploadTask.UploadListener) this.callback;
        AttachmentsFragment frag = listener.uploadTask.addAction.fragment;
        AddAttachmentFailed runnable = new AddAttachmentFailed(listener);
        frag.runOnUi(runnable);
    }
}
