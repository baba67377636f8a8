// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A fleet job (work order). JSON: id, orgId, templateId, title, shortTitle, description, type,
 * progress, priority, state (enum names), tasks ([JobTask]), attachments ([Attachment]),
 * addresses ([Address]), assignees ([IdentityHuman]), creator, customer, dispatcher
 * (IdentityHuman), vehicle (IdentityVehicle), dueDate, startTime, endTime, startTimeEstimate,
 * endTimeEstimate, createdAt (epoch ms, 0 = unset), timeZone, timeEstimateMinutes, schedulable,
 * autoUpdate, viewed, url, tags ([String]), geoFenceId, telematicsEventId, telematicsEventType,
 * contactName, contactPhone, contactEmail, orgName, offsite, lockedForAssignee,
 * readableByCustomer, writableByCustomer. Links live in the store (see Links()).
 */
public class Job extends CkBase {
    public enum Progress {
        backlog,
        ready,
        progressing,
        done
    }

    public enum Priority {
        low,
        medium,
        high
    }

    public enum Type {
        job,
        link,
        file
    }

    public enum State {
        none,
        successful,
        unsuccessful
    }

    public enum Hierarchy {
        main,
        sub
    }

    public enum Update {
        user,
        system
    }

    public Job(JSONObject data) {
        super(data);
    }

    public static int StateId(State state) {
        return state.ordinal();
    }

    public int Id() {
        return i("id");
    }

    public int OrgId() {
        return i("orgId");
    }

    public long TemplateId() {
        return l("templateId");
    }

    public String Title() {
        return s("title");
    }

    public String ShortTitle() {
        return s("shortTitle");
    }

    public String Description() {
        return s("description");
    }

    public Type Type() {
        return en(Type.class, "type", Type.job);
    }

    public Progress Progress() {
        return en(Progress.class, "progress", Progress.backlog);
    }

    public Priority Priority() {
        return en(Priority.class, "priority", Priority.medium);
    }

    public State State() {
        return en(State.class, "state", State.none);
    }

    public ArrayList<JobTask> Tasks() {
        return list("tasks", JobTask::make);
    }

    /** Links in which this job is the subject or the object. */
    public ArrayList<JobLink> Links() {
        return Store.get().linksOf(Id());
    }

    public ArrayList<Attachment> Attachments() {
        return list("attachments", Attachment::new);
    }

    public ArrayList<Address> Addresses() {
        return list("addresses", Address::new);
    }

    public List<IdentityHuman> Assignees() {
        return list("assignees", IdentityHuman::new);
    }

    public IdentityHuman CreatorIdentity() {
        return new IdentityHuman(obj("creator"));
    }

    public IdentityHuman CustomerIdentity() {
        return new IdentityHuman(obj("customer"));
    }

    public IdentityHuman DispatcherIdentity() {
        return new IdentityHuman(obj("dispatcher"));
    }

    /** The job's vehicle, or null when none is set. */
    public IdentityVehicle EntityIdentity() {
        JSONObject o = jsonObj.optJSONObject("vehicle");
        return o == null ? null : new IdentityVehicle(o);
    }

    public long DueDate() {
        return l("dueDate");
    }

    public long StartTime() {
        return l("startTime");
    }

    public long EndTime() {
        return l("endTime");
    }

    public long StartTimeEstimate() {
        return l("startTimeEstimate");
    }

    public long EndTimeEstimate() {
        return l("endTimeEstimate");
    }

    public long CreatedAt() {
        return l("createdAt");
    }

    public TimeZone TimeZone() {
        String tz = s("timeZone");
        return tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
    }

    public int TimeEstimateMinutes() {
        return i("timeEstimateMinutes");
    }

    public boolean IsSchedulable() {
        return b("schedulable");
    }

    public boolean IsSystemAutoUpdate() {
        return b("autoUpdate");
    }

    public boolean IsViewed() {
        return b("viewed");
    }

    public String Url() {
        return s("url");
    }

    public ArrayList<String> Tags() {
        return strings("tags");
    }

    public String GeoFenceId() {
        return s("geoFenceId");
    }

    public long TelematicsEventId() {
        return l("telematicsEventId");
    }

    public TelematicsEventType TelematicsEventType() {
        return en(TelematicsEventType.class, "telematicsEventType", null);
    }

    public String ContactName() {
        return s("contactName");
    }

    public String ContactPhone() {
        return s("contactPhone");
    }

    public String ContactEmail() {
        return s("contactEmail");
    }

    public String OrgName() {
        return s("orgName");
    }

    public boolean IsOffsite() {
        return b("offsite");
    }

    public boolean IsLockedForAssignee() {
        return b("lockedForAssignee");
    }

    public boolean IsReadableByCustomer() {
        return b("readableByCustomer");
    }

    public boolean IsWritableByCustomer() {
        return b("writableByCustomer");
    }
}
