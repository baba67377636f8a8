/*
 * Receives a page of comments for one job and converts each Comment into a BWComment tagged with
 * the requested commentType. The list reaches the callback only while a job with jobId is still in
 * service.jobs; otherwise the callback gets a "job not found" error. The lookup and conversion run
 * under a lock on that shared job list.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.Comment;

import java.util.ArrayList;

public class JobCommentsHandler implements com.mivaren.context.PaginatedQueryHandler{
    public final JobService2 service;
    public final int jobId;
    public final int commentType;
    public final JobService2.CommentsCallback callback;
    public JobCommentsHandler(JobService2 service, int jobId, int commentType, JobService2.CommentsCallback callback) {
        this.service = service;
        this.jobId = jobId;
        this.commentType = commentType;
        this.callback = callback;
    }
    @Override
    public void OnFail(int errorCode, String error) {
        JobService2.CommentsCallback c = callback;
        if (c != null) {
            // Builds "21/" plus the code, so errorCode 404 gives "21/404".
            String errorStr = String.valueOf(21) + "/" + String.valueOf(errorCode);
            c.onError(errorStr);
        }
    }

    @Override
    public void Result(int rPage, int pageSize, int totalPages, Object value) {
        ArrayList<Comment> comments = (ArrayList<Comment>) value;
        // Locking service.jobs keeps the scan consistent with other code that synchronizes on the
        // same list.
        synchronized(service.jobs) {
            BWJob foundJob = null;
            for (BWJob job : service.jobs) {
                if (job.getId() == jobId) {
                    foundJob = job;
                    break;
                }
            }
            if (foundJob != null) {
                ArrayList<BWComment> ret = new ArrayList<BWComment>();
                for (Comment comment : comments) {
                    ret.add(new BWComment(service.context, comment, commentType));
                }
                JobService2.CommentsCallback c = callback;
                if (c != null) {
                    c.onComments(ret);
                }
                // Returning here skips the "job not found" error below, which is reached only when
                // no job matched jobId.
                return;
            }
        }
        JobService2.CommentsCallback c = callback;
        if (c != null) {
            c.onError("GetJobComments KO: job not found");
        }
    }
}
