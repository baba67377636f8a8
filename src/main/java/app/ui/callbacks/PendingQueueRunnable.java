/*
 * Queues a snapshot request for map rendering after its cached image could not be loaded, then
 * starts rendering if the map is ready. The request goes to the head of pendingQueue, which
 * renderNext also reads from, so it renders before the requests already waiting.
 */
package app.ui.callbacks;

import java.util.Objects;

import app.snapshots.SnapshotRequest;

public class PendingQueueRunnable implements Runnable {
    public final MarkerImageCallback callback;

    public PendingQueueRunnable(MarkerImageCallback markerImageCallback) {
        this.callback = markerImageCallback;
    }

    @Override
    public void run() {
        MarkerImageCallback markerImageCallback = this.callback;
        MapActivityBase mapActivityBase = markerImageCallback.activity;
        SnapshotRequest request = markerImageCallback.item;
        int index = MapActivityBase.initialIndex;
        Objects.requireNonNull(mapActivityBase);
        String key = request.key;
        // drop the oldest request when the queue is full
        if (mapActivityBase.pendingQueue.remainingCapacity() == 0) {
            SnapshotRequest pollLast = mapActivityBase.pendingQueue.pollLast();
            if (pollLast != null) {
                pollLast.listener.onSnapshot(null);
            }
        }
        mapActivityBase.pendingQueue.offerFirst(request);
        mapActivityBase.startRenderIfReady();
    }
}
