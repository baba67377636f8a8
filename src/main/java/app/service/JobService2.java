/*
 * Holds the app's in-memory, paged list of jobs and keeps it in step with the server. loadJobs
 * fetches page 1 and loadMoreJobs fetches the next page; both merge the results into the shared
 * jobs list. Every method here that reads or writes that list synchronizes on the list itself.
 * isLoading, currentPage and pageCount carry the paging state from one call to the next, and each
 * job records the page it came from, with -1 for entries kept outside paging. Progress and task
 * text changes go to the server and are mirrored locally on success or rolled back on failure,
 * with local broadcasts carrying the job id.
 */
package app.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWJobTemplate;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Job;
import com.mivaren.context.JobTask;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.List;

public class JobService2 implements JobDataSource, AppService {

    public interface ProgressMarker {}

    /**
     * Completion callback for job updates; in this class, onError's second argument is 0 for a
     * server failure and 192 when a required task on a done job may not be cleared.
     */
    public static abstract class ProgressCallback {

        public abstract void onSuccess();
        public abstract void onError(String reason, int typeFilters);

    }

    public interface JobMarker {}

    public interface JobCallback {

        public void onError(String errorMessage);
        public void onJob(BWJob job);

    }

    /**
     * Result of a list load; onResult gets true when the page just received is below the server's
     * page count, so loadMoreJobs can fetch more.
     */
    public interface BooleanCallback {

        public void onError(String errorMessage);
        public void onResult(boolean hasMore);

    }

    public interface ListMarker {
        public void onComplete();
    }

    /**
     * Shared job list guarded by its own monitor; each entry's page is the page it was loaded
     * from, or -1 when it is kept outside paging.
     */
    public final ArrayList<BWJob> jobs = new ArrayList<>();

    public interface FilterMarker {
        public void onResultCount(int count);
    }
    public BWJobFilter filter;
    public interface TaskMarker {
        public void onAttachmentAdded(BWAttachment attachment);
        public void onAttachmentFailed();
    }

    /**
     * True while a loadJobs or loadMoreJobs request is in flight; both return at once, without
     * calling their callback, while it is set, and both response paths clear it.
     */
    public boolean isLoading;

    /**
     * Page number and page count from the last list response; reset sets both to 1, and
     * loadMoreJobs asks for currentPage + 1 only while currentPage is below pageCount.
     */
    public int currentPage;
    public int pageCount;

    public Context context;
    public LocalBroadcastManager broadcaster;
    public FleetService taskHelper;

    public ArrayList<BWJobTemplate> templates = new ArrayList<>();
    public interface TemplatesCallback {
        public void onError(String errorMessage);
        public void onTemplates(ArrayList<BWJobTemplate> templates);
    }

    public long lastUpdateTime = 0;

    /**
     * Attaches the current templates to the filter each time it is handed out; filter must already
     * be assigned, as nothing here creates it.
     */
    public BWJobFilter getFilter() {
        filter.setCachedTemplates(templates);
        return filter;
    }

    public interface CommentCallback {
        public void onError(String errorMessage);
        public void onComment(BWComment comment);

    }

    public interface CommentsCallback {
        public void onError(String errorMessage);
        public void onComments(List<BWComment> comments);

    }

    /**
     * Linear search for the first job with this id; returns a new BWJob built from it under the
     * list lock, or null when the job is not loaded.
     */
    public BWJob getJobById(int jobId) {
        synchronized (jobs) {
            for (BWJob job : jobs) {
                if (job.getId() == jobId) {
                    return new BWJob(job); // a copy
                }
            }
        }
        return null;
    }

    /**
     * Fetches one job by id and merges it into the list: a job already present is replaced in
     * place, keeping its page and broadcasting an update, while an unknown job is appended with
     * page -1 so later paging never removes it.
     */
    public void fetchJob(int jobId, JobCallback callback) {

        ArrayList<Long> list = new ArrayList<>();
        list.add(Long.valueOf(jobId));

        FleetManager.GetJobs(list, 1, 1,new PaginatedQueryHandler() {
            @Override
            public void Result(int currentPage, int numberOfPages, int totalResults, Object data) {

                ArrayList<Job> tmp = (ArrayList<Job>) data;

                // Stays null when the server returns nothing, so onJob then receives null rather
                // than an error.
                BWJob item = null;
                if (!tmp.isEmpty()) {
                    synchronized (jobs) {
                        item = new BWJob(tmp.get(0));
                        boolean updated = false;
                        for (int i=0; i<jobs.size(); i++) {
                            BWJob job = jobs.get(i);
                            if (job.getId() == item.getId()) {
                                // keep same page
                                item.setPage(job.getPage());
                                jobs.set(i, item);
                                // inform UI
                                broadcastJobUpdated(jobId);
                                updated = true;
                                break;
                            }
                        }
                        if (!updated) {
                            // add to end of collection -> not related to paging
                            item.setPage(-1);
                            jobs.add(item);
                        }
                    }
                }
                if (callback != null) {
                    callback.onJob(item);
                }
            }

            @Override
            public void OnFail(int errorCode, String errorDesc) {

                if (callback != null) {
                    // The error text is 21, a slash and the server's error code; for example, code
                    // 5 gives "21/5". The description is dropped.
                    callback.onError(21 + "/" + errorCode);
                }
            }
        });
    }

