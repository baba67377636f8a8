// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A due, start or end time (or estimate) set or changed. Times are epoch ms, 0 = unset. */
public class JobLogTime extends JobLog {
    public JobLogTime(JSONObject data) {
        super(data);
    }

    public long OldTime() {
        return l("oldValue");
    }

    public long NewTime() {
        return l("newValue");
    }
}
