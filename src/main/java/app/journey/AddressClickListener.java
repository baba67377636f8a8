/*
 * Writes a tapped address search result into the address field the journey form currently has
 * focused. It reaches the fragment's focused index, address list, last location and places client
 * through the adapter's listener, cast to AddJourneyFragment.AddressSelectionHandler. A
 * current-location row copies the last location fix and its address text in at once and redraws
 * the route. A place row starts a place-details fetch, and its success and failure listeners
 * finish the work after the result arrives.
 */
package app.journey;

import android.view.View;

import app.addjourney.AddJourneyFragment;
import app.addjourney.ErrorDialogFailureListener;
import app.addjourney.PlaceDetailsSuccessListener;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;

import dialogs.ErrorDialogs;

import java.util.ArrayList;

import util.StringUtils;

public class AddressClickListener implements View.OnClickListener {

    public final JourneyAddressAdapter.AddressViewHolder holder;
    private final JourneyAddressAdapter adapter;

    public AddressClickListener(JourneyAddressAdapter.AddressViewHolder holder, JourneyAddressAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing until the adapter has a listener; the cast below expects an
        // AddressSelectionHandler and throws ClassCastException for any other implementation.
        if (adapter.listener != null) {
            JourneyAddress address = holder.address;
            AddJourneyFragment.AddressSelectionHandler activity = (AddJourneyFragment.AddressSelectionHandler) adapter.listener;

            AddJourneyFragment fragment = activity.fragment;
            // A negative focusedIndex means no address field is focused, so the tap is ignored.
            if (fragment.focusedIndex >= 0) {
                JourneyAddress existingAddress = fragment.addresses.get(fragment.focusedIndex);
                if(existingAddress != null) {
                    switch (address.getType()) {
                        case __currentLocation__:
                            // Without a location fix the focused address is left as it was, but
                            // the route is still redrawn and the results hidden after 150 ms.
                            if(fragment.lastLocation != null) {
                                existingAddress.setCoordinates(new LatLng(fragment.lastLocation.getLatitude(), fragment.lastLocation.getLongitude()));
                                existingAddress.setType(JourneyAddress.Type.__currentLocation__);
                                existingAddress.setFullText(fragment.lastAddress);
                                activity.adapter.notifyItemChanged(fragment.focusedIndex);
                            }
                            fragment.drawRoute();
                            fragment.hideSearchResults(150L);
                            break;
                        case __address__:
                            // The extra id is used as the place id for the fetch, so a row without
                            // one shows an error dialog and fetches nothing.
                            if (StringUtils.isEmpty(address.getExtraId())) {
                                ErrorDialogs.showError(fragment.getContext());
                                break;
                            }
                            // Only the formatted address, id and location are requested from the
                            // Places API.
                            ArrayList<Place.Field> fields = new ArrayList<>();
                            fields.add(Place.Field.FORMATTED_ADDRESS);
                            fields.add(Place.Field.ID);
                            fields.add(Place.Field.LOCATION);
                            FetchPlaceRequest request = FetchPlaceRequest.builder(address.getExtraId(), fields).build();
                            // The result arrives later; PlaceDetailsSuccessListener gets the
                            // fragment and the tapped address, so this method changes nothing in
                            // the focused slot on this path.
                            fragment.placesClient.fetchPlace(request)
                                    .addOnSuccessListener(new PlaceDetailsSuccessListener(fragment, address))
                                    .addOnFailureListener(new ErrorDialogFailureListener(fragment));
                            break;
                    }
                }
            }
        }
    }
}
