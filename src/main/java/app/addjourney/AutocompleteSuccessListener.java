/*
 * Turns a Places autocomplete response into JourneyAddress items and hands them to the fragment's
 * search list adapter. Each listener keeps the query it was made for and drops responses that no
 * longer match the fragment's lastQuery, so an older response that arrives late cannot overwrite
 * newer results.
 */
package app.addjourney;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import app.journey.JourneyAddressAdapter;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSuccessListener implements OnSuccessListener<FindAutocompletePredictionsResponse> {
    public final AddJourneyFragment fragment;
    public final String query;

    public AutocompleteSuccessListener(AddJourneyFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public void onSuccess(FindAutocompletePredictionsResponse response) {

        // Abort if this is no longer the latest query
        if (!query.equals(fragment.lastQuery)) {
            return;
        }

        // Create the search results
        List<JourneyAddress> addresses = new ArrayList<>(response.getAutocompletePredictions().size());
        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
            JourneyAddress address = new JourneyAddress(
                    prediction.getFullText(fragment.boldSpan),
                    prediction.getPrimaryText(fragment.boldSpan),
                    prediction.getSecondaryText(fragment.boldSpan),
                    prediction.getDistanceMeters(),
                    prediction.getPlaceId()
            );
            addresses.add(address);
        }

        // Show the search results
        JourneyAddressAdapter adapter = (JourneyAddressAdapter) fragment.searchList.getAdapter();
        // With no adapter attached, the results are dropped silently.
        if (adapter != null) {
            adapter.submitList(addresses);
        }
    }
}
