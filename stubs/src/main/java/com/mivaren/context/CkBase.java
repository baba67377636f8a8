// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK data objects: each one is a JSON object (the form the store and the seed file
 * use), read through typed getters.
 */
public class CkBase {
    protected JSONObject jsonObj;

    public CkBase(String json) {
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            jsonObj = new JSONObject();
        }
    }

    public CkBase(JSONObject data) {
        jsonObj = data == null ? new JSONObject() : data;
    }

    public JSONObject toJson() {
        return jsonObj;
    }

    @Override
    public String toString() {
        return jsonObj.toString();
    }

    int i(String key) {
        return jsonObj.optInt(key);
    }

    long l(String key) {
        return jsonObj.optLong(key);
    }

    double d(String key) {
        return jsonObj.optDouble(key, 0.0);
    }

    boolean b(String key) {
        return jsonObj.optBoolean(key);
    }

    String s(String key) {
        return jsonObj.isNull(key) ? null : jsonObj.optString(key);
    }

    <E extends Enum<E>> E en(Class<E> type, String key, E dflt) {
        try {
            return Enum.valueOf(type, jsonObj.getString(key));
        } catch (Exception e) {
            return dflt;
        }
    }

    JSONObject obj(String key) {
        JSONObject o = jsonObj.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    JSONArray arr(String key) {
        JSONArray a = jsonObj.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            set(key, a);
        }
        return a;
    }

    ArrayList<String> strings(String key) {
        ArrayList<String> out = new ArrayList<>();
        JSONArray a = jsonObj.optJSONArray(key);
        for (int n = 0; a != null && n < a.length(); n++) {
            out.add(a.optString(n));
        }
        return out;
    }

    interface Maker<T> {
        T make(JSONObject o);
    }

    <T> ArrayList<T> list(String key, Maker<T> maker) {
        return list(jsonObj.optJSONArray(key), maker);
    }

    static <T> ArrayList<T> list(JSONArray a, Maker<T> maker) {
        ArrayList<T> out = new ArrayList<>();
        for (int n = 0; a != null && n < a.length(); n++) {
            JSONObject o = a.optJSONObject(n);
            if (o != null) {
                out.add(maker.make(o));
            }
        }
        return out;
    }

    static JSONArray array(List<? extends CkBase> items) {
        JSONArray a = new JSONArray();
        for (CkBase c : items) {
            a.put(c.jsonObj);
        }
        return a;
    }

    CkBase set(String key, Object value) {
        try {
            jsonObj.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
