// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogComment extends JobLog {
    public JobLogComment(JSONObject data) {
        super(data);
    }

    public String Text() {
        return s("text");
    }
}
