// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogPriority extends JobLog {
    public JobLogPriority(JSONObject data) {
        super(data);
    }

    public Job.Priority OldPriority() {
        return en(Job.Priority.class, "oldValue", null);
    }

    public Job.Priority NewPriority() {
        return en(Job.Priority.class, "newValue", null);
    }
}
