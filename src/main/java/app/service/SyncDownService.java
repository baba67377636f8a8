package app.service;

import android.content.Context;

import storage.KeyValueStore;
import storage.PreferenceStore;

public class SyncDownService implements Themed {

    public Context context;
    public KeyValueStore store;
    public TripService tripService;
    public VehiclePreferences vehiclePreferences;
    public FleetService fleetService;
    public MessagesFragment messagesFragment;
    public AuthService authService;

    public interface SyncDownCallback {
    }

    // enable need SyncDown
    public final void clearNeedSyncDown() {
        ((PreferenceStore) store).preferences.edit().putBoolean("keyNeedSyncDown", false).apply();
    }

    // get need SyncDown
    public boolean needsSyncDown() {
        // Only a stored true makes this return false. clearNeedSyncDown stores false, so
        // afterwards this returns true, as it does when the key is unset.
        return !((PreferenceStore) store).preferences.getBoolean("keyNeedSyncDown", false);// false by default, hence invert to get default=true
    }

}
