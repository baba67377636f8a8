/*
 * Holds references to related services and keeps one keyNeedSyncDown flag in the SharedPreferences
 * of a PreferenceStore; preferences must be a PreferenceStore or the casts fail.
 */
package app.service;

import android.content.Context;

import prefs.KeyValueStore;
import prefs.PreferenceStore;

public class SyncDownService implements AppService {

    public Context context;
    public KeyValueStore preferences;
    public TripService tripService;
    public VehiclePreferences vehicleService;
    public FleetService fleetService;
    public AccountManager accountManager;
    public ScoreReportService scoreService;

    public interface SyncDownCallback {
    }

    // enable need SyncDown
    public final void clearNeedSyncDown() {
        ((PreferenceStore) preferences).preferences.edit().putBoolean("keyNeedSyncDown", false).apply();
    }

    // get need SyncDown
    public boolean canSyncDown() {
        // After clearNeedSyncDown writes false, this returns true; only a stored true blocks sync
        // down.
        return !((PreferenceStore) preferences).preferences.getBoolean("keyNeedSyncDown", false);// false by default, hence invert to get default=true
    }

}
