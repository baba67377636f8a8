/*
 * Toggles one trip card's speed overlay on its map. A click flips the selected state of the card's
 * speed layout. Every speed polyline and event marker is then shown or hidden to match, so the
 * three stay in step. Cards without speed polylines ignore the click.
 */
package app.ui;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.map.MapMarker;
import app.map.MapShape;

public class RowSelectClickListener implements View.OnClickListener {
    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder holder;

    public RowSelectClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.holder.speedPolylines.isEmpty()) {
            return;
        }
        // For example, an unselected layout gives select = true, so the layout becomes selected
        // and every shape and marker is made visible; a second click hides them all again.
        boolean select = !this.holder.speedLayout.isSelected();
        TripCardAdapter.ViewHolder holder = this.holder;
        holder.speedLayout.setSelected(select);
        for (MapShape polyline : holder.speedPolylines) {
            polyline.setVisible(select);
        }
        for (MapMarker marker : holder.eventMarkers) {
            try {
                marker.delegate.setVisible(select);
            } catch (RemoteException e) {
                // The marker's delegate can throw the checked RemoteException; it is wrapped in
                // the unchecked RuntimeRemoteException so onClick can keep its signature.
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
