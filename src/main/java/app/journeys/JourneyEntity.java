/*
 * Holds one journey row: id, name, distance, duration and index are fixed at construction, while
 * cache can be reassigned later; hasSameContent compares index, duration, distance and name, but
 * not id or cache.
 */
package app.journeys;

public class JourneyEntity {
    public final String id;
    public final String name;
    public final double distance;
    public final long duration;
    public final long index;
    public CacheType cache;

    public JourneyEntity(String id, String name, double distance, long duration, long index, CacheType cache) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.duration = duration;
        this.index = index;
        this.cache = cache;
    }

    public boolean hasSameContent(JourneyEntity j) {
        return this.index == j.index && this.duration == j.duration && this.distance == j.distance && this.name.equals(j.name);
    }
}
