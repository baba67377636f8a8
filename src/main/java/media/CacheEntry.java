/*
 * Holds one cache record and converts it to and from the JSON text stored as the preference value
 * under its key.
 */
package media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file of the media cache: its key (the media sid), the file name under the cache directory,
 * its size and the last time it was read. Saved in the cache's preferences as JSON.
 */
public class CacheEntry {

    public String key;

    public String fileName;

    public long size;

    public long lastAccessed;

    public CacheEntry(String key, String fileName, long size, long lastAccessed) {
        this.key = key;
        this.fileName = fileName;
        this.size = size;
        this.lastAccessed = lastAccessed;
    }

    public String relativePath() {
        return "/" + fileName;
    }

    /**
     * The key is left out because it is already the preference key; parse gets it back as a
     * separate argument.
     */
    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("file", fileName);
            json.put("size", size);
            json.put("accessed", lastAccessed);
        } catch (JSONException ignore) {
        }
        return json.toString();
    }

    /**
     * Returns null when the text is not a saved entry.
     */
    public static CacheEntry parse(String key, String text) {
        try {
            JSONObject json = new JSONObject(text);
            // file is required, so text without it fails to parse and gives null, while a missing
            // size or accessed reads as 0.
            return new CacheEntry(key, json.getString("file"), json.optLong("size"), json.optLong("accessed"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
