/*
 * Mutable builder of a pin, filled by setter or by the chained position(), that yields a fresh
 * MarkerOptions on each toMarkerOptions call.
 */
package app.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Position and icon of a pin to add through MapController.addMarker. A null icon is the map's
 * default pin.
 */
public class PinMarkerOptions {
    public LatLng position;
    public BitmapDescriptor icon;

    /**
     * Unlike position(), it returns nothing, so it cannot be chained.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public PinMarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions toMarkerOptions() {
        MarkerOptions options = new MarkerOptions().position(position);
        if (icon != null) {
            options.icon(icon);
        }
        return options;
    }
}