    /**
     * Reloads from page 1 with the filter's criteria. With replace true, the list becomes just
     * that page; with replace false, the previous entries are kept behind it, re-marked -1, minus
     * any that the new page contains.
     */
    public final void loadJobs(boolean replace, BooleanCallback callback) {

        if (isLoading) {
            return;
        }

        filter.description(context);

        // Set before the request and the start broadcast, so a second call made before the
        // response arrives is ignored.
        isLoading = true;

        // JOB_LIST_UPDATE marks the start of a reload and JOB_LIST_UPDATED its end, on success and
        // on failure alike.
        Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATE");
        broadcaster.sendBroadcast(intent);

        FleetManager.GetJobs(
                filter.getQuery(),
                filter.isSub(),
                filter.isParent(),
                filter.autoUpdate(),
                filter.templateIds(),
                filter.getProgresses(),
                filter.getPriorities(),
                1,
                10,
                new PaginatedQueryHandler() {

                    @Override
                    public void Result(int currentPage, int numberOfPages, int totalResults, Object data) {

                        ArrayList<Job> tmp = (ArrayList<Job>)data;

                        // The handler's parameters shadow the fields, so the outer instance is
                        // named to store the paging state.
                        JobService2.this.currentPage = currentPage;
                        JobService2.this.pageCount = numberOfPages;

                        synchronized (jobs) {

                            // Example with replace false: the list A(1), B(2), C(1) and a fresh
                            // page [A, D] end as A(1), D(1), B(-1), C(-1); the old A is dropped
                            // because the new page has it.
                            ArrayList<BWJob> overlap = new ArrayList<>(jobs.size());

                            if (!replace) {
                                for (BWJob job : jobs) {
                                    job.setPage(-1); // be not affected by load more paging
                                    overlap.add(job);
                                }
                            }
                            jobs.clear();

                            for (Job job : tmp) {
                                BWJob elm = new BWJob(job);
                                elm.setPage(currentPage);
                                jobs.add(elm);
                                // Backward scan, so removing index i does not shift entries still
                                // to be checked; the break removes only one old copy for each new
                                // job.
                                for (int i=overlap.size(); --i>=0; ) {
                                    BWJob old = overlap.get(i);
                                    if (elm.getId() == old.getId()) {
                                        overlap.remove(i);
                                        break;
                                    }
                                }
                            }
                            // Leftover old entries go after the new page, in their previous order.
                            jobs.addAll(overlap);
                        }
                        isLoading = false;

                        Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATED");
                        broadcaster.sendBroadcast(intent);
                        if (callback != null) {
                            callback.onResult(currentPage < numberOfPages);
                        }
                    }

                    @Override
                    public void OnFail(int errorCode, String errorDesc) {

                        isLoading = false;

                        Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_UPDATED");
                        broadcaster.sendBroadcast(intent);
                        if (callback != null) {
                            callback.onError(21 + "/" + errorCode);
                        }
                    }
                });
    }

