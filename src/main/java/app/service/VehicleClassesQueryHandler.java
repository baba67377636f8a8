/*
 * Receives the vehicle classes reply. A failure is logged and, when a listener was given, reported
 * as 5, a dash and the code; for example, code 500 gives 5-500. A result list is handed to the
 * BackgroundExecutor with a VehicleClassesCallback. A null listener, which LaunchService passes
 * when classes are already stored, makes this a silent refresh.
 */
package app.service;

import com.mivaren.context.Diag;
import com.mivaren.context.QueryHandler;

import app.common.BackgroundExecutor;

import java.util.ArrayList;

public class VehicleClassesQueryHandler implements QueryHandler {
    public final VehiclePreferences.MakesLoadListener callback;
    public final VehiclePreferences service;

    public VehicleClassesQueryHandler(VehiclePreferences svc, VehiclePreferences.MakesLoadListener listener) {
        this.service = svc;
        this.callback = listener;
    }

    @Override
    public void OnFail(int code, String message) {
        Diag.e("VehicleService", "QueryVehicleClasses KO:" + message);
        if (callback != null) {
            callback.onError(String.valueOf(5) + "-" + String.valueOf(code));
        }
    }

    @Override
    public void Result(Object result) {
        ArrayList vehicleClasses = (ArrayList) result;
        BackgroundExecutor.execute(new VehicleClassesCallback(this, vehicleClasses));
    }
}
