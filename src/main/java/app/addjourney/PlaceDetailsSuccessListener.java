/*
 * Fills the focused waypoint with a chosen autocomplete result once its place details arrive, then
 * redraws the route and closes the search results. The text fields and extra id come from the
 * picked JourneyAddress, while the coordinates and formatted address come from the fetched Place.
 */
package app.addjourney;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import app.journey.DirectionsAdapter;

import com.google.android.gms.tasks.OnSuccessListener;

public class PlaceDetailsSuccessListener implements OnSuccessListener<FetchPlaceResponse> {
    public final AddJourneyFragment fragment;
    public final JourneyAddress address;

    public PlaceDetailsSuccessListener(AddJourneyFragment fragment, JourneyAddress address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    public void onSuccess(FetchPlaceResponse response) {
        Place place = response.getPlace();
        // A negative focusedIndex means no waypoint is focused, so the response is discarded.
        if (fragment.focusedIndex >= 0) {
            JourneyAddress target = fragment.addresses.get(fragment.focusedIndex);
            target.setType(JourneyAddress.Type.__address__);
            target.setExtraId(address.getExtraId());
            target.setFullText(address.getFullText());
            target.setPrimaryText(address.getPrimaryText());
            target.setSecondaryText(address.getSecondaryText());
            target.setCoordinates(place.getLocation());
            target.setAddress(place.getFormattedAddress());
            DirectionsAdapter adapter =
                    (DirectionsAdapter) fragment.directionsList.getAdapter();
            // The target is updated in place even without an adapter, but the row refresh, route
            // redraw and hiding of search results only run when one is attached.
            if (adapter != null) {
                adapter.notifyItemChanged(fragment.focusedIndex);
                fragment.drawRoute();
                fragment.hideSearchResults(150);
            }
        }
    }
}
