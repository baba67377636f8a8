/*
 * Handles the result of an attachment query for one job. On success, the first returned attachment
 * is wrapped and added to the matching job in the service's shared job list while that list is
 * locked. A job-updated broadcast is then sent and the callback is told. An empty result or a
 * failure reports onAttachmentFailed instead.
 */
package app.service;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Attachment;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class AttachmentQueryHandler implements QueryHandler {
    public final JobService2 service;
    public final JobService2.TaskMarker callback;
    public final int jobId;

    public AttachmentQueryHandler(JobService2 service, JobService2.TaskMarker callback, int jobId) {
        this.service = service;
        this.callback = callback;
        this.jobId = jobId;
    }

    @Override
    public void OnFail(int n, String s) {
        callback.onAttachmentFailed();
    }

    @Override
    public void Result(Object result) {
        // The result is expected to be a list of Attachment.
        ArrayList<Attachment> attachments = (ArrayList<Attachment>)result;

        // With no callback, the result is dropped entirely, so the job list is not updated either.
        if (callback != null) {
            if (attachments.size() > 0) {
                    // Only the first attachment is used; any others in the list are ignored.
                    final BWAttachment newAtt = new BWAttachment( attachments.get(0));
                    // Synchronizing on service.jobs keeps this scan from interleaving with other
                    // code that locks the same list.
                    synchronized(service.jobs) {
                        for (BWJob j: service.jobs){
                            if (j.getId() == jobId)
                            {
                                j.addAttachment(newAtt);
                                // A broadcast is sent for every job in the list whose id matches.
                                service.broadcastJobUpdated(jobId);
                            }
                        }
                    }

                    callback.onAttachmentAdded(newAtt);
            }
            else {
                    callback.onAttachmentFailed();
            }
        }
    }
}
