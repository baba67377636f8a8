/*
 * Turns a Job record from the context library into an editable view model: the constructor copies
 * every scalar and wraps each nested task, attachment, address, tag, person and vehicle in its BW
 * counterpart. Linked jobs are built only by the outermost construction on the thread. The copy
 * constructor gives a working copy whose lists can be edited apart from the original. Static
 * helpers and instance getters turn enums, ids and epoch times into localized text, falling back
 * to the enum's name when no resource matches, and they format every job time in the job's own
 * zone. Permission checks compare the signed-in consumer id from Account with the assignee,
 * customer, creator and dispatcher ids each time they are asked, so nothing about the user is
 * cached in the job.
 */
package com.talvolia.datamodel;

import android.content.Context;

import androidx.core.content.ContextCompat;

import app.common.Account;
import app.common.DateFormatter;

import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.Job;
import com.mivaren.context.JobLink;
import com.mivaren.context.JobTask;
import com.mivaren.context.TelematicsEventType;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A job (work order) as the app shows and edits it. Times are epoch milliseconds, 0 meaning unset,
 * all in the job's time zone.
 *
 * Permissions follow the rule of BWJobLog.isReadable: the user (Account.getConsumerId) reads a
 * job as one of its assignees, or as its customer when the job is readable by the customer, and
 * edits it likewise when the job is writable by the customer. The creator and the dispatcher may
 * delete it.
 */
