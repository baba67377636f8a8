/*
 * Takes the engine's attachment query result and, when a callback is set, adds the first
 * attachment to every identity in the cached jobs whose id matches, then reports it. An empty
 * result is reported as a failure. The shared jobs list is locked while it is changed.
 */
package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWVehicleIdentity;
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
        // The engine returns an untyped list, so this cast is unchecked.
        ArrayList<Attachment> attachments = (ArrayList) object;
        // With no callback the result is dropped completely: the cached jobs are not updated
        // either.
        if (this.callback != null) {
            // Only the first element is used, e.g. a result of three attachments adds just
            // attachments.get(0); an empty list reports onAttachmentFailed.
            if (attachments.size() > 0) {
                BWAttachment bwAttachment = new BWAttachment((Attachment) attachments.get(0));
                // Adds the attachment to every identity of the cached jobs that matches
                synchronized (this.service.jobs) {
                    // One BWAttachment instance is shared by every matching identity, so changing
                    // it through one identity changes it for all.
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
                // Reported after the lock is released, when all cached jobs already hold the
                // attachment.
                this.callback.onAttachmentAdded(bwAttachment);
            } else {
                this.callback.onAttachmentFailed();
            }
        }
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // Unlike Result, this path has no null check, so it expects a non-null callback.
        this.callback.onAttachmentFailed();
    }
}
