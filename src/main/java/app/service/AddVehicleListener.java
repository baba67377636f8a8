/*
 * Listens for the result of a request that adds a vehicle. On success it saves the vehicle through
 * the service's database helper and reports success only if that save also works. A failed request
 * or a failed save is logged and passed to the optional callback as an error text.
 */
package app.service;

import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class AddVehicleListener implements CompletionListener {

    public final BWVehicle vehicle;
    public final LogoutManager.ItemCallback callback;
    public final LogoutManager service;

    public AddVehicleListener(LogoutManager service, BWVehicle vehicle, LogoutManager.ItemCallback callback) {
        this.service = service;
        this.vehicle = vehicle;
        this.callback = callback;
    }

    @Override
    public void OnFail(int errorCode, String errorDesc) {

        // The error text carries the vehicle id and the server description; errorCode is not
        // passed on.
        String reason = "AddVehicle KO: " + vehicle.getId() + " -> " + errorDesc;
        Diag.d("SyncUpService", reason);
        if (callback != null) {
            callback.onError(reason);
        }
    }

    @Override
    public void OnSuccess() {
        Diag.i("SyncUpService", "AddVehicle OK: " + vehicle.getId());

        // A successful request alone is not enough: when the local save returns false, the
        // callback gets onError, not onSuccess.
        if (service.databaseHelper.saveVehicle(vehicle)) {
            Diag.i("SyncUpService", "saveOrUpdateSyncedTTVehicle OK: " + vehicle.getId());
            if (callback != null) { // always check for null
                callback.onSuccess();
            }
        }
        else {
            String reason = "saveOrUpdateSyncedTTVehicle KO: " + vehicle.getId();
            Diag.d("SyncUpService", reason);
            if (callback != null) { // always check for null
                callback.onError(reason);
            }
        }
    }
}