public class BWJob {
    /**
     * Depth of BWJob(Job) constructions on this thread. A linked job is built inside its owner's
     * constructor and is held without links of its own, so that two jobs linking to each other do
     * not build each other forever.
     */
    private static final ThreadLocal<int[]> BUILD_DEPTH = new ThreadLocal<int[]>() {
        // Each thread starts with its own one-element counter at 0; an array is used so the
        // constructor can raise and lower it in place without calling set.
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private int id;
    private int orgId;
    private String title;
    private String shortTitle;
    private String description;
    private Job.Type type;
    private Job.Progress progress;
    private Job.Priority priority;
    private Job.State state;
    /**
     * The lists start empty and are either filled by the Job constructor or replaced by new lists
     * in the copy constructor, so none of them is ever null.
     */
    private List<BWJobTask> tasks = new ArrayList<>();
    private List<BWJobLink> links = new ArrayList<>();
    private List<BWAttachment> attachments = new ArrayList<>();
    private List<BWAddress> addresses = new ArrayList<>();
    private List<BWTag> tags = new ArrayList<>();
    private List<BWHumanIdentity> assignees = new ArrayList<>();
    private BWHumanIdentity creatorIdentity;
    private BWHumanIdentity customerIdentity;
    private BWHumanIdentity dispatcherIdentity;
    private BWVehicleIdentity entityIdentity;
    private boolean hasEntity;
    private long dueTimeStamp;
    private long startTimeStamp;
    private long endTimeStamp;
    private long startTimeStampEstimate;
    private long endTimeStampEstimate;
    private long createdAt;
    private TimeZone timeZone;
    private int timeEstimateMinutes;
    private boolean schedulable;
    private boolean systemAutoUpdate;
    private String url;
    private String geoFenceId;
    private long telematicsEventId;
    private TelematicsEventType telematicsEventType;
    private boolean offsite;
    private boolean lockedForAssignee;
    private boolean readableByCustomer;
    private boolean writableByCustomer;
    /**
     * Stays -1 until setPage is called; building from a Job always starts here, while the copy
     * constructor carries the source's page over.
     */
    private int page = -1;

    public BWJob(Job job) {
        id = job.Id();
        orgId = job.OrgId();
        title = job.Title();
        shortTitle = job.ShortTitle();
        // A null description becomes empty, so getDescription never returns null for a job built
        // from a Job record.
        description = job.Description() == null ? "" : job.Description();
        type = job.Type();
        progress = job.Progress();
        priority = job.Priority();
        state = job.State();
        for (JobTask task : job.Tasks()) {
            tasks.add(BWJobTask.newInstance(task));
        }
        for (Attachment attachment : job.Attachments()) {
            attachments.add(new BWAttachment(attachment));
        }
        for (Address address : job.Addresses()) {
            addresses.add(new BWAddress(address));
        }
        for (String tag : job.Tags()) {
            tags.add(new BWTag(tag));
        }
        for (IdentityHuman assignee : job.Assignees()) {
            assignees.add(new BWHumanIdentity(assignee));
        }
        // The three identities are always wrapped and never left null, which is what lets
        // isCustomer, hasCustomer and canDelete call getId on them directly.
        creatorIdentity = new BWHumanIdentity(job.CreatorIdentity());
        customerIdentity = new BWHumanIdentity(job.CustomerIdentity());
        dispatcherIdentity = new BWHumanIdentity(job.DispatcherIdentity());
        // Read before the wrapper on the next line is built, and that wrapper is built even when
        // EntityIdentity is null; after this point only the flag shows whether the source had a
        // vehicle.
        hasEntity = job.EntityIdentity() != null;
        entityIdentity = new BWVehicleIdentity(job.EntityIdentity(), orgId);
        dueTimeStamp = job.DueDate();
        startTimeStamp = job.StartTime();
        endTimeStamp = job.EndTime();
        startTimeStampEstimate = job.StartTimeEstimate();
        endTimeStampEstimate = job.EndTimeEstimate();
        createdAt = job.CreatedAt();
        timeZone = job.TimeZone();
        timeEstimateMinutes = job.TimeEstimateMinutes();
        schedulable = job.IsSchedulable();
        systemAutoUpdate = job.IsSystemAutoUpdate();
        url = job.Url();
        geoFenceId = job.GeoFenceId();
        telematicsEventId = job.TelematicsEventId();
        telematicsEventType = job.TelematicsEventType();
        offsite = job.IsOffsite();
        lockedForAssignee = job.IsLockedForAssignee();
        readableByCustomer = job.IsReadableByCustomer();
        writableByCustomer = job.IsWritableByCustomer();

        int[] depth = BUILD_DEPTH.get();
        // Only the outermost BWJob on this thread, at depth 0, builds links. It raises the counter
        // first, so any BWJob made while wrapping a link sees depth 1 and skips its own links.
        // Example: A links to B and B links back to A; building A builds B with no links, and the
        // recursion stops there.
        if (depth[0] == 0) {
            depth[0]++;
            try {
                for (JobLink link : job.Links()) {
                    links.add(new BWJobLink(id, link));
                }
            } finally {
                depth[0]--;
            }
        }
    }

    /**
     * A copy whose fields and lists can change without touching the original. The tasks, links
     * and identities themselves are shared.
     */
    public BWJob(BWJob other) {
        id = other.id;
        orgId = other.orgId;
        title = other.title;
        shortTitle = other.shortTitle;
        description = other.description;
        type = other.type;
        progress = other.progress;
        priority = other.priority;
        state = other.state;
        // New list objects with the same elements: adding or removing a task on the copy leaves
        // the original's list alone, but setting a value on a shared BWJobTask changes it for both
        // jobs.
        tasks = new ArrayList<>(other.tasks);
        links = new ArrayList<>(other.links);
        attachments = new ArrayList<>(other.attachments);
        addresses = new ArrayList<>(other.addresses);
        tags = new ArrayList<>(other.tags);
        assignees = new ArrayList<>(other.assignees);
        creatorIdentity = other.creatorIdentity;
        customerIdentity = other.customerIdentity;
        dispatcherIdentity = other.dispatcherIdentity;
        entityIdentity = other.entityIdentity;
        hasEntity = other.hasEntity;
        dueTimeStamp = other.dueTimeStamp;
        startTimeStamp = other.startTimeStamp;
        endTimeStamp = other.endTimeStamp;
        startTimeStampEstimate = other.startTimeStampEstimate;
        endTimeStampEstimate = other.endTimeStampEstimate;
        createdAt = other.createdAt;
        timeZone = other.timeZone;
        timeEstimateMinutes = other.timeEstimateMinutes;
        schedulable = other.schedulable;
        systemAutoUpdate = other.systemAutoUpdate;
        url = other.url;
        geoFenceId = other.geoFenceId;
        telematicsEventId = other.telematicsEventId;
        telematicsEventType = other.telematicsEventType;
        offsite = other.offsite;
        lockedForAssignee = other.lockedForAssignee;
        readableByCustomer = other.readableByCustomer;
        writableByCustomer = other.writableByCustomer;
        page = other.page;
    }

    // ---- display strings of the job's enums

    public static String getProgressString(Context context, Job.Progress progress) {
        int stringId;
        // Constants that have a resource are looked up after the switch; any other constant
        // returns its raw name from the default branch, and a null progress throws
        // NullPointerException at the switch. The other enum helpers below follow the same
        // pattern.
        switch (progress) {
            case backlog:
                stringId = R.string.progress_backlog;
                break;
            case ready:
                stringId = R.string.progress_ready;
                break;
            case progressing:
                stringId = R.string.progress_progressing;
                break;
            case done:
                stringId = R.string.progress_done;
                break;
            default:
                return progress.name();
        }
        return context.getString(stringId);
    }

    public static String getPriorityString(Context context, Job.Priority priority) {
        int stringId;
        switch (priority) {
            case low:
                stringId = R.string.priority_low;
                break;
            case medium:
                stringId = R.string.priority_medium;
                break;
            case high:
                stringId = R.string.priority_high;
                break;
            default:
                return priority.name();
        }
        return context.getString(stringId);
    }

    public static String getStateString(Context context, Job.State state) {
        int stringId;
        switch (state) {
            case none:
                stringId = R.string.state_none;
                break;
            case successful:
                stringId = R.string.state_successful;
                break;
            case unsuccessful:
                stringId = R.string.state_unsuccessful;
                break;
            default:
                return state.name();
        }
        return context.getString(stringId);
    }

    /**
     * The texts of all states, in the order of Job.State.
     */
    public static ArrayList<String> getAllStateString(Context context) {
        // Index i holds the text for Job.State.values()[i], so a position picked from these texts
        // maps straight back to its state.
        ArrayList<String> strings = new ArrayList<>();
        for (Job.State state : Job.State.values()) {
            strings.add(getStateString(context, state));
        }
        return strings;
    }

    public static String getHierarchyString(Context context, Job.Hierarchy hierarchy) {
        switch (hierarchy) {
            case main:
                return context.getString(R.string.hierarchy_main);
            case sub:
                return context.getString(R.string.hierarchy_sub);
            default:
                return hierarchy.name();
        }
    }

    public static String getUpdateString(Context context, Job.Update update) {
        switch (update) {
            case user:
                return context.getString(R.string.update_user);
            case system:
                return context.getString(R.string.update_system);
            default:
                return update.name();
        }
    }

    // ---- permissions

    private static long userId(Context context) {
        // Read from the Account singleton on every call, so the checks follow whichever consumer
        // is signed in now, not the one signed in when the job was built.
        return Account.getInstance(context).getConsumerId();
    }

    private boolean isAssignee(long userId) {
        // Linear scan that stops at the first assignee whose id matches; it is false on an empty
        // assignee list.
        for (BWHumanIdentity assignee : assignees) {
            if (assignee.getId() == userId) {
                return true;
            }
        }
        return false;
    }

    private boolean isCustomer(long userId) {
        return customerIdentity.getId() == userId;
    }

    public boolean isReadable(Context context) {
        long user = userId(context);
        // && binds tighter than ||, so this reads as assignee OR (customer AND
        // readableByCustomer). An assignee may read whatever the flags say, while a customer who
        // is not an assignee may read only when the flag is set.
        return isAssignee(user) || isCustomer(user) && readableByCustomer;
    }

    private boolean isWritable(Context context) {
        long user = userId(context);
        // Same shape as isReadable, but it tests writableByCustomer on its own, without looking at
        // readableByCustomer.
        return isAssignee(user) || isCustomer(user) && writableByCustomer;
    }

    /**
     * Every canEdit method currently answers with isWritable, so all editing rights change
     * together unless one of them is given its own rule here.
     */
    public boolean canEditAttachments(Context context) {
        return isWritable(context);
    }

    public boolean canEditComments(Context context) {
        return isWritable(context);
    }

    public boolean canEditDates(Context context) {
        return isWritable(context);
    }

    public boolean canEditEntity(Context context) {
        return isWritable(context);
    }

    public boolean canEditLinkedJobs(Context context) {
        return isWritable(context);
    }

    public boolean canEditProgress(Context context) {
        return isWritable(context);
    }

    public boolean canEditTasks(Context context) {
        return isWritable(context);
    }

    public boolean canDelete(Context context) {
        long user = userId(context);
        // Only the creator or the dispatcher may delete; being an assignee or the customer does
        // not count here.
        return creatorIdentity.getId() == user || dispatcherIdentity.getId() == user;
    }

    /**
     * True when the job is locked for its assignees and the user is one of them.
     */
    public boolean isLockedForAssignee(Context context) {
        // A customer who is not an assignee is never locked by this check, even when
        // lockedForAssignee is set.
        return lockedForAssignee && isAssignee(userId(context));
    }

    // ---- progress steps: backlog, ready, progressing, done; the ends stay where they are

    public Job.Progress getNextProgress() {
        Job.Progress[] all = Job.Progress.values();
        // Steps by the declaration order of Job.Progress and clamps at the last constant. Example:
        // ready moves to progressing, while done stays done, because min(ordinal + 1, length - 1)
        // equals done's own ordinal.
        return all[Math.min(progress.ordinal() + 1, all.length - 1)];
    }

    public Job.Progress getPreviousProgress() {
        // Clamps at ordinal 0, so the first constant, backlog in the order above, is its own
        // previous step.
        return Job.Progress.values()[Math.max(progress.ordinal() - 1, 0)];
    }

    public String getNextProgressString(Context context) {
        return getProgressString(context, getNextProgress());
    }

    public String getPreviousProgressString(Context context) {
        return getProgressString(context, getPreviousProgress());
    }

    // ---- other display strings

    private String date(Context context, long time) {
        // Every job time is formatted in the job's zone, not the device's;
        // BWJobTaskDate.getValueString uses the device zone instead, so the same instant can read
        // differently in the two places.
        return DateFormatter.formatDateRange(context, time, timeZone);
    }

    public String getDueDateString(Context context) {
        return date(context, dueTimeStamp);
    }

    public String getStartDateString(Context context) {
        return date(context, startTimeStamp);
    }

    public String getEndDateString(Context context) {
        return date(context, endTimeStamp);
    }

    public String getStartDateEstimateString(Context context) {
        return date(context, startTimeStampEstimate);
    }

    public String getEndDateEstimateString(Context context) {
        return date(context, endTimeStampEstimate);
    }

    /**
     * "start - end"; an unset end leaves "start", an unset start shows as NA.
     */
    public String getScheduleDatesString(Context context) {
        return range(context, startTimeStamp, endTimeStamp);
    }

    public String getScheduleDatesEstimateString(Context context) {
        return range(context, startTimeStampEstimate, endTimeStampEstimate);
    }

    private String range(Context context, long start, long end) {
        // Only end is tested against 0, so an unset end drops the separator entirely rather than
        // printing a trailing dash.
        return end == 0 ? date(context, start) : date(context, start) + " - " + date(context, end);
    }

    public String getEntityNameString(Context context) {
        return entityIdentity.getDescriptionString(context);
    }

    public String getJobIdString(Context context) {
        // context is not used; an id of 42 gives "#42".
        return "#" + id;
    }

    public String getJobTypeString(Context context) {
        // Any type other than link and file, including job itself, falls to the default job text;
        // getJobBackgroundColor below picks its color with the same split.
        switch (type) {
            case link:
                return context.getString(R.string.job_type_link);
            case file:
                return context.getString(R.string.job_type_file);
            default:
                return context.getString(R.string.job_type_job);
        }
    }

    public int getJobBackgroundColor(Context context) {
        switch (type) {
            case link:
                return ContextCompat.getColor(context, R.color.job_type_link);
            case file:
                return ContextCompat.getColor(context, R.color.job_type_file);
            default:
                return ContextCompat.getColor(context, R.color.job_type_job);
        }
    }

    public int getJobFontColor(Context context) {
        return ContextCompat.getColor(context, R.color.white);
    }

    /**
     * The job was made from this event, so its creation time is the event's time.
     */
    public String getTelematicsEventTimeString(Context context) {
        return date(context, createdAt);
    }

    public String getTelematicsEventTypeString(Context context) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        if (telematicsEventType == null) {
            return context.getString(R.string.NA);
        }
        switch (telematicsEventType) {
            case ACCEL:
                return context.getString(R.string.Acceleration);
            case BRAKE:
                return context.getString(R.string.Brake);
            case LEFT:
            // LEFT and RIGHT share one Cornering text.
            case RIGHT:
                return context.getString(R.string.Cornering);
            case SPEED:
                return context.getString(R.string.Speed);
            case PHONE:
                return context.getString(R.string.PhoneHandling);
            default:
                return telematicsEventType.name();
        }
    }

