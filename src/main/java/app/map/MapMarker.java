/*
 * Wraps a Polyline already added to a map. setVisible hides or shows it in place, and Delegate
 * also offers removal, which takes it off the map for good.
 */
package app.map;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Polyline;

/**
 * A line drawn on a map, such as the stretch of a speeding event.
 */
public class MapMarker {

    /** The calls that go to the map's polyline. */
    public class Delegate {
        public void setVisible(boolean visible) throws RemoteException {
            polyline.setVisible(visible);
        }

        public void remove() throws RemoteException {
            polyline.remove();
        }
    }

    public final Polyline polyline;
    public final Delegate delegate = new Delegate();

    public MapMarker(Polyline polyline) {
        this.polyline = polyline;
    }

    public void setVisible(boolean visible) {
        polyline.setVisible(visible);
    }
}
