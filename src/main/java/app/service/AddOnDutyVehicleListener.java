/*
 * Handles the reply to adding an on-duty vehicle: success stores the vehicle locally and notifies
 * the optional listener, and failure reports a composed error code.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

// callback on VehicleService on AddOnDutyVehicle
public class AddOnDutyVehicleListener implements CompletionListener {

    public final VehiclePreferences vehiclePreferences;
    public final BWVehicle vehicle;
    public final VehiclePreferences.MakesLoadListener listener;

    public AddOnDutyVehicleListener(VehiclePreferences vehiclePreferences, BWVehicle vehicleWithOdom, VehiclePreferences.MakesLoadListener listener) {
        this.vehiclePreferences = vehiclePreferences;
        this.vehicle = vehicleWithOdom;
        this.listener = listener;
    }

    @Override
    public void OnSuccess() {
        Diag.d("VehicleService","addOnDutyVehicle OK");
        // The vehicle is saved to the local database only after the remote add has succeeded.
        vehiclePreferences.database.saveVehicle(vehicle);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void OnFail(int result, String errMsg) {
        Diag.e("VehicleService","addOnDutyVehicle KO");
        // The error text joins 7 and the failure code, so result 3 gives "7-3".
        if (listener != null)
            listener.onError(7 + "-" + result);
    }
}
