/*
 * Thin static helpers over the Maps factories for marker icons and camera moves.
 */
package app.mapsupport;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Icons and camera moves for the trip card maps.
 */
public class MapFactory {
    public static BitmapDescriptor iconFromResource(int resourceId) {
        return BitmapDescriptorFactory.fromResource(resourceId);
    }

    /** Fits the bounds into a map of the given size, with padding in px on each side. */
    public static CameraUpdate boundsUpdate(LatLngBounds bounds, int width, int height, int padding) {
        // The map size is passed explicitly, so the camera does not depend on the map view's
        // current layout; with padding 20, a 20 px margin is kept on every side.
        return CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
    }
}
