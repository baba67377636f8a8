/*
 * Copies one JobLog entry into a plain object: its id, time stamp and zone, signing identity data
 * and type. It also takes a snapshot of the job's title, assignee ids, customer id and customer
 * access flags. newInstance picks the subclass that matches the log type. isReadable decides from
 * that snapshot whether the current account may see the entry.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.common.Account;
import app.common.DateFormatter;

import com.mivaren.context.Identity;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.Job;
import com.mivaren.context.JobLog;
import com.mivaren.context.JobLogComment;
import com.mivaren.context.JobLogFile;
import com.mivaren.context.JobLogIdentityHuman;
import com.mivaren.context.JobLogIdentityVehicle;
import com.mivaren.context.JobLogPriority;
import com.mivaren.context.JobLogProgress;
import com.mivaren.context.JobLogTask;
import com.mivaren.context.JobLogTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BWJobLog {
    private int id;
    private List<Long> jobAssigneeIds;
    private Long jobCustomerId;
    private boolean jobIsReadableByCustomer;
    private boolean jobIsWritableByCustomer;
    private int jobId;
    private String jobTitle;
    private long signedIdentityId;
    private List<String> signedInPrivateKeys;
    private long timeStamp;
    private TimeZone timeZone;
    private JobLog.Type type;

    public BWJobLog(JobLog jobLog) {
        id = jobLog.Id();

        Job job = jobLog.Job();
        jobId = job.Id();
        jobTitle = job.Title();

        jobAssigneeIds = new ArrayList<Long>();
        // Ids are stored as Long, so isReadable's contains call, whose long argument is boxed to
        // Long, matches them by value.
        for(IdentityHuman identityHuman : job.Assignees())
            jobAssigneeIds.add(Long.valueOf(((Identity)identityHuman).Id()));
        // The customer's id is widened to long and boxed into jobCustomerId.
        jobCustomerId = (long) ((Identity) job.CustomerIdentity()).Id();
        jobIsReadableByCustomer = job.IsReadableByCustomer();
        jobIsWritableByCustomer = job.IsWritableByCustomer();

        timeStamp = jobLog.Time();
        timeZone = jobLog.TimeZone();
        signedIdentityId = jobLog.SignedInIdentityId();
        signedInPrivateKeys = jobLog.SignedInIdentityPrivateKeys();
        type = jobLog.Type();
    }

    /**
     * Chooses a wrapper by log type and casts job_log to the matching JobLog subtype; if an
     * object's class does not match its Type, the cast throws ClassCastException. All start, end,
     * due-date and estimate time changes share BWJobLogTime. create, schedule, view and any
     * unlisted type get the plain base class.
     */
    public static BWJobLog newInstance(JobLog job_log) {
        BWJobLog job_child;

        switch(job_log.Type()) {
            case _addAssignee_:
            case _changeAssignee_:
            case _removeAssignee_:
            case _addCustomer_:
            case _changeCustomer_:
                job_child = new BWJobLogIdentityHuman((JobLogIdentityHuman) job_log);
                break;
            case _addVehicle_:
            case _changeVehicle_:
                job_child = new BWJobLogIdentityVehicle((JobLogIdentityVehicle) job_log);
                break;
            case _changePriority_:
                job_child = new BWJobLogPriority((JobLogPriority) job_log);
                break;
            case _changeProgress_:
                job_child = new BWJobLogProgress((JobLogProgress) job_log);
                break;
            case _addComment_:
                job_child = new BWJobLogComment((JobLogComment) job_log);
                break;
            case _create_:
            case _schedule_:
            case _view_:
                job_child = new BWJobLog(job_log);
                break;
            case _addFile_:
                job_child = new BWJobLogFile((JobLogFile) job_log);
                break;
            case _addStartTime_:
            case _changeStartTime_:
            case _addEndTime_:
            case _changeEndTime_:
            case _addDueDate_:
            case _changeDueDate_:
                job_child = new BWJobLogTime((JobLogTime) job_log);
                break;
            case _addTaskValue_:
            case _changeTaskValue_:
                job_child = new BWJobLogTask((JobLogTask) job_log);
                break;
            case _addStartTimeEstimate_:
            case _changeStartTimeEstimate_:
                job_child = new BWJobLogTime((JobLogTime) job_log);
                break;
            case _addEndTimeEstimate_:
            case _changeEndTimeEstimate_:
                job_child = new BWJobLogTime((JobLogTime) job_log);
                break;
            default:
                job_child = new BWJobLog(job_log);
        }

        return job_child;
    }

    public int getId() {
        return id;
    }

    public int getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public long getSignedIdentityId() {
        return signedIdentityId;
    }

    public List<String> getSignedInPrivateKeys() {
        return signedInPrivateKeys;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTimeString(Context context) {
        // Formats the stored time stamp in the zone recorded with the log, not the device's zone.
        return DateFormatter.formatDateRange(context, timeStamp, timeZone);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public JobLog.Type getType() {
        return type;
    }

    /**
     * && binds tighter than ||, so the entry is readable if the user is an assignee, or if the
     * user is the customer and customer reading is allowed. For example, with user 7, assignees
     * [3], customer 7 and readable true, the result is true. Comparing jobCustomerId to a long
     * unboxes it.
     */
    public boolean isReadable(Context context) {
        long user_identity_id = Account.getInstance(context).getConsumerId();

        return jobAssigneeIds.contains(user_identity_id) ||
                jobCustomerId == user_identity_id && jobIsReadableByCustomer;
    }

}
