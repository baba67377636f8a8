/*
 * Routes the result of a cache lookup for one snapshot request to the UI thread through runOnUi. A
 * loaded bitmap goes through ImageDeliveryRunnable to the request's listener. A load error goes
 * through PendingQueueRunnable, which queues the request for rendering on the map.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

import app.images.BitmapLoadListener;
import app.snapshots.SnapshotRequest;

public class MarkerImageCallback implements BitmapLoadListener {
    public final MapActivityBase activity;
    public final SnapshotRequest item;

    public MarkerImageCallback(MapActivityBase mapActivityBase, SnapshotRequest markerData) {
        this.activity = mapActivityBase;
        this.item = markerData;
    }

    @Override
    public void onBitmapError(String str) {
        String key = this.item.key;
        this.activity.runOnUi(new PendingQueueRunnable(this));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        String key = this.item.key;
        this.activity.runOnUi(new ImageDeliveryRunnable(this, bitmap));
    }
}
