package app.service;

import com.talvolia.datamodel.BWRegion;

import prefs.KeyValueStore;

public class RegionHolder implements AppService {
    public KeyValueStore preferences;
    public BWRegion region;

    /**
     * Told whether a default region could be chosen from the regions the SDK lists.
     */
    public interface RegionCallback {
        void onSuccess();

        void onError(String message);
    }

}
