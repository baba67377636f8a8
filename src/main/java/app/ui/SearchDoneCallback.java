/*
 * Links a vehicle search to the VehicleSearchRunnable that started it; VehicleListUpdater reaches
 * the fragment through search.reference.
 */
package app.ui;

import app.service.VehiclePreferences;

public class SearchDoneCallback implements VehiclePreferences.VehicleOptionsMarker {

    public final VehicleSearchRunnable search;

    public SearchDoneCallback(VehicleSearchRunnable search) {
        this.search = search;
    }
}
