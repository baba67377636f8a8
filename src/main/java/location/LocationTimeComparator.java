/*
 * Orders SDK locations by timestamp, newest first.
 */
package location;

import com.mivaren.context.Location;

import java.util.Comparator;

/**
 * Newest first: "Load more" asks for the locations before the last row's time.
 */
public class LocationTimeComparator implements Comparator<Location> {
    public static final LocationTimeComparator INSTANCE = new LocationTimeComparator();

    @Override
    public int compare(Location a, Location b) {
        // Swapping the arguments reverses the order: ts 200 sorts before ts 100. Long.compare also
        // avoids the overflow that subtracting could cause.
        return Long.compare(b.ts, a.ts);
    }
}
