// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskBoolean extends JobTask {
    public JobTaskBoolean(JSONObject data) {
        super(data);
    }

    /** The value, or null when unset. */
    public Boolean Value() {
        return HasValue() ? b("value") : null;
    }
}
