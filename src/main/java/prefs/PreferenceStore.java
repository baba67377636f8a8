/*
 * Lazily creates one PreferenceStore under a static lock and hands it out as a KeyValueStore; get
 * and of make the same call. Besides the long accessors, it stores arbitrary objects as JSON
 * strings.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import util.JsonUtils;

/**
 * The app's settings file, one instance for the process. The services read and write it through
 * the SharedPreferences fields; preferences, prefs and sharedPreferences are the same object.
 */
public class PreferenceStore implements KeyValueStore {

    public static final Object lock = new Object();

    public static PreferenceStore instance;

    public final SharedPreferences preferences;
    public final SharedPreferences prefs;
    public final SharedPreferences sharedPreferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
        this.prefs = preferences;
        this.sharedPreferences = preferences;
    }

    /**
     * The file is the app's default preferences file, opened from the application context.
     */
    public static KeyValueStore getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // The application context is preferred so the singleton does not hold an activity;
                // the passed context is used only when there is none.
                Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                // packageName_preferences is the name the default preferences file uses, so this
                // store sees the same values as PreferenceManager.getDefaultSharedPreferences.
                instance = new PreferenceStore(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE));
            }
            return instance;
        }
    }

    public static KeyValueStore get(Context context) {
        // Callers that need the SharedPreferences fields or putObject must cast the result to
        // PreferenceStore.
        return getInstance(context);
    }

    public static KeyValueStore of(Context context) {
        return getInstance(context);
    }

    @Override
    public long getLong(String key) {
        return preferences.getLong(key, -1L);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Stores the object as JSON, read back with JsonUtils.fromJson. A null object removes the key.
     */
    public void putObject(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, JsonUtils.toJson(value)).apply();
        }
    }
}
