/*
 * Runs the launch-time data fetch as a chain of asynchronous steps: client config, default region,
 * vehicle makes, vehicle classes, identity config, then the undone job count and an optional
 * sync-down. Each step checks whether its data is already held. If it is, the step starts a
 * refresh with no listener and moves on at once; if not, it waits and moves on only from that
 * fetch's success. An error in any of these steps goes to the callback wrapped in launch, which
 * logs it, and the chain goes no further. sync runs only the sync-down part.
 */
package app.service;

import android.content.Context;
import android.database.Cursor;

import com.talvolia.datamodel.BWRegion;
import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import app.common.ConfigReader;
import util.JsonUtils;
import prefs.PreferenceStore;

import java.util.Locale;
import java.util.Objects;

public class LaunchService implements AppService {
    public Context context;
    public AccountManager userService;
    public DatabaseHelper database;
    public RegionHolder regionService;
    public VehiclePreferences vehicleService;
    public JobService2 jobService;
    public SyncDownService syncService;

    public interface FetchCallback {
        void onError(String message);

        void onDone();
    }

    public void launch(final FetchCallback callback) {
        // Wrapping the callback here gives every later step one logged error path; onDone passes
        // straight through.
        FetchCallback wrappedCallback = new FetchCallback() {
            @Override
            public void onError(String message) {
                Diag.e("FetchDataService", "fetchDataForLaunch error:" + message);
                callback.onError(message);
            }

            @Override
            public void onDone() {
                callback.onDone();
            }
        };

        // Without a client config, launch waits: the fetch gets a CallbackAdapter over the wrapped
        // callback and nothing else runs here. With one, a refresh starts with a null listener and
        // regions load straight away.
        if (userService.getClientConfig() == null) {
            userService.fetchClientConfigs(new CallbackAdapter(this, wrappedCallback));
            return;
        }

        userService.fetchClientConfigs(null);
        loadRegions(wrappedCallback);
    }

    public final void loadUser(final FetchCallback callback) {
        // If the identity config is missing, jobs load only after the fetch succeeds. If it is
        // present, the config is fetched again with no listener and jobs load at once.
        if (userService.getIdentityConfig() == null) {
            AccountManager accountManager = userService;
            AccountManager.ConfigFetchListener listener = new AccountManager.ConfigFetchListener() {
                @Override
                public void onError(String err) {
                    callback.onError(err);
                }

                @Override
                public void onSuccess() {
                    loadJobs(callback);
                }
            };
            Objects.requireNonNull(accountManager);

            ChainedCallback chainedCallback = new ChainedCallback(accountManager, listener);
            AuthService client = accountManager.client;
            IdentityConfigCallback configCallback = new IdentityConfigCallback(accountManager, chainedCallback);
            client.apiClient.fetchPageIdentityConfig(configCallback);
        } else {
            AccountManager accountManager = userService;
            Objects.requireNonNull(accountManager);

            ChainedCallback chainedCallback = new ChainedCallback(accountManager, null);
            AuthService client = accountManager.client;
            IdentityConfigCallback configCallback = new IdentityConfigCallback(accountManager, chainedCallback);
            client.apiClient.fetchPageIdentityConfig(configCallback);
            loadJobs(callback);
        }
    }

    public final void loadRegions(final FetchCallback callback) {
        RegionHolder regionHolder = regionService;
        BWRegion region = regionHolder.region;
        // The region is first taken from the JSON saved under keyDefaultRegion; the chain waits
        // for GetRegions only when that also yields nothing.
        if (region == null) {
            region = (BWRegion) JsonUtils.fromJson(
                    (((PreferenceStore) regionHolder.preferences).preferences.getString("keyDefaultRegion", null)),
                    BWRegion.class
            );
            regionHolder.region = region;
        }
        if (region == null) {
            RegionHolder regionHolder2 = regionService;
            RegionHolder.RegionCallback regionCallback = new RegionHolder.RegionCallback() {
                @Override
                public void onError(String err) {
                    callback.onError(err);
                }

                @Override
                public void onSuccess() {
                    loadVehicleMakes(callback);
                }
            };
            Objects.requireNonNull(regionHolder2);
            FleetManager.GetRegions(new RegionLoadHandler(regionHolder2, regionCallback));
        } else {
            RegionHolder regionHolder2 = regionService;
            Objects.requireNonNull(regionHolder2);
            FleetManager.GetRegions(new RegionLoadHandler(regionHolder2, null));
            loadVehicleMakes(callback);
        }
    }

