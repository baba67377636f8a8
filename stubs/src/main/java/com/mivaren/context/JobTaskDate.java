// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskDate extends JobTask {
    public JobTaskDate(JSONObject data) {
        super(data);
    }

    /** Epoch ms, or null when unset. */
    public Long Value() {
        return HasValue() ? l("value") : null;
    }
}