    // ---- what the job has

    public boolean hasCustomer() {
        // An id of 0 means no customer; customerIdentity itself is never null, so this id test is
        // the only way to tell.
        return customerIdentity.getId() != 0;
    }

    /**
     * The job has a vehicle slot; getEntityIdentity has id 0 while it is empty.
     */
    public boolean hasEntity() {
        return hasEntity;
    }

    /**
     * A job with a vehicle slot can't be done while the slot is empty.
     */
    public boolean isVehicleMissing() {
        // With no vehicle slot this is always false; with one, any id of 0 or below counts as
        // missing. After setVehicle it depends only on the new vehicle's id.
        return hasEntity && entityIdentity.getId() <= 0;
    }

    public boolean hasDate() {
        // Which fields count depends on schedulable. Example: a non-schedulable job with no due
        // date but a 30 minute estimate counts as having a date, while a schedulable job counts
        // only its start or end.
        return schedulable ? startTimeStamp != 0 || endTimeStamp != 0 : dueTimeStamp != 0 || timeEstimateMinutes != 0;
    }

    public boolean hasDateEstimate() {
        // Looks only at the estimate timestamps; timeEstimateMinutes is covered separately by
        // hasTimeEstimate.
        return startTimeStampEstimate != 0 || endTimeStampEstimate != 0;
    }

