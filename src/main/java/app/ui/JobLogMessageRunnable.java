/*
 * Builds the sentence that describes one job log entry and writes it into the row's title view. It
 * runs on the UI thread with names resolved beforehand. It first checks that the row still shows
 * the same log, then switches on the log type to pick a string resource and the order of its
 * arguments. Types that record a change read extra data by casting the log to its subtype:
 * vehicle, priority, progress, time or task. Any type not listed leaves the title empty.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLog;
import com.talvolia.datamodel.BWJobLogIdentityVehicle;
import com.talvolia.datamodel.BWJobLogPriority;
import com.talvolia.datamodel.BWJobLogProgress;
import com.talvolia.datamodel.BWJobLogTask;
import com.talvolia.datamodel.BWJobLogTime;

import app.common.DateFormatter;

import gov.ca.dmv.testbuddy.R;

public class JobLogMessageRunnable implements Runnable {

    public final JobLogAdapter.JobLogViewHolder holder;
    public final BWJobLog log;
    public final String actorName;
    public final String targetName;
    public final Context context;

    public JobLogMessageRunnable(JobLogAdapter.JobLogViewHolder parent, BWJobLog in, String actor, String target, Context context) {
        this.holder = parent;
        this.log = in;
        this.actorName = actor;
        this.targetName = target;
        this.context = context;
    }

    @Override
    public void run() {

        String message = "";

        // The id of the log captured when the names were looked up is compared with the row's
        // current log. If the row was rebound since, it is left alone, so the text of one entry
        // never lands on another.
        if (log.getId() != this.holder.log.getId()) {
            return;
        }

        // The type and the subtype casts below use the row's current log, which has the captured
        // log's id once the check above passes.
        switch (this.holder.log.getType()) {
            case _create_:
                message = holder.resources.getString(R.string.job_log_create, actorName, holder.log.getJobTitle());
                break;

            // Scheduling and viewing entries, like creation, need only the actor and the job
            // title.
            case _schedule_:
                message = holder.resources.getString(R.string.job_log_schedule, actorName, holder.log.getJobTitle());
                break;

            case _view_:
                message = holder.resources.getString(R.string.job_log_view, actorName, holder.log.getJobTitle());
                break;

            // Add and remove cases with a target pass the target name before the job title, while
            // change cases pass the job title first. The argument order must match each resource's
            // placeholders.
            case _addCustomer_:
                message = holder.resources.getString(R.string.job_log_add_customer, actorName, targetName, holder.log.getJobTitle());
                break;

            case _changeCustomer_:
                message = holder.resources.getString(R.string.job_log_change_customer, actorName, holder.log.getJobTitle(), targetName);
                break;

            case _changeAssignee_:
                message = holder.resources.getString(R.string.job_log_change_assignee, actorName, holder.log.getJobTitle(), targetName);
                break;

            // Adding and removing an assignee both use the target-first order.
            case _addAssignee_:
                message = holder.resources.getString(R.string.job_log_add_assignee, actorName, targetName, holder.log.getJobTitle());
                break;

            case _removeAssignee_:
                message = holder.resources.getString(R.string.job_log_remove_assignee, actorName, targetName, holder.log.getJobTitle());
                break;

            case _addVehicle_:
                // Vehicle cases show the label after the change; the log must be a
                // BWJobLogIdentityVehicle or the cast throws.
                String resultV = ((BWJobLogIdentityVehicle) holder.log).getAfterLabel();
                message = holder.resources.getString(R.string.job_log_add_vehicle, actorName, resultV, holder.log.getJobTitle());
                break;

            case _changeVehicle_:
                String resultV2 = ((BWJobLogIdentityVehicle) holder.log).getAfterLabel();
                message = holder.resources.getString(R.string.job_log_change_vehicle, actorName, holder.log.getJobTitle(), resultV2);
                break;

            case _changePriority_:
                // The after-change priority is turned into text through BWJob with the runnable's
                // context.
                String priority = BWJob.getPriorityString(context, ((BWJobLogPriority) this.holder.log).getAfterPriority());
                message = holder.resources.getString(R.string.job_log_change_priority, actorName, priority, holder.log.getJobTitle());
                break;

            case _changeProgress_:
                // Progress likewise uses only the after-change value, so the earlier value is not
                // shown.
                String progress = BWJob.getProgressString(context, ((BWJobLogProgress) this.holder.log).getAfterProgress());
                message = holder.resources.getString(R.string.job_log_change_progress, actorName, progress, holder.log.getJobTitle());
                break;

            // Comment and file entries name only the actor and the job, with no detail of what was
            // added.
            case _addComment_:
                message = holder.resources.getString(R.string.job_log_add_comment, actorName, holder.log.getJobTitle());
                break;

            case _addFile_:
                message = holder.resources.getString(R.string.job_log_add_file, actorName, holder.log.getJobTitle());
                break;

            case _addStartTime_:
                // Add-time cases format only the after time, passing null as the range end.
                String startTime = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_add_start_time, actorName, holder.log.getJobTitle(), startTime);
                break;

            case _changeStartTime_:
                // Change-time cases format the before and after times separately and pass them in
                // that order after the job title.
                String startTime2 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getBeforeTime(), null);
                String startTime3 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_change_start_time, actorName, holder.log.getJobTitle(), startTime2, startTime3);
                break;

            case _addEndTime_:
                String endTime = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_add_end_time, actorName, holder.log.getJobTitle(), endTime);
                break;

            case _changeEndTime_:
                String endTime2 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getBeforeTime(), null);
                String endTime3 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_change_end_time, actorName, holder.log.getJobTitle(), endTime2, endTime3);
                break;

            // Due dates follow the same add and change pattern as the start and end times.
            case _addDueDate_:
                String dueDate = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_add_due_date, actorName, holder.log.getJobTitle(), dueDate);
                break;

            case _changeDueDate_:
                String dueDate2 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getBeforeTime(), null);
                String dueDate3 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_change_due_date, actorName, holder.log.getJobTitle(), dueDate2, dueDate3);
                break;

            case _addTaskValue_:
                // Task cases show the title of the task after the change, taken from the
                // BWJobLogTask, for both add and change.
                String title = ((BWJobLogTask) this.holder.log).getAfterTask().getTitle();
                message = holder.resources.getString(R.string.job_log_add_task_value, actorName, title, holder.log.getJobTitle());
                break;

            case _changeTaskValue_:
                String title2 = ((BWJobLogTask) this.holder.log).getAfterTask().getTitle();
                message = holder.resources.getString(R.string.job_log_change_task_value, actorName, title2, holder.log.getJobTitle());
                break;

            // Estimate entries repeat the time pattern with their own resources.
            case _addStartTimeEstimate_:
                String estimate = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_add_start_time_estimate, actorName, holder.log.getJobTitle(), estimate);
                break;

            case _changeStartTimeEstimate_:
                String estimate2 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getBeforeTime(), null);
                String estimate3 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_change_start_time_estimate, actorName, holder.log.getJobTitle(), estimate2, estimate3);
                break;

            case _addEndTimeEstimate_:
                String endEstimate = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_add_end_time_estimate, actorName, holder.log.getJobTitle(), endEstimate);
                break;

            // As with the other changes, the before estimate comes first and the after estimate
            // second.
            case _changeEndTimeEstimate_:
                String endEstimate2 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getBeforeTime(), null);
                String endEstimate3 = DateFormatter.formatDateRange(context, ((BWJobLogTime) this.holder.log).getAfterTime(), null);
                message = holder.resources.getString(R.string.job_log_change_end_time_estimate, actorName, holder.log.getJobTitle(), endEstimate2, endEstimate3);
                break;

            // Unlisted types clear the title rather than keep text from an earlier bind.
            default:
                message = "";
                break;
        }

        // The text is set here, on the UI thread the runnable was posted to.
        this.holder.titleView.setText(message);
    }
}
