/*
 * Handles the vehicle query result. Failure logs the message and reports a coded string to the
 * listener. Success hands the raw list to VehicleLoadTask on the background executor, which saves
 * vehicles and notifies the same listener.
 */
package app.service;

import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Vehicle;

import java.util.ArrayList;

import app.common.BackgroundExecutor;

public class VehicleQueryHandler implements QueryHandler
{
    public final VehiclePreferences.MakesLoadListener listener;
    public final VehiclePreferences service;

    public VehicleQueryHandler(VehiclePreferences vehicleService,
            VehiclePreferences.MakesLoadListener l)
    {
        service = vehicleService;
        listener = l;
    }

    @Override
    public void OnFail(int code, String message)
    {
        Diag.e("VehicleService", "QueryVehicles KO:" + message);
        if (listener != null)
        {
            // The message is "6-" followed by the failure code, so code 500 gives "6-500".
            listener.onError(
                    String.valueOf(6)
                            + "-" + String.valueOf(code));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void Result(Object result)
    {
        ArrayList<Vehicle> vehicles = (ArrayList<Vehicle>)result;
        // The cast above is unchecked, so a list holding non-Vehicle items only fails later, when
        // VehicleLoadTask iterates it.
        BackgroundExecutor.execute(
                new VehicleLoadTask(this, vehicles, listener));
    }
}
