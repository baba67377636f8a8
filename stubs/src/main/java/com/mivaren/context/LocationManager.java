// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import java.util.ArrayList;

/** Location fixes the engine recorded (from SdkSeed), and listeners for new ones. */
public class LocationManager {
    public static void RegisterLocationListener(final LocationListener l) {
        Store s = Store.get();
        if (!s.locationListeners.contains(l)) {
            s.locationListeners.add(l);
        }
        s.post(l::RegisterSucceeded);
    }

    public static void UnregisterLocationListener(LocationListener l) {
        Store.get().locationListeners.remove(l);
    }

    /** The latest fixes (at most limit) between fromMs and toMs, oldest first. */
    public static void QueryLocations(long fromMs, long toMs, int limit, QueryHandler<ArrayList<Location>> h) {
        Store s = Store.get();
        ArrayList<Location> out = new ArrayList<>();
        synchronized (s) {
            for (Location l : s.locations) {
                if (l.ts >= fromMs && l.ts <= toMs) {
                    out.add(l);
                }
            }
        }
        int from = Math.max(0, out.size() - Math.max(0, limit));
        s.result(h, new ArrayList<>(out.subList(from, out.size())));
    }
}
