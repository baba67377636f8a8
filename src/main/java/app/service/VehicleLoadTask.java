/*
 * Runs on the background executor after a vehicle query and first clears the vehicle table. If an
 * active vehicle exists, it saves the first one and reports success. Otherwise it creates a
 * default on-duty vehicle and sets it as current through FleetManager, and that result reaches the
 * same listener.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.Vehicle;

import java.util.ArrayList;
import java.util.UUID;

import app.common.BackgroundExecutor;
import app.common.ConfigReader;

public final class VehicleLoadTask implements BackgroundExecutor.Callback {
    public final ArrayList vehicles;
    public final Object listener;
    public final VehicleQueryHandler owner;

    public VehicleLoadTask(VehicleQueryHandler handler, ArrayList arrayList, VehiclePreferences.MakesLoadListener l) {
        owner = handler;
        vehicles = arrayList;
        listener = l;
    }

    @Override
    public void onComplete()
    {
        DatabaseHelper helper = owner.service.database;
        helper.writeTransaction(
                new VehicleTableClearTask(helper));

        // The method returns right after the first active vehicle, so with vehicles [inactive,
        // active A, active B] only A is saved and B is never read.
        for (Vehicle vehicle : (ArrayList<Vehicle>)vehicles)
        {
            if (vehicle.Active())
            {
                owner.service.database.saveVehicle(
                        new BWVehicle(vehicle));
                if (listener != null)
                    ((VehiclePreferences.MakesLoadListener)listener).onSuccess();
                return;
            }
        }

        // no active vehicle: add a default on-duty vehicle
        VehiclePreferences service = owner.service;
        // Wrapping the listener makes a null listener harmless for the add step.
        ForwardingListener forwardingListener = new ForwardingListener(owner, (VehiclePreferences.MakesLoadListener) listener);
        String configuredClass = ConfigReader.getString(service.context, "vehicle.class.default");
        // A missing or empty config value falls back to "CLASS0".
        String vehicleClass = configuredClass == null || configuredClass.isEmpty() ? "CLASS0" : configuredClass;
        BWVehicle vehicle = new BWVehicle(UUID.randomUUID(), "onDutyVehicle", vehicleClass, true, true, 0);
        Diag.d("VehicleService", "addOnDutyVehicle...");
        FleetManager.SetCurrVehicle(vehicle.vehicle(), new AddOnDutyVehicleListener(service, vehicle, forwardingListener));
    }
}