    public boolean hasTimeEstimate() {
        return timeEstimateMinutes > 0;
    }

    public boolean hasTelematicsEvent() {
        // Ids of 0 or below count as no event.
        return telematicsEventId > 0;
    }

    /**
     * A journey can be made for an offsite job with addresses.
     */
    public boolean hasJourneyCreator() {
        return offsite && !addresses.isEmpty();
    }

    // ---- lists

    public void addAttachment(BWAttachment attachment) {
        // Adds to this job's own list; if the job was made by the copy constructor, the original
        // does not see the new attachment.
        attachments.add(attachment);
    }

    public void removeAttachment(int attachmentId) {
        BWAttachment.removeFrom(attachments, attachmentId);
    }

    /**
     * Each assignee's id with its private keys, for the personal info lookup.
     */
    public Map<Long, List<String>> getAssigneesSecureIds() {
        // Builds a fresh map on each call; when two assignees share an id, only the later one's
        // keys remain. The key lists are put in as getPrivateKeys returns them and are not copied
        // here.
        Map<Long, List<String>> ids = new HashMap<>();
        for (BWHumanIdentity assignee : assignees) {
            ids.put((long) assignee.getId(), assignee.getPrivateKeys());
        }
        return ids;
    }

    public List<BWJobLink> getLinksOfType(BWJobLink.Type linkType) {
        // Always returns a new list, empty when nothing matches, with the links in their stored
        // order.
        List<BWJobLink> ofType = new ArrayList<>();
        for (BWJobLink link : links) {
            if (link.getType() == linkType) {
                ofType.add(link);
            }
        }
        return ofType;
    }

