// Stand-in for Twilio Programmable Chat's com.twilio.chat.Attributes.
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON attributes of a message, member or user. Kept as text so no two holders share one object. */
public class Attributes {
    final String json;

    public Attributes(JSONObject object) {
        this.json = object != null ? object.toString() : "{}";
    }

    static Attributes of(String json) {
        try {
            return new Attributes(new JSONObject(json != null ? json : "{}"));
        } catch (JSONException e) {
            return new Attributes(new JSONObject());
        }
    }

    public JSONObject getJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
