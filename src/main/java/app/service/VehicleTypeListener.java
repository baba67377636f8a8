package app.service;

import com.talvolia.datamodel.BWVehicleType;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import prefs.PreferenceStore;

public class VehicleTypeListener implements CompletionListener {
    public final VehicleService owner;
    public final String name, description;
    public final int typeId;
    public final VehicleService.MakesLoadListener callback;

    public VehicleTypeListener(VehicleService owner, String name, String description, int typeId,
                               VehicleService.MakesLoadListener callback) {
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
            // The failure code follows a fixed prefix, e.g. code 5 gives "19-5".
            callback.onError(String.valueOf(19) + "-" + String.valueOf(i));
        }
    }

    @Override
    public void OnSuccess() {
        Diag.d("VehicleService", "setVehicleType OK");
        ((PreferenceStore) PreferenceStore.getInstance(owner.context)).put("keyVehicleType",
                new BWVehicleType(name, description, typeId));

        if (callback != null) {
            callback.onSuccess();
        }

    }
}
