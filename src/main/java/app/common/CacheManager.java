/*
 * Holds cached items (title, subtitle, url, path) in a string-keyed map, with a static lock object
 * and an instance slot that callers share. Nothing here creates the instance or guards the map.
 */
package app.common;

import java.util.HashMap;

public class CacheManager {

    public static class CacheEntry implements Comparable {
        public String title;
        public String subtitle;
        public String url;
        public String path;
        public long timestamp;

        public CacheEntry(String title, String subtitle, String url, String path) {
            this.title = title;
            this.subtitle = subtitle;
            this.url = url;
            this.path = path;
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public int compareTo(Object another) {
            CacheEntry candidate = (CacheEntry)another;
            // Older entries sort first because the timestamp is taken at construction. Comparing
            // against anything but a CacheEntry throws ClassCastException at the cast.
            return Long.compare(timestamp, candidate.timestamp);
        }
    }

    public static final Object lock = new Object();

    public static CacheManager instance = null;
    public HashMap<String, CacheEntry> entries = new HashMap<>();
}
