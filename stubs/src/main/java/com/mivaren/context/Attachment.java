// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A file attached to a job or identity. JSON: id, fileName, mime, url, time (epoch ms), size. */
public class Attachment extends CkBase {
    public Attachment(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public String FileName() {
        return s("fileName");
    }

    public String Mime() {
        return s("mime");
    }

    public String Url() {
        return s("url");
    }

    public long Time() {
        return l("time");
    }

    public long Size() {
        return l("size");
    }
}
