package app.service;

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
            callback.fragment.postOnUi(new ErrorToastRunnable(callback));
        }
    }

    @Override
    public void Result(Object result) {
        Integer jobId = (Integer) result;

        if (linkedJobId > 0) {
            int linkTypeId = JobLink.LinkTypeId(JobLink.LinkType.parentOf);
            FleetManager.SetJobLink(
                    jobId,
                    linkedJobId,
                    linkTypeId,
                    0,
                    new DeleteJobListener(this, jobId)
            );
            return;
        }

        jobService.loadJobs(true, new JobDeleteCallback(this, jobId));
    }
}
