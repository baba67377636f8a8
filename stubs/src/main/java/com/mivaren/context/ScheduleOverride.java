// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A forced duty state of one organization. JSON: orgId, type ("SCHEDULE_STATE_FORCE_ON_DUTY", ...). */
public class ScheduleOverride extends CkBase {
    public ScheduleOverride(JSONObject data) {
        super(data);
    }

    public int OrgId() {
        return i("orgId");
    }

    public String Type() {
        return s("type");
    }
}