    public final void loadVehicleClasses(final FetchCallback callback) {
        Objects.requireNonNull(database);
        DatabaseHelper.dbLock.readLock().lock();
        Boolean result;
        // result is TRUE when the entry cache has items or the vehicleClass table has rows, FALSE
        // when the table is empty, and null when the database is closed or the read throws.
        // Anything but TRUE makes the chain wait for QueryVehicleClasses.
        try {
            if (DatabaseHelper.database.isOpen()) {
                if (DatabaseHelper.entryCache.entries.size() > 0) {
                    result = Boolean.TRUE;
                } else {
                    Cursor cursor = DatabaseHelper.database.rawQuery(
                            "SELECT  * FROM vehicleClass", null
                    );
                    result = cursor.getCount() > 0;
                    cursor.close();
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            Diag.e("DatabaseService", "readDbTransaction failed", e);
            result = null;
        }
        DatabaseHelper.dbLock.readLock().unlock();
        if (!Boolean.TRUE.equals(result)) {
            VehiclePreferences vp = vehicleService;
            VehiclePreferences.MakesLoadListener listener = new VehiclePreferences.MakesLoadListener() {
                @Override
                public void onError(String err) {
                    callback.onError(err);
                }

                @Override
                public void onSuccess() {
                    loadUser(callback);
                }
            };
            Objects.requireNonNull(vp);
            FleetManager.QueryVehicleClasses(new VehicleClassesQueryHandler(vp, listener));
        } else {
            VehiclePreferences vp = vehicleService;
            Objects.requireNonNull(vp);
            FleetManager.QueryVehicleClasses(new VehicleClassesQueryHandler(vp, null));
            loadUser(callback);
        }
    }

    public final void loadVehicleMakes(final FetchCallback callback) {
        // Makes are fetched only when vehicle.type.enable is true and no vehicle type is saved. In
        // that case the chain waits for GetVehicleMakes in the device language; in every other
        // case it goes straight on to classes.
        boolean enabled = ConfigReader.getBoolean(context, "vehicle.type.enable", false);
        BWVehicleType vehicleType = VehiclePreferences.loadVehicleType(context);
        if (!enabled || vehicleType != null) {
            loadVehicleClasses(callback);
        } else {
            VehiclePreferences vp = vehicleService;
            VehiclePreferences.MakesLoadListener listener = new VehiclePreferences.MakesLoadListener() {
                @Override
                public void onError(String err) {
                    callback.onError(err);
                }

                @Override
                public void onSuccess() {
                    loadVehicleClasses(callback);
                }
            };
            Objects.requireNonNull(vp);
            FleetManager.GetVehicleMakes(
                    Locale.getDefault().getLanguage(),
                    new VehicleMakesQueryHandler(vp, listener)
            );
        }
    }

    public final void loadJobs(final FetchCallback callback) {
        JobService2 jobService2 = jobService;
        Objects.requireNonNull(jobService2);
        // The undone count is requested on every launch, and nothing waits for its reply.
        FleetManager.GetJobsUndoneCount(new JobUndoneCountHandler(jobService2));

        SyncDownService syncService2 = syncService;
        // The holder is built before the check but used only on the sync path.
        CallbackHolder syncCallback = new CallbackHolder(this, callback);
        // keyNeedSyncDown, which AuthService.logout sets, picks the path. False ends the launch
        // with onDone; true starts the vehicle query that begins the sync-down, and that chain
        // reports through the CallbackHolder.
        if (!((PreferenceStore) syncService2.preferences).preferences.getBoolean("keyNeedSyncDown", false)) {
            callback.onDone();
            return;
        }

        VehiclePreferences vp = syncService2.vehicleService;
        VehicleSyncCallback task = new VehicleSyncCallback(syncService2, syncCallback);
        Objects.requireNonNull(vp);
        FleetManager.QueryVehicles(new VehicleQueryHandler(vp, task));
    }

    /**
     * Runs the whole sync-down chain (vehicles, trips, organizations, groups, schedules, score),
     * whether or not a sync-down is pending, and reports its outcome.
     */
    public void sync(final FetchCallback callback) {
        SyncDownService syncService2 = syncService;
        VehiclePreferences vp = syncService2.vehicleService;
        // Unlike loadJobs, this requests no undone count and does not read keyNeedSyncDown.
        FleetManager.QueryVehicles(new VehicleQueryHandler(vp, new VehicleSyncCallback(syncService2, new CallbackHolder(this, callback))));
    }
}
