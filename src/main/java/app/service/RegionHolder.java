package app.service;

import com.talvolia.datamodel.BWRegion;

import prefs.KeyValueStore;

public class RegionHolder implements Themed {
    public KeyValueStore preferences;
    public BWRegion region;

    /**
     * Declares no methods, so any class can implement it.
     */
    public interface RegionCallback {
    }

}
