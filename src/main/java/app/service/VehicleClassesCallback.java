/*
 * Runs when the background work for a vehicle classes reply completes. Each VehicleClass is
 * wrapped as a BWVehicleClass and saved in its own write transaction through VehicleClassSaver.
 * After that, the listener, if one was given, is told of success.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleClass;
import com.mivaren.context.VehicleClass;

import app.common.BackgroundExecutor;

import java.util.ArrayList;

public class VehicleClassesCallback implements BackgroundExecutor.Callback {
    public final VehicleClassesQueryHandler parent;
    public final ArrayList vehicleClasses;

    public VehicleClassesCallback(VehicleClassesQueryHandler vehicleClassesQueryHandler, ArrayList vehicleClassesList) {
        this.parent = vehicleClassesQueryHandler;
        this.vehicleClasses = vehicleClassesList;
    }

    @Override
    public void onComplete() {
        ArrayList<VehicleClass> classes = this.vehicleClasses;
        for (VehicleClass vc : classes) {
            DatabaseHelper database = parent.service.database;
            BWVehicleClass bwVc = new BWVehicleClass(vc);
            // The result of writeTransaction is not checked, so the listener hears success
            // whatever each save returned.
            database.writeTransaction(
                    new VehicleClassSaver(database, bwVc)
            );
        }
        VehiclePreferences.MakesLoadListener callback = parent.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
