// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobTaskText extends JobTask {
    public JobTaskText(JSONObject data) {
        super(data);
    }

    /** The value, or null when unset. */
    public String Value() {
        return s("value");
    }
}
