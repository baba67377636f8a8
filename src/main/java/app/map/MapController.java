/*
 * Wraps one GoogleMap so callers add pins and lines through the app's option types and get back
 * MapShape and MapMarker wrappers. whenMapLoaded and takeSnapshot turn the map's callbacks into
 * the app's own interfaces. release drops the load callback and everything drawn, and Delegate
 * installs an info window adapter that forwards to the listener carried by
 * MapReadyCallbackWrapper.
 */
package app.map;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The app's handle on one Google map: trip cards draw routes, pins and event markers through it,
 * and the trip image queue takes its snapshots with it.
 */
public class MapController {

    /** Called once the map has finished loading its tiles. */
    public interface MapReadyCallback {
        void onMapReady();
    }

    /** Receives the snapshot of the map, or null when none could be taken. */
    public interface SnapshotCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    /**
     * Supplies the info window of a marker. Returning null from both keeps the map's default
     * window, which shows the marker's title.
     */
    public interface MapViewReadyListener {
        /**
         * Both defaults return null, so an implementer overrides only the method it needs.
         */
        default View getInfoWindow(Marker marker) {
            return null;
        }

        default View getInfoContents(Marker marker) {
            return null;
        }
    }

    /** The calls that go to the map itself. */
    public class Delegate {
        /**
         * Sets or clears the map's info window adapter, which the map asks each time a window
         * opens; a null wrapper restores the default window. As an inner class it uses the
         * enclosing controller's map.
         */
        public void setMapCallback(final MapReadyCallbackWrapper wrapper) throws RemoteException {
            if (wrapper == null) {
                map.setInfoWindowAdapter(null);
                return;
            }
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // When the listener returns null, the map falls back to getInfoContents and
                    // then to its default window.
                    return wrapper.listener.getInfoWindow(marker);
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return wrapper.listener.getInfoContents(marker);
                }
            });
        }
    }

    public final GoogleMap map;
    public final Delegate delegate = new Delegate();

    public MapController(GoogleMap map) {
        this.map = map;
    }

    public void clear() {
        map.clear();
    }

    /** Adds a pin and returns it as a shape that can be shown, hidden and tagged. */
    public MapShape addMarker(PinMarkerOptions options) {
        // The caller keeps the returned shape to hide, tag or remove this pin later.
        return new MapShape(map.addMarker(options.toMarkerOptions()));
    }

    public MapMarker addPolyline(RouteLineOptions options) {
        return new MapMarker(map.addPolyline(options.toPolylineOptions()));
    }

    /** Same as addPolyline: a route is one polyline along its points. */
    public MapMarker addRoute(RouteLineOptions options) {
        return addPolyline(options);
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void whenMapLoaded(final MapReadyCallback callback) {
        // Replaces any earlier load callback, so only the last caller of whenMapLoaded is told.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                callback.onMapReady();
            }
        });
    }

    public void takeSnapshot(final SnapshotCallback callback) {
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Drops everything drawn and the pending load callback once no more images are wanted. */
    public void release() {
        // The load callback is cleared first, so a load that finishes later no longer calls back.
        map.setOnMapLoadedCallback(null);
        map.clear();
    }
}
