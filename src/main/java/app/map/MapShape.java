/*
 * Wraps a Marker already added to a map: visibility, tag, info window and removal all act on that
 * one marker, through the shape or its Delegate.
 */
package app.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Marker;

/**
 * A pin on a map (trip start and end, telematics events). A selected shape is shown, an
 * unselected one hidden.
 */
public class MapShape {

    /** The calls that go to the map's marker. */
    public class Delegate {
        public void setVisible(boolean visible) throws RemoteException {
            marker.setVisible(visible);
        }

        public void setTag(Object tag) throws RemoteException {
            marker.setTag(tag);
        }

        public void showInfoWindow() throws RemoteException {
            marker.showInfoWindow();
        }

        public void remove() throws RemoteException {
            marker.remove();
        }
    }

    public final Marker marker;
    public final Delegate delegate = new Delegate();

    public MapShape(Marker marker) {
        this.marker = marker;
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    /**
     * Selection has no look of its own: selecting shows the pin, and deselecting hides it.
     */
    public void setSelected(boolean selected) {
        setVisible(selected);
    }
}
