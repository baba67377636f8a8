/*
 * Keeps cached media files in one directory and records each one in a preferences file named after
 * the path, mapping key to CacheEntry JSON. put records a file already written into the directory
 * and then trims. find returns a record only while its file still exists. Trimming deletes files
 * in order of oldest lastAccessed until the recorded sizes fit maxSize.
 */
package media;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A directory of downloaded or sent chat media under the app's cache directory, indexed by media
 * sid in a preferences file. Shared per path through {@link #caches}. When the files pass
 * {@link #maxSize}, the least recently read ones are removed.
 */
public class MediaCache {

    public static final HashMap<String, MediaCache> caches = new HashMap<>();

    public final File directory;

    public final SharedPreferences prefs;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public long maxSize = Long.MAX_VALUE;

    /** Told when a file has been stored. */
    public interface StoreListener {
        default void onStored(CacheEntry entry) {
        }
    }

    public MediaCache(Context context, String path) throws FileNotFoundException {
        directory = new File(context.getCacheDir(), path);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new FileNotFoundException(directory.getPath());
        }
        // Slashes become underscores, so the path chat/images uses the file
        // media_cachechat_images.
        prefs = context.getSharedPreferences("media_cache" + path.replace('/', '_'), Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no stored file has this key.
     */
    public CacheEntry find(String key) {
        if (key == null) {
            return null;
        }
        CacheEntry entry = CacheEntry.parse(key, prefs.getString(key, null));
        // A record whose file is gone is removed from the index, so later lookups and trims no
        // longer count it.
        if (entry != null && !new File(directory, entry.fileName).exists()) {
            prefs.edit().remove(key).apply();
            return null;
        }
        return entry;
    }

    /**
     * Records a file that was written under the directory, then trims the cache to maxSize.
     */
    public CacheEntry put(String key, File file) {
        // size is read from the file at this moment, so the file must be fully written before put
        // is called.
        CacheEntry entry = new CacheEntry(key, file.getName(), file.length(), System.currentTimeMillis());
        prefs.edit().putString(key, entry.serialize()).apply();
        trim();
        return entry;
    }

    void trim() {
        List<CacheEntry> entries = new ArrayList<>();
        long size = 0;
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            // String.valueOf turns a non-string value into text that fails to parse, so such keys
            // are skipped and never counted.
            CacheEntry entry = CacheEntry.parse(e.getKey(), String.valueOf(e.getValue()));
            if (entry != null) {
                entries.add(entry);
                size += entry.size;
            }
        }
        Collections.sort(entries, new Comparator<CacheEntry>() {
            @Override
            public int compare(CacheEntry a, CacheEntry b) {
                return Long.compare(a.lastAccessed, b.lastAccessed);
            }
        });
        SharedPreferences.Editor editor = prefs.edit();
        // The newest entry is never removed, even when it alone exceeds maxSize. Example with
        // maxSize 100 and sizes 60, 50, 40 from oldest: deleting the 60 brings 150 down to 90, and
        // the loop stops.
        for (int i = 0; size > maxSize && i < entries.size() - 1; i++) {
            CacheEntry entry = entries.get(i);
            new File(directory, entry.fileName).delete();
            editor.remove(entry.key);
            size -= entry.size;
        }
        editor.apply();
    }
}
