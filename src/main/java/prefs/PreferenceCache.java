/*
 * Wraps one SharedPreferences with typed getters that pass the default through, and setters that
 * each apply a single-value edit. The two fields and the flag are fixed in the constructor.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * The account's credentials file ("tl_sc"), shared by every Account. Values are stored as they
 * are; encrypted stays false for a file opened this way, so Account reads and writes the plain
 * forms.
 */
public class PreferenceCache {

    public static final Object lock = new Object();

    public static PreferenceCache instance;

    public final SharedPreferences preferences;

    /**
     * The same file as preferences.
     */
    public final SharedPreferences prefs;

    public final boolean encrypted;

    public PreferenceCache(SharedPreferences preferences) {
        this.preferences = preferences;
        this.prefs = preferences;
        // Always false here, whatever file is passed in.
        this.encrypted = false;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        // Each setter applies its own editor, so the value is visible in memory at once and
        // reaches the file in the background; several setters make separate commits.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }
}
