/*
 * Handles the answer to the SDK's vehicle makes query. A result is cast to a list of strings and
 * stored in the vehicle preferences before the listener hears success. A failure is logged and
 * reported as an error string.
 */
package app.service;

import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

import prefs.PreferenceStore;

/**
 * Stores the vehicle makes the SDK lists under "keyVehicleMakes", where
 * VehiclePreferences.loadVehicleMakes reads them.
 */
public class VehicleMakesQueryHandler implements QueryHandler {
    public final VehiclePreferences service;
    public final VehiclePreferences.MakesLoadListener listener;

    public VehicleMakesQueryHandler(VehiclePreferences vehicleService, VehiclePreferences.MakesLoadListener l) {
        service = vehicleService;
        listener = l;
    }

    @Override
    public void OnFail(int code, String message) {
        Diag.e("VehicleService", "GetVehicleMakes KO:" + message);
        if (listener != null) {
            // The error string joins 8 and the failure code with a dash; for example, code 404
            // gives "8-404".
            listener.onError(String.valueOf(8) + "-" + String.valueOf(code));
        }
    }

    @Override
    public void Result(Object result) {
        ArrayList<String> makes = (ArrayList<String>) result;
        ((PreferenceStore) service.preferences).putObject("keyVehicleMakes", makes);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
