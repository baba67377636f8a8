/*
 * Holds one chat message and fills its optional parts from a JSON context object. The full
 * constructor tries each part parser in turn and keeps whichever succeed. setText then turns a
 * text that is entirely a web address into a link.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class MessageEntity {

    public String id;

    public String dialogId;

    public String userId;

    public String text;

    public long date;

    public long index;

    public String title;

    public String description;

    /*
    {
    "type": "location",
    "data": {
        "lat": "38.1",
        "lng": "40.1"
        }
    }
     */
    public LocationData location;

    public MediaItem media;

    public LinkData link;

    public FilesData files;

    public MessageEntity(String id, String dialogId, String userId, long date, long index) {
        this.id = id;
        this.dialogId = dialogId;
        this.userId = userId;
        this.date = date;
        this.index = index;
    }

    /**
     * Combines dialog and index, e.g. dialog "d1" and index 42 give "d1_42".
     */
    public String getKey() {
        return dialogId + "_" + index;
    }

    public void setText(String text) {
        this.text = text;
        if (StringUtils.isEmpty(text)) {
            return;
        }
        if (link == null && android.util.Patterns.WEB_URL.matcher(text).matches()) {
            link = new LinkData(text);
        }
    }

    /**
     * title and description come from data and stay null when absent. Each parser failure is
     * ignored, so a "link" context leaves location and files null. setText runs last, so a parsed
     * link takes precedence over one detected in the text.
     */
    public MessageEntity(String id, String dialogId, String userId, long date, long index, String text, JSONObject context) {
        this.id = id;
        this.dialogId = dialogId;
        this.userId = userId;
        this.date = date;
        this.index = index;

        if (context != null) {
            try {
                JSONObject data = context.getJSONObject("data");
                this.title = data.optString("title", null);
                this.description = data.optString("description", null);
            } catch (JSONException ignore) {}
            try {
                this.location = LocationData.parse(context);
            } catch (JSONException ignore) {}
            try {
                this.link = LinkData.parse(context);
            } catch (JSONException ignore) {}
            try {
                this.files = FilesData.parse(context);
            } catch (JSONException ignore) {}
        }
        setText(text);
    }
}