    /**
     * Fetches the page after currentPage and swaps it into the list. While a load is running it
     * returns without calling back, and when currentPage has reached pageCount it reports no more
     * pages without sending a request.
     */
    public void loadMoreJobs(BooleanCallback callback) {

        if (isLoading) {
            return;
        }
        else if (currentPage >= pageCount) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        isLoading = true;
        // JOB_LIST_MORE_LOAD and JOB_LIST_MORE_LOADED bracket a next-page load, including a failed
        // one.
        Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
        broadcaster.sendBroadcast(intent);

        FleetManager.GetJobs(
                filter.getQuery(),
                filter.isSub(),
                filter.isParent(),
                filter.autoUpdate(),
                filter.templateIds(),
                filter.getProgresses(),
                filter.getPriorities(),
                currentPage + 1,
                10,
                new PaginatedQueryHandler() {

                    @Override
                    public void Result(int currentPage, int numberOfPages, int totalResults, Object data) {

                        ArrayList<Job> tmp = (ArrayList<Job>)data;

                        JobService2.this.currentPage = currentPage;
                        JobService2.this.pageCount = numberOfPages;

                        synchronized (jobs) {

                            ArrayList<BWJob> overlap = new ArrayList<>(jobs.size());

                            // Entries from the returned page or a later one are pulled out and
                            // re-marked -1; entries with page -1 or an earlier page stay in place.
                            // The backward scan keeps removal indices valid and leaves overlap in
                            // reverse list order.
                            for (int i=jobs.size(); --i>=0; ) {
                                BWJob job = jobs.get(i);
                                if (job.getPage() >= currentPage) {
                                    job.setPage(-1);
                                    overlap.add(job);
                                    jobs.remove(i); // remove paged
                                }
                            }

                            // Example: the list A(1), B(1), C(2), D(2), F(3) and a returned page 2
                            // of [C, E] give A(1), B(1), C(2), E(2), F(-1), D(-1).
                            for (Job job : tmp) {
                                BWJob elm = new BWJob(job);
                                elm.setPage(currentPage);
                                jobs.add(elm);
                                for (int i=overlap.size(); --i>=0; ) {
                                    BWJob old = overlap.get(i);
                                    if (elm.getId() == old.getId()) {
                                        overlap.remove(i);
                                        break;
                                    }
                                }
                            }
                            jobs.addAll(overlap);
                        }
                        isLoading = false;

                        Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
                        broadcaster.sendBroadcast(intent);
                        if (callback != null) {
                            callback.onResult(currentPage < numberOfPages);
                        }
                    }

                    @Override
                    public void OnFail(int errorCode, String errorDesc) {

                        isLoading = false;

                        Intent intent = new Intent("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
                        broadcaster.sendBroadcast(intent);
                        if (callback != null) {
                            callback.onError(21 + "/" + errorCode);
                        }
                    }
                });
    }

    /**
     * Returns the filter and the list to their start state; with both counters at 1, loadMoreJobs
     * reports no more pages until loadJobs gets a response.
     */
    public void reset() {

        filter.reset();
        synchronized (jobs) {
            jobs.clear();
        }
        currentPage = 1;
        pageCount = 1;
        isLoading = false;
    }

    /**
     * Sends JOB_UPDATED with the id under JOB_ID; the local setters call it while they still hold
     * the list lock.
     */
    public final void broadcastJobUpdated(int jobId) {

        Intent intent = new Intent("com.talvolia.broadcast.JOB_UPDATED");
        intent.putExtra("JOB_ID", jobId);
         broadcaster.sendBroadcast(intent);
    }

    /**
     * Sets the progress locally on the job and on linked copies of it,
     * and notifies when any of them was changed.
     */
    public static void setJobProgress(JobService2 service, int jobId, Job.Progress progress) {

        boolean updated = false;

        synchronized (service.jobs) {

            // A job can appear both as a list entry and as the linked job inside an entry's links,
            // so every entry and every link is checked and no loop stops early; one broadcast
            // covers all changes.
            for (BWJob job : service.jobs) {

                if (job.getId() == jobId) {
                    updated = true;
                    job.setProgress(progress);
                }

                for (BWJobLink link : job.getLinks()) { // local only
                    BWJob linked = link.getLinkedJob();
                    if (linked.getId() == jobId) {
                        updated = true;
                        linked.setProgress(progress);
                    }
                }
            }
            if (updated) {
                service.broadcastJobUpdated(jobId);
            }
        }
    }

    /**
     * Sets the state locally on the job and on linked copies of it,
     * and notifies when any of them was changed.
     */
    public static void setJobState(JobService2 service, int jobId, Job.State state) {

        boolean updated = false;

        synchronized (service.jobs) {

            for (BWJob job : service.jobs) {

                if (job.getId() == jobId) {
                    updated = true;
                    job.setState(state);
                }

                // Same pattern as setJobProgress: list entries and linked copies all take the
                // state, with a single broadcast.
                for (BWJobLink link : job.getLinks()) { // local only
                    BWJob linked = link.getLinkedJob();
                    if (linked.getId() == jobId) {
                        updated = true;
                        linked.setState(state);
                    }
                }
            }
            if (updated) {
                service.broadcastJobUpdated(jobId);
            }
        }
    }

    /**
     * Sends the new progress to the server. On success, the undone count is queried again, the
     * local copies are updated and the page holding the job is reloaded; on failure,
     * previousProgress is written back and the callback gets code 0.
     */
    public void updateJobProgress(int jobId, Job.Progress previousProgress, Job.Progress progress, ProgressCallback callback) {

        FleetManager.UpdateJobProgress(jobId, progress, new CompletionListener() {
            @Override
            public void OnSuccess() {

                FleetManager.GetJobsUndoneCount(new JobUndoneCountHandler(JobService2.this));

                // this will set progress locally only affecting memory stuff
                setJobProgress(JobService2.this, jobId, progress);

                // Read after the local update; page is -1 for a job kept outside paging and for
                // one that is not loaded.
                BWJob updatedJob = getJobById(jobId);
                int page = updatedJob != null ? updatedJob.getPage() : -1; // -1 when not loaded
                // Example: a job on page 2 with currentPage 3 sets currentPage to 1, so
                // loadMoreJobs requests page 2 and replaces that page and the ones after it. Page
                // 1, page -1, or a page beyond currentPage falls to loadJobs(false) instead.
                // Either call is ignored while a load is in flight.
                if (page > 1 && page <= currentPage) {
                    currentPage = page -1; // in case we deal with last page, the loadMoreJobs will set it to same again.
                    // means loads on or above the desired page
                    loadMoreJobs(null);
                }
                else { // then load all
                    loadJobs(false, null);
                }
                // Success is reported once the reload has been started, not when it finishes.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void OnFail(int errorCode, String errorDesc) {

                String reason = "UpdateJobProgress KO: to '" + progress + "'";

                // Writes previousProgress back onto matching entries and linked copies,
                // broadcasting if any matched.
                setJobProgress(JobService2.this, jobId, previousProgress);

                if (callback != null) {
                    callback.onError(reason, 0);
                }
            }
        });
    }

    /**
     * Sets a boolean task's value in memory only. A task matches on both id and title; a match of
     * another type is left alone, and the inner loop stops at the first match either way.
     */
    public static void setBooleanTaskValue(JobService2 service, int jobId, int taskId, String title, boolean bool) {

        synchronized (service.jobs) {

            for (BWJob job : service.jobs) {

                if (job.getId() == jobId) {

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskId && task.getTitle().equals(title)) {
                            if (task.getJobTaskType() == JobTask.JobTaskType._boolean_) {
                                BWJobTaskBoolean task2 = (BWJobTaskBoolean) task;
                                task2.setCurrentValue(bool);
                                service.broadcastJobUpdated(jobId);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching as setBooleanTaskValue, applied to date tasks with a timestamp.
     */
    public static void setDateTaskValue(JobService2 service, int jobId, int taskId, String title, long timeStamp) {

        synchronized (service.jobs) {

            for (BWJob job : service.jobs) {

                if (job.getId() == jobId) {

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskId && task.getTitle().equals(title)) {
                            if (task.getJobTaskType() == JobTask.JobTaskType._date_) {
                                BWJobTaskDate task2 = (BWJobTaskDate) task;
                                task2.setCurrentValue(timeStamp);
                                service.broadcastJobUpdated(jobId);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same matching as setBooleanTaskValue, applied to number tasks.
     */
    public static void setNumberTaskValue(JobService2 service, int jobId, int taskId, String title, double number) {

        synchronized (service.jobs) {

            for (BWJob job : service.jobs) {

                if (job.getId() == jobId) {

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskId && task.getTitle().equals(title)) {
                            if (task.getJobTaskType() == JobTask.JobTaskType._number_) {
                                BWJobTaskNumber task2 = (BWJobTaskNumber) task;
                                task2.setCurrentValue(number);
                                service.broadcastJobUpdated(jobId);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves a job to progressing on the server only when it is in backlog or ready; the current
     * progress is passed as the rollback value, and no callback is given.
     */
    public static void startJob(JobService2 service, int jobId) {

        synchronized (service.jobs) {

            for (BWJob job : service.jobs) {
                if (job.getId() == jobId) {
                    if (job.getProgress() == Job.Progress.backlog || job.getProgress() == Job.Progress.ready) {
                        service.updateJobProgress(jobId, job.getProgress(), Job.Progress.progressing, null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Covers both plain text and text enum tasks, which need different casts; each update sends
     * its own broadcast.
     */
    public final void setTextTaskValue(int jobId, int taskId, String title, String text) {

        synchronized (jobs) {
            for (BWJob job : jobs) {

                if (job.getId() == jobId) {

                    for (BWJobTask task : job.getTasks()) {
                        if (task.getId() == taskId && task.getTitle().equals(title)) {
                            if (task.getJobTaskType() == JobTask.JobTaskType._text_) {
                                BWJobTaskText task2 = (BWJobTaskText) task;
                                task2.setCurrentValue(text);
                                broadcastJobUpdated(jobId);
                            }
                            else if (task.getJobTaskType() == JobTask.JobTaskType._text_enum_) {
                                BWJobTaskTextEnum task2 = (BWJobTaskTextEnum) task;
                                task2.setCurrentValue(text);
                                broadcastJobUpdated(jobId);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A null value asks to clear the task. If the job is done and that task is required on done,
     * the clear is refused locally: the old value is restored, the callback gets code 192 and no
     * request is sent. In every other case, including a null value on a job that is not done, the
     * update goes to the server.
     */
    public void updateJobTaskText(int jobId, int taskId, String title, String oldValue, String value, ProgressCallback callback) {

        if (value == null) // clearing request
        {
            synchronized (jobs) {
                for (BWJob job : jobs) {
                    if (job.getId() == jobId && job.getProgress() == Job.Progress.done) { // local check

                        for (BWJobTask task : job.getTasks()) {
                            if (task.getId() == taskId && task.getTitle().equals(title) && task.isRequiredOnDone()) {

                                // Calls into setTextTaskValue while holding the jobs lock, which
                                // Java's reentrant monitors allow.
                                setTextTaskValue(jobId, taskId, title, oldValue); // reset it

                                String reason = "UpdateJobTask KO: cant do it on done job ad requiredOnDoneTAsk";
                                if (callback != null) {
                                    callback.onError(reason, 192);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }

        FleetManager.UpdateJobTaskText(jobId, title, value, new CompletionListener() {
            @Override
            public void OnSuccess() {

                // The local copy changes only after the server accepts the value; startJob may
                // then move a backlog or ready job to progressing.
                setTextTaskValue(jobId, taskId, title, value);

                startJob(JobService2.this, jobId);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void OnFail(int errorCode, String reason) {

                // The server's description is replaced by a text naming the rejected value.
                reason = "UpdateJobTask KO: to '" + value  + "'";

                setTextTaskValue(jobId, taskId, title, oldValue); // reset it

                if (callback != null) {
                    callback.onError(reason, 0);
                }
            }
        });
    }

    /**
     * Timestamp fields for setJobTime; startTime and endTime also overwrite their estimates, while
     * the estimate fields change only themselves.
     */
    public static enum DateField {
        dueDate,
        startTime,
        endTime,
        startTimeEstimate,
        endTimeEstimate
    }

    /**
     * Applies the timestamp to matching list entries and to matching linked copies in any entry's
     * links, broadcasting once if any matched.
     */
    public static void setJobTime(JobService2 service, int jobId, DateField field, long timeStamp) {

        boolean updated = false;

        synchronized (service.jobs) {

            for (BWJob job : service.jobs) {

                if (job.getId() == jobId) {
                    updated = true;
                    switch (field) {
                        case dueDate:
                             job.setDueTimeStamp(timeStamp);
                             break;
                        case startTime:
                            job.setStartTimeStamp(timeStamp);
                            job.setStartTimeStampEstimate(timeStamp);
                            break;
                        case endTime:
                            job.setEndTimeStamp(timeStamp);
                            job.setEndTimeStampEstimate(timeStamp);
                            break;
                        case startTimeEstimate:
                            job.setStartTimeStampEstimate(timeStamp);
                            break;
                        case endTimeEstimate:
                            job.setEndTimeStampEstimate(timeStamp);
                            break;
                    }
                }
                for (BWJobLink link : job.getLinks()) {
                    BWJob linked = link.getLinkedJob();
                    if (linked.getId() == jobId) {
                        updated = true;
                        switch (field) {
                            case dueDate:
                                linked.setDueTimeStamp(timeStamp);
                                break;
                            case startTime:
                                linked.setStartTimeStamp(timeStamp);
                                linked.setStartTimeStampEstimate(timeStamp);
                                break;
                            case endTime:
                                linked.setEndTimeStamp(timeStamp);
                                linked.setEndTimeStampEstimate(timeStamp);
                                break;
                            case startTimeEstimate:
                                linked.setStartTimeStampEstimate(timeStamp);
                                break;
                            case endTimeEstimate:
                                linked.setEndTimeStampEstimate(timeStamp);
                                break;
                        }
                    }
                }
            }
            if (updated) {
                service.broadcastJobUpdated(jobId);
            }
        }
    }

    /**
     * Static helper that sends JOB_CREATED, with the id under JOB_ID, through the given service's
     * broadcaster.
     */
    public static void broadcastJobCreated(JobService2 service, int jobId) {

        Intent intent = new Intent("com.talvolia.broadcast.JOB_CREATED");
        intent.putExtra("JOB_ID", jobId);
        service.broadcaster.sendBroadcast(intent);
    }

}
