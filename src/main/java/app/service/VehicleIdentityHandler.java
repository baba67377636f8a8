/*
 * Handles the reply to a vehicle identity registration. The first returned identity, tagged with
 * the organization id given at construction, replaces any identity in the service's vehicle list
 * with the same external id and organization. The whole list is then written to preferences, and
 * the callback gets the new identity. A failed query, or a null or empty reply, reaches the
 * callback as an error text.
 */
package app.service;

import prefs.PreferenceStore;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class VehicleIdentityHandler implements QueryHandler {

    public final VehiclePreferences service;
    public final String externalId;
    public final int orgId;
    public final VehiclePreferences.VehicleSelectionListener callback;

    public VehicleIdentityHandler(VehiclePreferences service, String externalId, int orgId, VehiclePreferences.VehicleSelectionListener callback) {
        this.service = service;
        this.externalId = externalId;
        this.orgId = orgId;
        this.callback = callback;
    }

    @Override
    public void OnFail(int err, String error) {
        // The failure text names the external id; the server's code and description are not passed
        // on.
        String reason = "registerVehicleIdentity KO: " + externalId;
        if (callback != null) {
            callback.onError(reason);
        }
    }

    @Override
    public void Result(Object output) {

        BWVehicleIdentity vehicle = null;

        ArrayList<IdentityVehicle> tmp = (ArrayList<IdentityVehicle>) output;
        if (tmp != null && tmp.size() > 0) {
            BWVehicleIdentity toAdd = new BWVehicleIdentity(tmp.get(0), orgId);

            // replace an identity with the same external id and organization
            BWVehicleIdentity toRemove = null;
            for (BWVehicleIdentity temp : service.vehicleList) {
                // The key is external id plus organization, so the same external id under another
                // organization is kept; only the first match is removed.
                if (temp.getExternalId().equals(toAdd.getExternalId()) && temp.getOrgId() == toAdd.getOrgId()) {
                    toRemove = temp;
                    break;
                }
            }
            if (toRemove != null) {
                service.vehicleList.remove(toRemove);
            }
            service.vehicleList.add(toAdd);
            ((PreferenceStore) service.preferences).putObject("keyVehicleIdentities_v3", service.vehicleList);
            vehicle = toAdd;
        }
        if (callback != null) {
            if (vehicle != null) {
                callback.onVehicleSelected(vehicle);
            }
            else {
                callback.onError("No vehicle information");
            }
        }
    }
}
