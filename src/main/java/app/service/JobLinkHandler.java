/*
 * Handles the reply to creating a job. The new job id arrives in Result, is linked as a child of
 * linkedJobId when one is set, and then the job list is reloaded. Whatever the link or reload
 * outcome, JobDeleteCallback broadcasts the created job and reports the number of loaded jobs to
 * the FilterMarker. A failure of the creation itself only shows an error toast through the marker,
 * which must then be a ResultCountCallback.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobLink;
import com.mivaren.context.QueryHandler;

import app.ui.ErrorToastRunnable;
import app.ui.ResultCountCallback;

public class JobLinkHandler implements QueryHandler {
    public final int linkedJobId;
    public final JobService2.FilterMarker listener;
    public final JobService2 jobService;

    public JobLinkHandler(JobService2 service, int id, JobService2.FilterMarker listener) {
        this.jobService = service;
        this.linkedJobId = id;
        this.listener = listener;
    }

    @Override
    public void OnFail(int code, String message) {
        final JobService2.FilterMarker marker = this.listener;
        if (marker != null) {
            final ResultCountCallback callback = (ResultCountCallback) marker;
            // The toast runs through the fragment's runOnUi; the cast throws if the marker is a
            // different FilterMarker.
            callback.fragment.runOnUi(new ErrorToastRunnable(callback));
        }
    }

    @Override
    public void Result(Object result) {
        Integer jobId = (Integer) result;

        // A linkedJobId of 0 or less means no link. For example, 0 reloads at once, while 15 first
        // calls SetJobLink with the new id, 15, the parentOf type id and 0.
        if (linkedJobId > 0) {
            int linkTypeId = JobLink.LinkTypeId(JobLink.LinkType.parentOf);
            FleetManager.SetJobLink(
                    jobId,
                    linkedJobId,
                    linkTypeId,
                    0,
                    new DeleteJobListener(this, jobId)
            );
            // Returning here makes the reload happen only once, from DeleteJobListener.
            return;
        }

        jobService.loadJobs(true, new JobDeleteCallback(this, jobId));
    }

    /** After SetJobLink, whatever its outcome, the list is reloaded with the new job in it. */
    public static class DeleteJobListener implements CompletionListener {
        public final JobLinkHandler handler;
        public final int jobId;

        public DeleteJobListener(JobLinkHandler handler, int jobId) {
            this.handler = handler;
            this.jobId = jobId;
        }

        @Override
        public void OnSuccess() {
            handler.jobService.loadJobs(true, new JobDeleteCallback(handler, jobId));
        }

        @Override
        public void OnFail(int code, String message) {
            handler.jobService.loadJobs(true, new JobDeleteCallback(handler, jobId));
        }
    }

    /** Ends the creation: JOB_CREATED goes out and the listener gets the loaded job count. */
    public static class JobDeleteCallback implements JobService2.BooleanCallback {
        public final JobLinkHandler handler;
        public final int jobId;

        public JobDeleteCallback(JobLinkHandler handler, int jobId) {
            this.handler = handler;
            this.jobId = jobId;
        }

        @Override
        public void onError(String errorMessage) {
            // A failed reload still broadcasts the job and reports the count of whatever jobs are
            // already held.
            onResult(false);
        }

        @Override
        public void onResult(boolean hasMore) {
            JobService2.broadcastJobCreated(handler.jobService, jobId);
            if (handler.listener != null) {
                int count;
                // The list is read under its own monitor, so the size is not taken while a writer
                // synchronized on it is part way through a change.
                synchronized (handler.jobService.jobs) {
                    count = handler.jobService.jobs.size();
                }
                handler.listener.onResultCount(count);
            }
        }
    }
}
