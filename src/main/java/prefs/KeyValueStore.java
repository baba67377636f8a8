/*
 * Reads and writes long values by string key.
 */
package prefs;

/**
 * A store of named values. The services hold their settings store under this type; PreferenceStore
 * is the implementation.
 */
public interface KeyValueStore {

    /**
     * Returns -1 when the key has never been written.
     */
    long getLong(String key);

    /**
     * Writing -1 reads back the same as an absent key.
     */
    void putLong(String key, long value);
}
