// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import androidx.core.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fleet service: organizations, schedules, the user's identity, vehicles, jobs, scores and
 * geo data, all answered from the in-process Store. Results and failures arrive on the main
 * looper. Failure codes: 400 bad request, 401 not signed in, 404 not found.
 */
public class FleetManager {
    private static final Store S() {
        return Store.get();
    }

    // ---- organizations, groups, schedules

    /** Organizations the user belongs to ("member": true). */
    public static void QueryOrgs(QueryHandler<ArrayList<Organization>> h) {
        Store s = S();
        ArrayList<Organization> out = new ArrayList<>();
        synchronized (s) {
            for (Organization o : s.orgs) {
                if (o.b("member")) {
                    out.add(o);
                }
            }
        }
        s.result(h, out);
    }

    public static void QueryGroups(QueryHandler<ArrayList<Group>> h) {
        Store s = S();
        ArrayList<Group> out = new ArrayList<>();
        synchronized (s) {
            for (Group g : s.groups) {
                if (g.b("member")) {
                    out.add(g);
                }
            }
        }
        s.result(h, out);
    }

    /** Joins the group with this invite code, and its organization. */
    public static void JoinGroup(String inviteCode, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            for (Group g : s.groups) {
                if (inviteCode != null && inviteCode.trim().equalsIgnoreCase(g.InviteCode())) {
                    g.set("member", true);
                    Organization o = s.org(g.OrgId());
                    if (o != null) {
                        o.set("member", true);
                    }
                    s.ok(l);
                    return;
                }
            }
        }
        s.fail(l, Store.ERR_NOT_FOUND, "no group for invite code " + inviteCode);
    }

    /** Leaves the organization and its groups. */
    public static void LeaveOrg(Organization org, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            Organization o = org == null ? null : s.org(org.Id());
            if (o == null || !o.b("member")) {
                s.fail(l, Store.ERR_NOT_FOUND, "not a member of organization " + (org == null ? null : org.Id()));
                return;
            }
            o.set("member", false);
            for (Group g : s.groups) {
                if (g.OrgId() == o.Id()) {
                    g.set("member", false);
                }
            }
            s.overrides.remove(o.Id());
        }
        s.ok(l);
    }

    public static void GetSchedules(QueryHandler<ArrayList<Schedule>> h) {
        Store s = S();
        ArrayList<Schedule> out;
        synchronized (s) {
            out = new ArrayList<>(s.schedules.values());
        }
        s.result(h, out);
    }

    /** The schedules the organizations suggest to the user. */
    public static void GetExpectedSchedules(QueryHandler<ArrayList<Schedule>> h) {
        Store s = S();
        ArrayList<Schedule> out;
        synchronized (s) {
            out = new ArrayList<>(s.expectedSchedules.values());
        }
        s.result(h, out);
    }

    public static void SetSchedule(Schedule schedule, CompletionListener l) {
        Store s = S();
        if (schedule == null) {
            s.fail(l, Store.ERR_BAD_REQUEST, "no schedule");
            return;
        }
        synchronized (s) {
            s.schedules.put(schedule.OrgId(), new Schedule(Store.copy(schedule.toJson())));
        }
        s.ok(l);
    }

    public static void GetScheduleOverrides(QueryHandler<ArrayList<ScheduleOverride>> h) {
        Store s = S();
        ArrayList<ScheduleOverride> out;
        synchronized (s) {
            out = new ArrayList<>(s.overrides.values());
        }
        s.result(h, out);
    }

    public static void OverrideSchedule(Organization org, String state, CompletionListener l) {
        Store s = S();
        if (org == null || state == null || state.isEmpty()) {
            s.fail(l, Store.ERR_BAD_REQUEST, "no organization or state");
            return;
        }
        synchronized (s) {
            ScheduleOverride o = new ScheduleOverride(new JSONObject());
            o.set("orgId", org.Id()).set("type", state);
            s.overrides.put(org.Id(), o);
        }
        s.ok(l);
    }

    public static void ClearScheduleOverride(Organization org, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            if (org != null) {
                s.overrides.remove(org.Id());
            }
        }
        s.ok(l);
    }

    // ---- my identity

    /** The signed-in user's identity, as a one-element list. */
    public static void GetMyIdentity(ArrayList<Integer> orgIds, QueryHandler<ArrayList<IdentityHuman>> h) {
        Store s = S();
        IdentityHuman me = s.me();
        if (me == null) {
            s.fail(h, Store.ERR_NOT_SIGNED_IN, "not signed in");
            return;
        }
        ArrayList<IdentityHuman> out = new ArrayList<>();
        out.add(me);
        s.result(h, out);
    }

    /** One record per person id that the store knows. */
    public static void GetPersonalInfo(Map<Long, List<String>> personIdToVehicleIds, QueryHandler<ArrayList<IdentityPersonal>> h) {
        Store s = S();
        ArrayList<IdentityPersonal> out = new ArrayList<>();
        synchronized (s) {
            for (Long id : personIdToVehicleIds.keySet()) {
                Identity i = id == null ? null : s.identity(id.intValue());
                if (i instanceof IdentityHuman) {
                    IdentityHuman p = (IdentityHuman) i;
                    IdentityPersonal info = new IdentityPersonal(new JSONObject());
                    info.set("id", p.Id()).set("firstName", p.FirstName()).set("lastName", p.LastName())
                            .set("title", p.Title()).set("username", p.Username());
                    out.add(info);
                }
            }
        }
        s.result(h, out);
    }

    /** Sets the given names and title of the user; a null argument leaves that value unchanged. */
    public static void UpdateMyIdentity(String firstName, String lastName, String middleName, String title,
                                        String email, String label, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            if (me == null) {
                s.fail(l, Store.ERR_NOT_SIGNED_IN, "not signed in");
                return;
            }
            String[] keys = {"firstName", "lastName", "middleName", "title", "email", "label"};
            String[] values = {firstName, lastName, middleName, title, email, label};
            for (int n = 0; n < keys.length; n++) {
                if (values[n] != null) {
                    me.set(keys[n], values[n]);
                }
            }
        }
        s.ok(l);
    }

    private static OrgProfile myProfile(Store s, IdentityHuman me, int orgId) {
        JSONArray a = me.arr("orgProfiles");
        for (int n = 0; n < a.length(); n++) {
            JSONObject o = a.optJSONObject(n);
            if (o != null && o.optInt("orgId") == orgId) {
                return new OrgProfile(o);
            }
        }
        Organization org = s.org(orgId);
        OrgProfile p = new OrgProfile(new JSONObject());
        p.set("orgId", orgId).set("orgName", org == null ? null : org.Name());
        a.put(p.toJson());
        return p;
    }

    public static void PutMyJobTitle(int orgId, String title, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            if (me == null) {
                s.fail(l, Store.ERR_NOT_SIGNED_IN, "not signed in");
                return;
            }
            myProfile(s, me, orgId).set("jobTitle", title);
        }
        s.ok(l);
    }

    /** Adds the number, or changes it when it is there; a primary number makes the others secondary. */
    public static void SetMyIdentityPhone(String number, PhoneType type, String label, boolean primary, CompletionListener l) {
        Store s = S();
        if (number == null || number.trim().isEmpty()) {
            s.fail(l, Store.ERR_BAD_REQUEST, "no phone number");
            return;
        }
        synchronized (s) {
            IdentityHuman me = s.me();
            if (me == null) {
                s.fail(l, Store.ERR_NOT_SIGNED_IN, "not signed in");
                return;
            }
            JSONArray phones = me.arr("phones");
            JSONObject phone = null;
            for (int n = 0; n < phones.length(); n++) {
                JSONObject p = phones.optJSONObject(n);
                if (number.equals(p.optString("number"))) {
                    phone = p;
                } else if (primary) {
                    new CkBase(p).set("primary", false);
                }
            }
            if (phone == null) {
                phone = new JSONObject();
                phones.put(phone);
            }
            new CkBase(phone).set("number", number).set("type", type == null ? null : type.name())
                    .set("label", label).set("primary", primary);
        }
        s.ok(l);
    }

    public static void DeleteMyIdentityPhone(String number, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            JSONArray phones = me == null ? new JSONArray() : me.arr("phones");
            for (int n = 0; n < phones.length(); n++) {
                if (phones.optJSONObject(n).optString("number").equals(number)) {
                    phones.remove(n);
                    s.ok(l);
                    return;
                }
            }
        }
        s.fail(l, Store.ERR_NOT_FOUND, "no phone " + number);
    }

    /** Adds an address to the user's identity (id 0 gets a new id), or changes the one with this id. */
    public static void SetMyIdentityAddress(int id, int orgId, Address.AddressType type, String label, String line1,
                                            String line2, String postalCode, String city, String state,
                                            String countryId, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            if (me == null) {
                s.fail(l, Store.ERR_NOT_SIGNED_IN, "not signed in");
                return;
            }
            JSONArray addresses = me.arr("addresses");
            JSONObject address = null;
            for (int n = 0; id != 0 && n < addresses.length(); n++) {
                if (addresses.optJSONObject(n).optInt("id") == id) {
                    address = addresses.optJSONObject(n);
                }
            }
            if (address == null) {
                if (id != 0) {
                    s.fail(l, Store.ERR_NOT_FOUND, "no address " + id);
                    return;
                }
                address = new JSONObject();
                addresses.put(address);
                id = s.newId();
            }
            Organization org = s.org(orgId);
            new CkBase(address).set("id", id).set("orgId", orgId).set("orgName", org == null ? null : org.Name())
                    .set("addressType", type == null ? null : type.name()).set("label", label).set("line1", line1)
                    .set("line2", line2).set("postalCode", postalCode).set("city", city).set("state", state)
                    .set("countryId", countryId);
        }
        s.ok(l);
    }

    public static void DeleteMyIdentityAddress(int id, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            removeById(s, me == null ? new JSONArray() : me.arr("addresses"), id, "address", l);
        }
    }

    /** Stores a value of an organization's profile field, in the user's profile of that organization. */
    private static void setOrgField(int fieldId, Object value, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            if (me == null) {
                s.fail(l, Store.ERR_NOT_SIGNED_IN, "not signed in");
                return;
            }
            for (Organization o : s.orgs) {
                for (OrgField f : o.Fields()) {
                    if (f.Id() == fieldId) {
                        OrgProfile p = myProfile(s, me, o.Id());
                        JSONObject values = p.toJson().optJSONObject("fieldValues");
                        if (values == null) {
                            values = new JSONObject();
                            p.set("fieldValues", values);
                        }
                        new CkBase(values).set(String.valueOf(fieldId), value);
                        s.ok(l);
                        return;
                    }
                }
            }
        }
        s.fail(l, Store.ERR_NOT_FOUND, "no organization field " + fieldId);
    }

    public static void SetMyIdentityOrgFieldText(int fieldId, String value, CompletionListener l) {
        setOrgField(fieldId, value, l);
    }

    public static void SetMyIdentityOrgFieldBool(int fieldId, boolean value, CompletionListener l) {
        setOrgField(fieldId, value, l);
    }

    public static void SetMyIdentityOrgFieldDate(int fieldId, long ms, CompletionListener l) {
        setOrgField(fieldId, ms, l);
    }

    public static void SetMyIdentityOrgFieldNumber(int fieldId, Double value, CompletionListener l) {
        setOrgField(fieldId, value, l);
    }

    /** Records an alert from the user, with the last known location. */
    public static void SendAlert(String kind, String message, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            IdentityHuman me = s.me();
            if (me == null) {
                s.fail(l, Store.ERR_NOT_SIGNED_IN, "not signed in");
                return;
            }
            CkBase a = new CkBase(new JSONObject()).set("kind", kind).set("message", message)
                    .set("identityId", me.Id()).set("time", System.currentTimeMillis());
            if (!s.locations.isEmpty()) {
                Location last = s.locations.get(s.locations.size() - 1);
                a.set("lat", last.lat).set("lng", last.lng);
            }
            s.alerts.add(a.toJson());
        }
        s.ok(l);
    }

    // ---- vehicles

    public static void QueryVehicles(QueryHandler<ArrayList<Vehicle>> h) {
        Store s = S();
        ArrayList<Vehicle> out;
        synchronized (s) {
            out = new ArrayList<>(s.vehicles);
        }
        s.result(h, out);
    }

    private static void putVehicle(Store s, Vehicle v) {
        for (Iterator<Vehicle> it = s.vehicles.iterator(); it.hasNext(); ) {
            if (it.next().Id().equals(v.Id())) {
                it.remove();
            }
        }
        s.vehicles.add(new Vehicle(Store.copy(v.toJson())));
    }

    public static void AddVehicle(Vehicle v, CompletionListener l) {
        Store s = S();
        if (v == null) {
            s.fail(l, Store.ERR_BAD_REQUEST, "no vehicle");
            return;
        }
        synchronized (s) {
            putVehicle(s, v);
        }
        s.ok(l);
    }

    /** Makes this the user's current (and only active) vehicle. */
    public static void SetCurrVehicle(Vehicle v, CompletionListener l) {
        Store s = S();
        if (v == null) {
            s.fail(l, Store.ERR_BAD_REQUEST, "no vehicle");
            return;
        }
        synchronized (s) {
            for (Vehicle other : s.vehicles) {
                other.set("active", false).set("current", false);
            }
            putVehicle(s, v);
            s.vehicles.get(s.vehicles.size() - 1).set("active", true).set("current", true);
        }
        s.ok(l);
    }

    public static void QueryVehicleClasses(QueryHandler<ArrayList<VehicleClass>> h) {
        Store s = S();
        ArrayList<VehicleClass> out;
        synchronized (s) {
            out = new ArrayList<>(s.vehicleClasses);
        }
        s.result(h, out);
    }

    /** Vehicle makes the service knows, sorted. */
    public static void GetVehicleMakes(String languageCode, QueryHandler<ArrayList<String>> h) {
        Store s = S();
        ArrayList<String> out;
        synchronized (s) {
            out = new ArrayList<>(s.vehicleMakes);
        }
        out.sort(String.CASE_INSENSITIVE_ORDER);
        s.result(h, out);
    }

    public static void PostVehicleType(VehicleType type, CompletionListener l) {
        Store s = S();
        if (type == null || type.Make() == null || type.Model() == null) {
            s.fail(l, Store.ERR_BAD_REQUEST, "make and model needed");
            return;
        }
        synchronized (s) {
            s.vehicleTypes.add(new VehicleType(Store.copy(type.toJson())));
        }
        s.ok(l);
    }

    /** The organization's vehicle identity with this VIN, made when it has none. */
    public static void RegisterVehicleIdentity(String vin, int orgId, String externalId, String label,
                                               QueryHandler<ArrayList<IdentityVehicle>> h) {
        Store s = S();
        if (vin == null || vin.trim().isEmpty()) {
            s.fail(h, Store.ERR_BAD_REQUEST, "no VIN");
            return;
        }
        ArrayList<IdentityVehicle> out = new ArrayList<>();
        synchronized (s) {
            if (s.org(orgId) == null) {
                s.fail(h, Store.ERR_NOT_FOUND, "no organization " + orgId);
                return;
            }
            for (Identity i : s.identities) {
                if (i instanceof IdentityVehicle && i.OrgId() == orgId && vin.equalsIgnoreCase(((IdentityVehicle) i).Vin())) {
                    out.add((IdentityVehicle) i);
                }
            }
            if (out.isEmpty()) {
                IdentityVehicle v = new IdentityVehicle(new JSONObject());
                v.set("id", s.newId()).set("orgId", orgId).set("vin", vin.trim().toUpperCase())
                        .set("externalId", externalId).set("label", label == null || label.isEmpty() ? null : label);
                s.identities.add(v);
                out.add(v);
            }
        }
        s.result(h, out);
    }

    public static void SearchVehicleIdentity(String query, ArrayList<Integer> orgIds, int page, int pageSize,
                                             PaginatedQueryHandler<ArrayList<IdentityVehicle>> h) {
        Store s = S();
        ArrayList<IdentityVehicle> out = new ArrayList<>();
        synchronized (s) {
            for (Identity i : s.identities) {
                if (i instanceof IdentityVehicle && Store.in(orgIds, i.OrgId())) {
                    IdentityVehicle v = (IdentityVehicle) i;
                    if (Store.matches(query, v.Vin(), v.ExternalId(), v.Label(), v.Make(), v.Model(), v.LicensePlate())) {
                        out.add(v);
                    }
                }
            }
        }
        s.page(h, out, page, pageSize);
    }

    // ---- jobs

    /** Jobs with the given ids. */
    public static void GetJobs(ArrayList<Long> jobIds, int page, int pageSize, PaginatedQueryHandler<ArrayList<Job>> h) {
        Store s = S();
        ArrayList<Job> out = new ArrayList<>();
        synchronized (s) {
            for (Long id : jobIds) {
                Job j = s.job(id.intValue());
                if (j != null) {
                    out.add(j);
                }
            }
        }
        s.page(h, out, page, pageSize);
    }

    private static boolean isLinked(Store s, int jobId, String side) {
        for (JobLink l : s.links) {
            if (l.LinkType() == JobLink.LinkType.parentOf && l.toJson().optInt(side) == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Jobs matching every given filter, newest first. A null Boolean or an empty list does not
     * filter. isSub: the job has a parent; isParent: it has children.
     */
    public static void GetJobs(String query, Boolean isSub, Boolean isParent, Boolean autoUpdate, List<Long> templateIds,
                               List<Job.Progress> progresses, List<Job.Priority> priorities, int page, int pageSize,
                               PaginatedQueryHandler<ArrayList<Job>> h) {
        Store s = S();
        ArrayList<Job> out = new ArrayList<>();
        synchronized (s) {
            for (Job j : s.jobs.values()) {
                if (!Store.matches(query, j.Title(), j.ShortTitle(), j.Description())
                        || (isSub != null && isSub != isLinked(s, j.Id(), "subjectJobId"))
                        || (isParent != null && isParent != isLinked(s, j.Id(), "objectJobId"))
                        || (autoUpdate != null && autoUpdate != j.IsSystemAutoUpdate())
                        || !Store.in(templateIds, j.TemplateId())
                        || !Store.in(progresses, j.Progress())
                        || !Store.in(priorities, j.Priority())) {
                    continue;
                }
                out.add(0, j);
            }
        }
        s.page(h, out, page, pageSize);
    }

    public static void GetJobsUndoneCount(final QueryHandlerCount h) {
        Store s = S();
        int count = 0;
        synchronized (s) {
            for (Job j : s.jobs.values()) {
                if (j.Progress() != Job.Progress.done) {
                    count++;
                }
            }
        }
        final int total = count;
        if (h != null) {
            s.post(() -> h.Result(total));
        }
    }

    /** Makes a job from a template; the result is its id. */
    public static void CreateJob(int creatorId, long templateId, long dueDateMs, QueryHandler<Integer> h) {
        Store s = S();
        Job job;
        synchronized (s) {
            JobTemplate t = null;
            for (JobTemplate c : s.templates) {
                if (c.Id() == templateId) {
                    t = c;
                }
            }
            if (t == null) {
                s.fail(h, Store.ERR_NOT_FOUND, "no job template " + templateId);
                return;
            }
            job = new Job(Store.copy(t.obj("job")));
            Organization org = s.org(t.OrgId());
            IdentityHuman me = s.me();
            JSONArray assignees = new JSONArray();
            IdentityHuman assignee = t.AssigneeIdentity() != null ? t.AssigneeIdentity() : me;
            if (assignee != null) {
                assignees.put(assignee.toJson());
            }
            job.set("id", s.newId()).set("orgId", t.OrgId()).set("orgName", org == null ? null : org.Name())
                    .set("templateId", templateId).set("title", t.Title()).set("description", t.Description())
                    .set("timeEstimateMinutes", t.TimeEstimateMinutes()).set("schedulable", t.IsSchedulable())
                    .set("progress", Job.Progress.backlog.name()).set("dueDate", dueDateMs)
                    .set("createdAt", System.currentTimeMillis()).set("creatorId", creatorId)
                    .set("creator", me == null ? null : me.toJson()).set("assignees", assignees);
            JSONArray tasks = job.arr("tasks");
            for (int n = 0; n < tasks.length(); n++) {
                new CkBase(tasks.optJSONObject(n)).set("id", s.newId());
            }
            s.jobs.put(job.Id(), job);
            s.log(job, JobLog.Type._create_);
            if (dueDateMs != 0) {
                new CkBase(s.log(job, JobLog.Type._addDueDate_)).set("oldValue", 0).set("newValue", dueDateMs);
            }
        }
        s.result(h, job.Id());
    }

    public static void DeleteJob(int jobId, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            if (s.jobs.remove(jobId) == null) {
                s.fail(l, Store.ERR_NOT_FOUND, "no job " + jobId);
                return;
            }
            s.links.removeAll(s.linksOf(jobId));
        }
        s.ok(l);
    }

    public static void SetJobLink(int jobId, int linkedJobId, int linkTypeId, int order, CompletionListener l) {
        Store s = S();
        JobLink.LinkType type = JobLink.TypeOfId(linkTypeId);
        synchronized (s) {
            if (s.job(jobId) == null || s.job(linkedJobId) == null || type == null) {
                s.fail(l, Store.ERR_NOT_FOUND, "no job " + jobId + " or " + linkedJobId + ", or link type " + linkTypeId);
                return;
            }
            JobLink link = new JobLink(new JSONObject());
            link.set("subjectJobId", jobId).set("objectJobId", linkedJobId).set("linkType", type.name())
                    .set("order", (double) order);
            s.links.add(link);
        }
        s.ok(l);
    }

    /** Runs a change on a job under the store's lock, or fails the listener when there is no such job. */
    private interface JobChange {
        void apply(Store s, Job job);
    }

    private static void change(int jobId, CompletionListener l, JobChange c) {
        Store s = S();
        synchronized (s) {
            Job job = s.job(jobId);
            if (job == null) {
                s.fail(l, Store.ERR_NOT_FOUND, "no job " + jobId);
                return;
            }
            c.apply(s, job);
        }
        s.ok(l);
    }

    private static void setTime(int jobId, String key, long ms, JobLog.Type add, JobLog.Type chg, CompletionListener l) {
        change(jobId, l, (s, job) -> {
            long old = job.l(key);
            job.set(key, ms);
            JSONObject log = s.log(job, old == 0 ? add : chg);
            new CkBase(log).set("oldValue", old).set("newValue", ms);
        });
    }

    public static void UpdateJobProgress(int jobId, Job.Progress progress, CompletionListener l) {
        change(jobId, l, (s, job) -> {
            Job.Progress old = job.Progress();
            job.set("progress", progress.name());
            new CkBase(s.log(job, JobLog.Type._changeProgress_)).set("oldValue", old.name()).set("newValue", progress.name());
        });
    }

    public static void UpdateJobState(int jobId, Job.State state, CompletionListener l) {
        change(jobId, l, (s, job) -> job.set("state", state.name()));
    }

    public static void UpdateJobDueDate(int jobId, long ms, CompletionListener l) {
        setTime(jobId, "dueDate", ms, JobLog.Type._addDueDate_, JobLog.Type._changeDueDate_, l);
    }

    public static void UpdateJobStartTime(int jobId, long ms, CompletionListener l) {
        setTime(jobId, "startTime", ms, JobLog.Type._addStartTime_, JobLog.Type._changeStartTime_, l);
    }

    public static void UpdateJobStartTimeEstimate(int jobId, long ms, CompletionListener l) {
        setTime(jobId, "startTimeEstimate", ms, JobLog.Type._addStartTimeEstimate_, JobLog.Type._changeStartTimeEstimate_, l);
    }

    public static void UpdateJobEndTime(int jobId, long ms, CompletionListener l) {
        setTime(jobId, "endTime", ms, JobLog.Type._addEndTime_, JobLog.Type._changeEndTime_, l);
    }

    public static void UpdateJobEndTimeEstimate(int jobId, long ms, CompletionListener l) {
        setTime(jobId, "endTimeEstimate", ms, JobLog.Type._addEndTimeEstimate_, JobLog.Type._changeEndTimeEstimate_, l);
    }

    public static void UpdateJobIsView(int jobId, boolean viewed, CompletionListener l) {
        change(jobId, l, (s, job) -> {
            boolean was = job.IsViewed();
            job.set("viewed", viewed);
            if (viewed && !was) {
                s.log(job, JobLog.Type._view_);
            }
        });
    }

    public static void UpdateJobVehicle(int jobId, int vehicleIdentityId, CompletionListener l) {
        Identity v = S().identity(vehicleIdentityId);
        if (!(v instanceof IdentityVehicle)) {
            S().fail(l, Store.ERR_NOT_FOUND, "no vehicle identity " + vehicleIdentityId);
            return;
        }
        change(jobId, l, (s, job) -> {
            boolean had = job.EntityIdentity() != null && job.EntityIdentity().Id() > 0;
            job.set("vehicle", v.toJson());
            new CkBase(s.log(job, had ? JobLog.Type._changeVehicle_ : JobLog.Type._addVehicle_)).set("identity", v.toJson());
        });
    }

    /** Sets the value of the job's task with this title (null clears it). */
    private static void setTask(int jobId, String taskTitle, Object value, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            Job job = s.job(jobId);
            JSONArray tasks = job == null ? new JSONArray() : job.arr("tasks");
            for (int n = 0; n < tasks.length(); n++) {
                JSONObject t = tasks.optJSONObject(n);
                if (t != null && t.optString("title").equals(taskTitle)) {
                    boolean had = !t.isNull("value");
                    new CkBase(t).set("value", value);
                    new CkBase(s.log(job, had ? JobLog.Type._changeTaskValue_ : JobLog.Type._addTaskValue_))
                            .set("taskTitle", taskTitle).set("value", value == null ? null : String.valueOf(value));
                    s.ok(l);
                    return;
                }
            }
        }
        s.fail(l, Store.ERR_NOT_FOUND, "no task '" + taskTitle + "' in job " + jobId);
    }

    public static void UpdateJobTaskText(int jobId, String taskTitle, String value, CompletionListener l) {
        setTask(jobId, taskTitle, value, l);
    }

    public static void UpdateJobTaskBool(int jobId, String taskTitle, boolean value, CompletionListener l) {
        setTask(jobId, taskTitle, value, l);
    }

    public static void UpdateJobTaskNumber(int jobId, String taskTitle, double value, CompletionListener l) {
        setTask(jobId, taskTitle, value, l);
    }

    public static void UpdateJobTaskDate(int jobId, String taskTitle, long value, CompletionListener l) {
        setTask(jobId, taskTitle, value, l);
    }

    public static void GetJobTemplates(ArrayList<Integer> orgIds, int page, int pageSize,
                                       PaginatedQueryHandler<ArrayList<JobTemplate>> h) {
        Store s = S();
        ArrayList<JobTemplate> out = new ArrayList<>();
        synchronized (s) {
            for (JobTemplate t : s.templates) {
                if (Store.in(orgIds, t.OrgId())) {
                    out.add(t);
                }
            }
        }
        s.page(h, out, page, pageSize);
    }

    /** Log entries of jobs in these organizations, newest first. */
    public static void GetJobLogs(ArrayList<Integer> orgIds, ArrayList<Integer> deptIds, int page, int pageSize,
                                  PaginatedQueryHandler<ArrayList<JobLog>> h) {
        Store s = S();
        ArrayList<JobLog> out = new ArrayList<>();
        synchronized (s) {
            for (JobLog log : s.logs) {
                if (Store.in(orgIds, log.i("orgId"))) {
                    out.add(log);
                }
            }
        }
        s.page(h, out, page, pageSize);
    }

    private static void postComment(String key, String text, Job job, CompletionListener l) {
        Store s = S();
        if (text == null || text.trim().isEmpty()) {
            s.fail(l, Store.ERR_BAD_REQUEST, "empty comment");
            return;
        }
        synchronized (s) {
            IdentityHuman me = s.me();
            String name = null;
            if (me != null) {
                name = ((me.FirstName() == null ? "" : me.FirstName()) + " " + (me.LastName() == null ? "" : me.LastName())).trim();
                name = name.isEmpty() ? me.Username() : name;
            }
            Comment c = new Comment(new JSONObject());
            c.set("id", s.newId()).set("text", text).set("time", System.currentTimeMillis())
                    .set("authorId", me == null ? 0 : me.Id()).set("authorName", name);
            List<Comment> list = s.comments.get(key);
            if (list == null) {
                list = new ArrayList<>();
                s.comments.put(key, list);
            }
            list.add(c);
            if (job != null) {
                new CkBase(s.log(job, JobLog.Type._addComment_)).set("text", text);
            }
        }
        s.ok(l);
    }

    private static void getComments(String key, int page, int pageSize, PaginatedQueryHandler<ArrayList<Comment>> h) {
        Store s = S();
        ArrayList<Comment> out;
        synchronized (s) {
            List<Comment> list = s.comments.get(key);
            out = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        s.page(h, out, page, pageSize);
    }

    public static void PostJobComment(int jobId, String text, CompletionListener l) {
        Job job = S().job(jobId);
        if (job == null) {
            S().fail(l, Store.ERR_NOT_FOUND, "no job " + jobId);
            return;
        }
        postComment("job:" + jobId, text, job, l);
    }

    public static void GetJobComments(int jobId, int page, int pageSize, PaginatedQueryHandler<ArrayList<Comment>> h) {
        getComments("job:" + jobId, page, pageSize, h);
    }

    public static void PostIdentityComment(int identityId, int orgId, String text, CompletionListener l) {
        if (S().identity(identityId) == null) {
            S().fail(l, Store.ERR_NOT_FOUND, "no identity " + identityId);
            return;
        }
        postComment("identity:" + identityId + ":" + orgId, text, null, l);
    }

    public static void GetIdentityComments(int identityId, int orgId, int page, int pageSize,
                                           PaginatedQueryHandler<ArrayList<Comment>> h) {
        getComments("identity:" + identityId + ":" + orgId, page, pageSize, h);
    }

    /** Adds the file to the owner's "attachments"; the new attachment points at the file. */
    private static Attachment attach(Store s, CkBase owner, String filePath, String mime, String fileName) {
        File f = new File(filePath);
        Attachment a = new Attachment(new JSONObject());
        a.set("id", s.newId()).set("fileName", fileName == null ? f.getName() : fileName).set("mime", mime)
                .set("url", f.toURI().toString()).set("size", f.length()).set("time", System.currentTimeMillis());
        owner.arr("attachments").put(a.toJson());
        return a;
    }

    public static void SetAttachmentJob(String filePath, String mime, String fileName, int jobId,
                                        QueryHandler<ArrayList<Attachment>> h) {
        Store s = S();
        ArrayList<Attachment> out = new ArrayList<>();
        synchronized (s) {
            Job job = s.job(jobId);
            if (job == null || filePath == null || !new File(filePath).isFile()) {
                s.fail(h, Store.ERR_NOT_FOUND, "no job " + jobId + " or file " + filePath);
                return;
            }
            Attachment a = attach(s, job, filePath, mime, fileName);
            new CkBase(s.log(job, JobLog.Type._addFile_)).set("attachment", a.toJson());
            out.add(a);
        }
        s.result(h, out);
    }

    public static void SetAttachmentIdentity(String filePath, String mime, String fileName, int identityId,
                                             QueryHandler<ArrayList<Attachment>> h) {
        Store s = S();
        ArrayList<Attachment> out = new ArrayList<>();
        synchronized (s) {
            Identity i = s.identity(identityId);
            if (i == null || filePath == null || !new File(filePath).isFile()) {
                s.fail(h, Store.ERR_NOT_FOUND, "no identity " + identityId + " or file " + filePath);
                return;
            }
            out.add(attach(s, i, filePath, mime, fileName));
        }
        s.result(h, out);
    }

    private static void detach(Store s, CkBase owner, int attachmentId, CompletionListener l) {
        removeById(s, owner == null ? new JSONArray() : owner.arr("attachments"), attachmentId, "attachment", l);
    }

    /** Removes the entry with this id and reports success, or reports that there is none. */
    private static void removeById(Store s, JSONArray entries, int id, String what, CompletionListener l) {
        for (int n = 0; n < entries.length(); n++) {
            if (entries.optJSONObject(n).optInt("id") == id) {
                entries.remove(n);
                s.ok(l);
                return;
            }
        }
        s.fail(l, Store.ERR_NOT_FOUND, "no " + what + " " + id);
    }

    public static void DeleteAttachmentJob(int attachmentId, int jobId, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            detach(s, s.job(jobId), attachmentId, l);
        }
    }

    public static void DeleteAttachmentIdentity(int attachmentId, int identityId, CompletionListener l) {
        Store s = S();
        synchronized (s) {
            detach(s, s.identity(identityId), attachmentId, l);
        }
    }

    // ---- scores

    public static void GetDriveScoreReports(QueryHandler<ArrayList<DrivingScoreReport>> h) {
        Store s = S();
        ArrayList<DrivingScoreReport> out;
        synchronized (s) {
            out = new ArrayList<>(s.scoreReports);
        }
        s.result(h, out);
    }

    public static void GetIvmsScoresPersonal(int page, int pageSize, PaginatedQueryHandler<ArrayList<IvmsScorePersonal>> h) {
        Store s = S();
        ArrayList<IvmsScorePersonal> out;
        synchronized (s) {
            out = new ArrayList<>(s.ivmsPersonal);
        }
        s.page(h, out, page, pageSize);
    }

    public static void GetIvmsScoresGroup(String week, QueryHandler<ArrayList<IvmsScoreGroup>> h) {
        Store s = S();
        ArrayList<IvmsScoreGroup> out = new ArrayList<>();
        synchronized (s) {
            for (IvmsScoreGroup g : s.ivmsGroups) {
                if (week != null && week.equals(g.Week())) {
                    out.add(g);
                }
            }
        }
        s.result(h, out);
    }

    // ---- regions, routes, geofences

    public static void GetRegions(QueryHandler<ArrayList<Region>> h) {
        Store s = S();
        ArrayList<Region> out;
        synchronized (s) {
            out = new ArrayList<>(s.regions);
        }
        s.result(h, out);
    }

    /**
     * One route through the given (lat, lng) points in order, joined by straight legs; its
     * duration assumes 50 km/h.
     */
    public static void GetDirections(ArrayList<Pair<Double, Double>> latLngs, QueryHandler<ArrayList<Route>> h) {
        Store s = S();
        if (latLngs == null || latLngs.size() < 2) {
            s.fail(h, Store.ERR_BAD_REQUEST, "at least 2 points needed");
            return;
        }
        ArrayList<Point> points = new ArrayList<>();
        double meters = 0;
        for (Pair<Double, Double> p : latLngs) {
            Point pt = new Point(p.first, p.second);
            if (!points.isEmpty()) {
                Point prev = points.get(points.size() - 1);
                meters += Store.meters(prev.Latitude(), prev.Longitude(), pt.Latitude(), pt.Longitude());
            }
            points.add(pt);
        }
        ArrayList<Route> out = new ArrayList<>();
        out.add(new Route(points, meters, Math.round(meters / (50000.0 / 3600.0))));
        s.result(h, out);
    }

    public static void GetGeoFenceCollections(int page, int pageSize, PaginatedQueryHandler<ArrayList<GeoFence>> h) {
        Store s = S();
        ArrayList<GeoFence> out;
        synchronized (s) {
            out = new ArrayList<>(s.geofences);
        }
        s.page(h, out, page, pageSize);
    }

    public static void GetGeoFence(String geoFenceId, QueryHandler<GeoFence> h) {
        Store s = S();
        synchronized (s) {
            for (GeoFence g : s.geofences) {
                if (g.Id() != null && g.Id().equals(geoFenceId)) {
                    s.result(h, g);
                    return;
                }
            }
        }
        s.fail(h, Store.ERR_NOT_FOUND, "no geofence " + geoFenceId);
    }
}
