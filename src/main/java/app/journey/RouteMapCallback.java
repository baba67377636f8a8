/*
 * Shows a map snapshot for a single-step journey in the row's image view. It carries the id of the
 * journey it was requested for, because the holder can be rebound to another journey before the
 * image arrives.
 */
package app.journey;

import android.graphics.Bitmap;

import app.snapshots.SnapshotRequest;

public class RouteMapCallback implements SnapshotRequest.Listener {

    public final JourneyAdapter.JourneyViewHolder holder;
    public final String journeyId;

    public RouteMapCallback(JourneyAdapter.JourneyViewHolder holder, String journeyId) {
        this.holder = holder;
        this.journeyId = journeyId;
    }

    @Override
    public void onSnapshot(Bitmap embeddedBitmap) {
        // Ignore images for a journey the holder no longer shows
        if (!holder.journey.id.equals(journeyId)) return;

        holder.mapView.setImageBitmap(embeddedBitmap);
    }
}
