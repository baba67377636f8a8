/*
 * Wraps one shared Gson instance for converting objects to and from JSON strings.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON conversion for stored values and API bodies.
 */
public class JsonUtils {

    /**
     * One Gson serves every call; Gson instances can be shared across threads.
     */
    public static final Gson gson = new Gson();

    /**
     * Returns null for null or malformed JSON.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