    // ---- accessors

    public List<BWAddress> getAddresses() {
        // The list accessors hand out the job's own lists, so a caller that adds or removes
        // through them changes this job.
        return addresses;
    }

    public List<BWHumanIdentity> getAssignees() {
        return assignees;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public BWHumanIdentity getCreatorIdentity() {
        return creatorIdentity;
    }

    public BWHumanIdentity getCustomerIdentity() {
        return customerIdentity;
    }

    public String getDescription() {
        return description;
    }

    public BWHumanIdentity getDispatcherIdentity() {
        return dispatcherIdentity;
    }

    public long getDueTimeStamp() {
        return dueTimeStamp;
    }

    /**
     * The due, start, end and estimate zone getters all return the same single timeZone; the job
     * keeps no separate zone for each time.
     */
    public TimeZone getDueTimeZone() {
        return timeZone;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getEndTimeStampEstimate() {
        return endTimeStampEstimate;
    }

    public TimeZone getEndTimeZone() {
        return timeZone;
    }

    public TimeZone getEndTimeZoneEstimate() {
        return timeZone;
    }

    public BWVehicleIdentity getEntityIdentity() {
        return entityIdentity;
    }

    public String getGeoFenceId() {
        return geoFenceId;
    }

    public int getId() {
        return id;
    }

    public List<BWJobLink> getLinks() {
        return links;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getPage() {
        return page;
    }

    public Job.Priority getPriority() {
        return priority;
    }

    public Job.Progress getProgress() {
        return progress;
    }

    /**
     * The short title, or the title when there is none.
     */
    public String getShortTitle() {
        return shortTitle == null || shortTitle.isEmpty() ? title : shortTitle;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getStartTimeStampEstimate() {
        return startTimeStampEstimate;
    }

    public TimeZone getStartTimeZone() {
        return timeZone;
    }

    public TimeZone getStartTimeZoneEstimate() {
        return timeZone;
    }

    public List<BWTag> getTags() {
        return tags;
    }

    public List<BWJobTask> getTasks() {
        return tasks;
    }

    public long getTelematicsEventId() {
        return telematicsEventId;
    }

    public int getTimeEstimateMinutes() {
        return timeEstimateMinutes;
    }

    public String getTitle() {
        return title;
    }

    public Job.Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOffsite() {
        return offsite;
    }

    public boolean isSchedulable() {
        return schedulable;
    }

    public boolean isSystemAutoUpdate() {
        return systemAutoUpdate;
    }

    public Job.State state() {
        return state;
    }

    public void setDueTimeStamp(long dueTimeStamp) {
        // Setters store the value as given: 0 turns a time back to unset, and no order between
        // start and end is enforced here.
        this.dueTimeStamp = dueTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setEndTimeStampEstimate(long endTimeStampEstimate) {
        this.endTimeStampEstimate = endTimeStampEstimate;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setProgress(Job.Progress progress) {
        // Accepts any constant; getNextProgress and getPreviousProgress then step from whatever is
        // set here.
        this.progress = progress;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setStartTimeStampEstimate(long startTimeStampEstimate) {
        this.startTimeStampEstimate = startTimeStampEstimate;
    }

    public void setState(Job.State state) {
        this.state = state;
    }

    /**
     * Fills the vehicle slot.
     */
    public void setVehicle(BWVehicleIdentity vehicle) {
        // Marks the slot as present even for a job built without one, so from then on
        // isVehicleMissing depends only on this vehicle's id.
        entityIdentity = vehicle;
        hasEntity = true;
    }
}
