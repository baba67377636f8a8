/*
 * Finishes setting up a trip card's map once Google Maps delivers it. It configures the map UI,
 * stores a MapController and the map view's size on the card's view holder, and shows the play
 * button. It then draws the trip route and binds the map. Drawing is skipped when the holder has
 * meanwhile been rebound to a different trip.
 */
package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.talvolia.datamodel.BWTrip;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.map.MapController;

import java.util.Objects;

public class TripMapCallback implements OnMapReadyCallback {

    private final TripCardAdapter owner;
    private final TripCardAdapter.ViewHolder state;
    private final BWTrip trip;
    private final TripMapFragment fragment;

    public TripMapCallback(TripCardAdapter owner, TripMapFragment fragment, TripCardAdapter.ViewHolder state, BWTrip trip) {
        this.owner = owner;
        this.fragment = fragment;
        this.state = state;
        this.trip = trip;
    }

    @Override
    public void onMapReady(GoogleMap controller) {
        controller.getUiSettings().setZoomControlsEnabled(true);
        controller.setLocationSource(null);
        controller.setBuildingsEnabled(false);


        View container = fragment.getView();
        // Without the fragment's view there is no size to fit the route to, so no controller or
        // size is stored and the play button stays as it was.
        if (container == null) return;
        state.mapController = new MapController(controller);

        state.mapIndexA = container.getWidth();
        state.mapIndexB = container.getHeight();

        state.playButton.setVisibility(View.VISIBLE);

        // Holders are reused, so if this card now shows another trip, the map stays configured but
        // this trip's route is not drawn on it.
        if (state.trip != trip) return;

        int size = Math.min(state.mapIndexA, state.mapIndexB);

        // Padding is a quarter of the shorter map side: a 400×300 view gives (int)(0.25 × 300) =
        // 75.
        final int padding = (int) (0.25 * size);

        final TripCardAdapter owner = this.owner;
        final TripCardAdapter.ViewHolder state = this.state;

        TripCardAdapter.drawTripRoute(owner, state.mapController, state.mapIndexA, state.mapIndexB, padding, trip);
        TripCardAdapter.bindTripMap(owner, state, padding);
    }
}
