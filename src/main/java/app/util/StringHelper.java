/*
 * Static text helpers. Values are stored as JSON text through one shared Gson instance, and a null
 * value or null text passes through as null in both directions.
 */
package app.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Text helpers: emptiness, and values kept as JSON text in the database.
 */
public class StringHelper {

    /**
     * One Gson serves every call; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String serialize(Object value) {
        return value == null ? null : GSON.toJson(value);
    }

    /**
     * The value of JSON text written by serialize; null for null text.
     */
    public static <T> T deserialize(String json, Type type) {
        // A Type can carry generic arguments, such as a TypeToken's type for a List, which a Class
        // cannot.
        return json == null ? null : GSON.<T>fromJson(json, type);
    }
}
