// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogProgress extends JobLog {
    public JobLogProgress(JSONObject data) {
        super(data);
    }

    public Job.Progress OldProgress() {
        return en(Job.Progress.class, "oldValue", null);
    }

    public Job.Progress NewProgress() {
        return en(Job.Progress.class, "newValue", null);
    }
}
