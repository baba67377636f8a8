/*
 * Handles the result of a remote vehicle-type change: on success it persists the new type in the
 * preference store, and on failure it logs and reports an error code. In both cases it informs the
 * optional callback.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import prefs.PreferenceStore;

public class VehicleTypeListener implements CompletionListener {
    public final VehiclePreferences owner;
    public final String name, description;
    public final int typeId;
    public final VehiclePreferences.MakesLoadListener callback;

    public VehicleTypeListener(VehiclePreferences owner, String name, String description, int typeId,
                               VehiclePreferences.MakesLoadListener callback) {
        this.owner = owner;
        this.name = name;
        this.description = description;
        this.typeId = typeId;
        this.callback = callback;
    }

    @Override
    public void OnFail(int i, String s) {
        Diag.e("VehicleService", "setVehicleType KO");

        if (callback != null) {
            // The error text joins a fixed prefix with the failure code, so code 5 yields "19-5".
            callback.onError(String.valueOf(19) + "-" + String.valueOf(i));
        }
    }

    @Override
    public void OnSuccess() {
        Diag.d("VehicleService", "setVehicleType OK");
        ((PreferenceStore) PreferenceStore.getInstance(owner.context)).putObject("keyVehicleType",
                new BWVehicleType(name, description, typeId));

        // The callback runs only after the type has been handed to the store.
        if (callback != null) {
            callback.onSuccess();
        }

    }
}
