/*
 * Changes the active vehicle's class optimistically. It reads the vehicle, writes the new class
 * locally, then asks FleetManager.SetCurrVehicle to apply it. Success saves the vehicle again and
 * notifies the listener. Failure restores the previous class in the local store and passes the
 * error text on. With no active vehicle, nothing changes and the listener gets "No active
 * vehicle".
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import app.common.BackgroundExecutor;

// task to set the active vehicle's class, locally and on FleetManager
public class SetVehicleClassTask implements BackgroundExecutor.Callback {

    public final VehiclePreferences vehiclePreferences;
    public final VehiclePreferences.MakesLoadListener listener;
    public final String vehicleClassId;

    public SetVehicleClassTask(VehiclePreferences vehiclePreferences, VehiclePreferences.MakesLoadListener listener, String vehicleClassId) {
        this.vehiclePreferences = vehiclePreferences;
        this.listener = listener;
        this.vehicleClassId = vehicleClassId;
    }

    @Override
    public void onComplete() {
        // Declared final outside the callback so the failure handler can restore the class that
        // was read before the change.
        final String previousClass;
        BWVehicle vehicle = (BWVehicle) vehiclePreferences.database.readTransaction(new VehicleLoader(vehiclePreferences.database));
        if (vehicle == null) {
            if (listener != null)
                listener.onError("No active vehicle");
            return;
        }
        previousClass = vehicle.getVehicleClassId();
        vehicle.setVehicleClassId(vehicleClassId);
        // The local write happens before the remote call, so the store already holds the new class
        // until the call answers.
        vehiclePreferences.database.writeTransaction(new VehicleSaveTask(vehiclePreferences.database, vehicle, 0));
        Diag.d("VehicleService","SetCurrVehicle... " + vehicleClassId);
        FleetManager.SetCurrVehicle(vehicle.vehicle(), new CompletionListener() {
            @Override
            public void OnSuccess() {
                Diag.d("VehicleService", new StringBuilder("SetCurrVehicle OK ").append(vehicleClassId).toString());
                vehiclePreferences.database.saveVehicle(vehicle);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
            @Override
            public void OnFail(int result, String errMsg) {
                // Only the class is rolled back; the result code goes to the log, and the listener
                // receives errMsg.
                Diag.e("VehicleService","SetCurrVehicle KO -" + result);
                vehicle.setVehicleClassId(previousClass); // revert values on failure
                vehiclePreferences.database.writeTransaction(new VehicleSaveTask(vehiclePreferences.database, vehicle, 0));
                if (listener != null)
                    listener.onError(errMsg);
            }
        });
    }
}
