// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A task value set or changed; the value is given as text. */
public class JobLogTask extends JobLog {
    public JobLogTask(JSONObject data) {
        super(data);
    }

    public String TaskTitle() {
        return s("taskTitle");
    }

    public String Value() {
        return s("value");
    }
}
