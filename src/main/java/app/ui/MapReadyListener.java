/*
 * Sets up a ready GoogleMap for a TripCardAdapter once the map fragment's view has a size, then
 * hands it over. It turns off zoom controls and buildings, clears the location source, stores the
 * width and height in the owner and starts the owner's queue.
 */
package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.map.MapController;

public class MapReadyListener implements OnMapReadyCallback {

    public final SupportMapFragment fragment;
    public final TripCardAdapter owner;

    public MapReadyListener(TripCardAdapter owner, SupportMapFragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // check if layout was setup
        final View view = fragment.getView();
        if(view == null) {
            // not setup yet, skip
            return;
        }

        int width = view.getWidth();
        int height = view.getHeight();
        // A view that exists but is not measured yet has zero width or height, so nothing is
        // configured and the owner is not started.
        if(width <= 0 || height <= 0) {
            return;
        }

        map.getUiSettings().setZoomControlsEnabled(false);
        map.setLocationSource(null);
        map.setBuildingsEnabled(false);

        // hand the map and its size to the owner
        owner.scrollOffset = width;
        owner.scrollState = height;
        owner.map = new MapController(map);
        // map is assigned before startQueue is called.
        owner.startQueue();
    }
}
