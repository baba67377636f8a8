/*
 * Works through the trip adapter's pending queue one request at a time: it draws each trip's route
 * on the shared map, takes a snapshot, caches the bitmap and hands it to the request's callback.
 * Each run takes one request and, once finished, schedules a new task on the background executor,
 * so requests are handled strictly in order. queueRunning is cleared when the queue is empty, a
 * null trip arrives or the map is gone. Map work runs on the UI thread through the activity, and
 * cache writes run on the background executor.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.images.ImageCache;
import app.images.ImageCacheEditor;

import app.common.BackgroundExecutor;

import app.map.MapController;

import app.util.CollectionUtils;

import com.talvolia.datamodel.BWTrip;

import java.util.ArrayList;
import java.util.Objects;

public class MapImageLoadTask implements BackgroundExecutor.Callback {
    public final TripCardAdapter mapLoader;

    public MapImageLoadTask(TripCardAdapter cardAdapter) {
        this.mapLoader = cardAdapter;
    }

    @Override
    public void onComplete() {
        if (mapLoader.pendingQueue.peek() != null) {
            final TripCardAdapter.TripRequest tripRequest = mapLoader.pendingQueue.poll();
            final BWTrip trip = tripRequest.trip;
            // A null trip stops processing and discards everything still queued.
            if (trip == null) {
                mapLoader.pendingQueue.clear();
                mapLoader.queueRunning.set(false);
                return;
            }

            // A trip with no map points gets no snapshot and no callback, and a new task moves on
            // to the next request.
            if (((ArrayList) CollectionUtils.toList(trip.getMapPoints())).isEmpty()) {
                TripCardAdapter loader = mapLoader;
                Objects.requireNonNull(loader);
                BackgroundExecutor.execute(new MapImageLoadTask(loader));
                return;
            }

            mapLoader.activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (mapLoader.map == null) {
                        mapLoader.queueRunning.set(false);
                    } else {
                        // zoom is a quarter of the smaller of scrollOffset and scrollState,
                        // truncated: values 10 and 6 give 1.5, so zoom is 1.
                        double numberOfTrips = Math.min(mapLoader.scrollOffset, mapLoader.scrollState);
                        double zoomAdjust = .25 * numberOfTrips;
                        int zoom = (int) zoomAdjust;
                        TripCardAdapter.drawTripRoute(mapLoader, mapLoader.map,
                                mapLoader.scrollOffset, mapLoader.scrollState, zoom, trip);
                        // The snapshot is taken only after the map reports it has loaded the drawn
                        // route.
                        mapLoader.map.whenMapLoaded(new MapController.MapReadyCallback() {
                            @Override
                            public void onMapReady() {
                                mapLoader.map.takeSnapshot(new MapController.SnapshotCallback() {
                                    @Override
                                    public void onSnapshotReady(final Bitmap bitmap) {
                                        trip.getId().toString();
                                        // A null bitmap is not cached, but it is still passed to
                                        // the callback.
                                        if (bitmap != null) {
                                            BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
                                                @Override
                                                public void onComplete() {
                                                    ImageCacheEditor editor = ImageCache.edit(mapLoader.activity);
                                                    editor.put(trip.smallMapImageCacheKey(), new BitmapDrawable(mapLoader.activity.getResources(), bitmap));
                                                    editor.commit();
                                                }
                                            });
                                        }
                                        TripCardAdapter.TripCallback callback = tripRequest.callback;
                                        if (callback != null) {
                                            callback.onBitmapReady(bitmap);
                                        }
                                        // Scheduling the next task only after the snapshot keeps
                                        // one map render in progress at a time.
                                        TripCardAdapter loader = mapLoader;
                                        Objects.requireNonNull(loader);
                                        BackgroundExecutor.execute(new MapImageLoadTask(loader));
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // The queue is empty, so the chain ends here: the running flag is cleared and the map
            // is released on the UI thread.
            mapLoader.queueRunning.set(false);
            mapLoader.activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    MapController map = mapLoader.map;
                    if (map != null) {
                        map.release();
                    }
                }
            });
        }
    }
}
