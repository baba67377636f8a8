/*
 * Sends locally pending vehicles and schedules to FleetManager and reports one outcome to a
 * LogoutListener. runSyncUp reads the unsynced vehicles and sends them one at a time, with each
 * item's callback starting the next. runSyncSchedule does the same for schedules read under the
 * database read lock. A shared SyncCallback holds a success flag that starts true and is only
 * lowered with &=. A SyncCounter compares the items that succeeded with the total.
 */
package app.service;

import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import java.util.ArrayList;
import java.util.List;

/************************************************************
 * LogoutManager
 * Sync up pending vehicles and schedules
 */
public class LogoutManager implements AppService {

    /**
     * Must be set before runSyncUp or runSyncSchedule is called, because both read the database
     * through it.
     */
    public DatabaseHelper databaseHelper;

    //#region PUBLIC API

    public interface LogoutListener {
        void onSuccess();
        void onError(String errMsg);
    }

    // sync up schedules
    public final void runSyncSchedule(SyncCallback syncCallback) {
        // Stays null if the database is closed or the read throws; that counts as a failed stage,
        // unlike an empty list.
        List<BWSchedule> pendingSchedules = null;
        DatabaseHelper.dbLock.readLock().lock();
        try {
            if(DatabaseHelper.database.isOpen()){
                List<BWSchedule> schedules = DatabaseHelper.scheduleReader.readSchedules(DatabaseHelper.database, false, true);
                DatabaseHelper.attachScheduleEntries(databaseHelper, schedules);
                DatabaseHelper.attachSchedulesOrganizations(databaseHelper, schedules);
                pendingSchedules = schedules;
            }
        }
        catch (Exception exception) {
            Diag.e("DatabaseService","readDbTransaction failed",exception);
        }
        DatabaseHelper.dbLock.readLock().unlock();
        if(pendingSchedules==null){
            // Forcing the flag to false still runs onComplete, so the caller gets a reply even
            // when nothing could be read.
            syncCallback.success &= false;
            syncCallback.onComplete();
        }else {
            // schedule days sync - do the schedules sequentially
            int count = pendingSchedules.size();
            Diag.i("SyncUpService", "runSyncSchedule: " + count + " schedules to sync");
            SyncCounter counter = new SyncCounter(count) {
                @Override
                public void onComplete() {
                    Diag.i("SyncUpService", "runSyncSchedule: " + synced + " schedules synced");
                    if (syncCallback != null) {
                        // For example, 3 schedules with 2 sent gives false; an empty list gives 0
                        // == 0 and keeps success true.
                        syncCallback.success &= synced == total;
                        syncCallback.onComplete();
                    }
                }
            };
            syncScheduleAt(0, pendingSchedules, counter);
        }
    }

    /**
     * Shared result holder: success is only ever lowered with &=, and onComplete decides what the
     * logout listener hears.
     */
    public abstract class SyncCallback {
        public abstract void onComplete();
        public boolean success = true;
    }

    // sync up vehicles, then schedules
    public void runSyncUp(LogoutListener logoutListener) {
        Diag.i("SyncUpService", "runSyncUp");
        SyncCallback syncCallback = new SyncCallback() {
            @Override
            public void onComplete() {
                if(success) {
                    Diag.i("SyncUpService", "runSyncUp OK");
                    if (logoutListener != null) {
                        logoutListener.onSuccess();
                    }
                }else {
                    Diag.i("SyncUpService", "runSyncUp KO");
                    if (logoutListener != null) {
                        logoutListener.onError("error during SyncUp");
                    }
                }
            }
        };

        List<BWVehicle> pendingVehicles = null;
        // readTransaction returns an Object. A null result means the vehicles could not be read,
        // and the schedules are then synced anyway with success already false.
        pendingVehicles = (ArrayList<BWVehicle>) databaseHelper.readTransaction(new UnsyncedVehicleLoader(databaseHelper));
        if(pendingVehicles==null){
            syncCallback.success &= false;
            runSyncSchedule(syncCallback);
        }else {
            // fleet sync - do the vehicles sequentially
            int count = pendingVehicles.size();
            Diag.i("SyncUpService", "runSyncVehicles: " + count + " vehicles to sync");
            // SyncVehiclesTask receives the shared syncCallback and has onComplete called after
            // the last vehicle has been tried.
            SyncCounter counter = new SyncVehiclesTask(this,count, syncCallback);
            syncVehicleAt(0, pendingVehicles, counter);
        }
    }

    // region Vehicles SyncUp
    public final void syncVehicleAt(int index, List<BWVehicle> bwVehicles, SyncCounter counter) {
        // Handles one vehicle per call and starts the next index only from the previous vehicle's
        // callback, so requests go one after another; passing the end calls counter.onComplete.
        if (index < bwVehicles.size()) {
            BWVehicle vehicle = bwVehicles.get(index); // there is more to sync
            ItemCallback callback1 = new ItemCallback() {
                @Override
                public void onSuccess() {
                    if (counter != null)
                        counter.synced++;
                    syncVehicleAt(index + 1, bwVehicles, counter);
                }

                @Override
                public void onError(String errMsg) {
                    // A failed vehicle is skipped, not retried, and is left out of synced, so
                    // synced falls short of total.
                    syncVehicleAt(index + 1, bwVehicles, counter);
                }
            };
            FleetManager.AddVehicle(vehicle.vehicle(), new AddVehicleListener(this, vehicle, callback1));
        } else { // no more vehicle to sync
            if (counter != null)
                counter.onComplete();
        }
    }

    /**
     * total is fixed at construction and item callbacks raise synced; implementations of
     * onComplete compare the two.
     */
    public abstract class SyncCounter {
        public int total;
        public int synced;

        public SyncCounter(int num) {
            total = num;
        }

        public abstract void onComplete();
    }

    public interface ItemCallback {
        void onSuccess();

        void onError(String errMsg);
    }

    /**
     * Uses the same one-at-a-time chain for schedules, sending each through
     * FleetManager.SetSchedule; with an empty list the counter completes at once with nothing
     * synced.
     */
    public final void syncScheduleAt(int index, List<BWSchedule> schedules, SyncCounter counter) {
        if (index < schedules.size()) {
            BWSchedule schedule = schedules.get(index);
            ItemCallback callback1 = new ItemCallback() {
                @Override
                public void onSuccess() {
                    if (counter != null)
                        counter.synced++;
                    syncScheduleAt(index + 1, schedules, counter);
                }

                @Override
                public void onError(String errMsg) {
                    syncScheduleAt(index + 1, schedules, counter);
                }
            };
            FleetManager.SetSchedule(schedule.schedule(), new ScheduleSyncListener(this, schedule, callback1));
        } else { // no more schedule to sync
            if (counter != null)
                counter.onComplete();
        }
    }

//#endregion

}
