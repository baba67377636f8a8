// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskNumber extends JobTask {
    public JobTaskNumber(JSONObject data) {
        super(data);
    }

    /** The value, or null when unset. */
    public Double Value() {
        return HasValue() ? d("value") : null;
    }
}
