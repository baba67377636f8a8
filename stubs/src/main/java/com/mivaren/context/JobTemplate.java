// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A template new jobs are made from. JSON: id, orgId, title, description, timeEstimateMinutes,
 * schedulable, assignee (IdentityHuman), job (the other Job keys a new job starts with, tasks
 * included).
 */
public class JobTemplate extends CkBase {
    public JobTemplate(JSONObject data) {
        super(data);
    }

    public long Id() {
        return l("id");
    }

    public int OrgId() {
        return i("orgId");
    }

    public String Title() {
        return s("title");
    }

    public String Description() {
        return s("description");
    }

    public int TimeEstimateMinutes() {
        return i("timeEstimateMinutes");
    }

    public boolean IsSchedulable() {
        return b("schedulable");
    }

    /** The default assignee, or null. */
    public IdentityHuman AssigneeIdentity() {
        JSONObject o = jsonObj.optJSONObject("assignee");
        return o == null ? null : new IdentityHuman(o);
    }
}
