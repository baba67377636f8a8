package app.map;

/**
 * Carries the info window listener handed to MapController.Delegate.setMapCallback.
 */
public class MapReadyCallbackWrapper {
    public final MapController.MapViewReadyListener listener;

    public MapReadyCallbackWrapper(MapController.MapViewReadyListener listener) {
        this.listener = listener;
    }
}
