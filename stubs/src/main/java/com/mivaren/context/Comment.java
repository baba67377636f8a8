// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A comment on a job or identity. JSON: id, text, time (epoch ms), authorId, authorName,
 * attachment (Attachment, for a file or image comment).
 */
public class Comment extends CkBase {
    public Comment(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public String Text() {
        return s("text");
    }

    public long Time() {
        return l("time");
    }

    public int AuthorId() {
        return i("authorId");
    }

    public String AuthorName() {
        return s("authorName");
    }

    /** The attached file, or null for a text comment. */
    public Attachment Attachment() {
        JSONObject o = jsonObj.optJSONObject("attachment");
        return o == null ? null : new Attachment(o);
    }
}
