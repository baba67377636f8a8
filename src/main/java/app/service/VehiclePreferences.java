/*
 * Holds vehicle state for the app service layer. Static helpers read the selected vehicle type and
 * the list of vehicle makes as JSON from PreferenceStore under the keys "keyVehicleType" and
 * "keyVehicleMakes".
 */
package app.service;

import android.content.Context;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.talvolia.datamodel.BWVehicleType;

import util.JsonUtils;
import prefs.KeyValueStore;
import prefs.PreferenceStore;

import java.util.ArrayList;

public class VehiclePreferences implements AppService {
    public BWVehicleIdentity.List vehicleList;
    public DatabaseHelper database;

    public interface VehicleSelectionListener {
        public void onError(String theError);

        public void onVehicleSelected(BWVehicleIdentity theVehicle);
    }

    public interface MakesLoadListener {
        void onSuccess();

        void onError(String theError);
    }

    /**
     * Marker interface with no members.
     */
    public interface VehicleOptionsMarker {

    }

    public static BWVehicleType loadVehicleType(Context context) {
        PreferenceStore preferences = (PreferenceStore) PreferenceStore.getInstance(context);
        String json = preferences.preferences.getString("keyVehicleType", null);
        return (BWVehicleType) JsonUtils.fromJson(json, BWVehicleType.class);
    }


    /**
     * A null result from JsonUtils becomes an empty list, so callers never receive null.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> loadVehicleMakes(Context context) {
        PreferenceStore preferences = (PreferenceStore) PreferenceStore.getInstance(context);
        String json = preferences.preferences.getString("keyVehicleMakes", null);
        // The cast is unchecked, so element types are not verified; the list holds whatever
        // JsonUtils produced for a raw ArrayList.
        ArrayList<String> vehicleMakes = (ArrayList<String>) JsonUtils.fromJson(json, ArrayList.class);
        if (vehicleMakes == null) {
            vehicleMakes = new ArrayList<>();
        }
        return vehicleMakes;
    }

    public KeyValueStore preferences;

    public Context context;
}
