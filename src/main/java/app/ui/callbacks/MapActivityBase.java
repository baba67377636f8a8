/*
 * Renders snapshot requests on a map view one at a time and hands each resulting bitmap to the
 * request's listener. fetchMarkerImage first tries the image cache on a background thread. A load
 * error reaches PendingQueueRunnable, which pushes the request onto pendingQueue and calls
 * startRenderIfReady. Rendering needs mapController, which is set in onMapReady, and runs as a
 * chain: renderNext frames one request, waits for the map to load, takes a snapshot, caches it and
 * calls itself again until the queue is empty. renderInProgress keeps a single chain active, and
 * onStop ends the chain by failing every queued request.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import gov.ca.dmv.testbuddy.R;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.BackgroundExecutor;
import app.images.ImageCache;
import app.images.ImageCacheEditor;
import app.images.ImageLoadTask;
import app.images.ImageLoader;
import app.journeys.JourneyPoint;
import app.maps.MarkerOptionsFactory;
import app.snapshots.PointSnapshotRequest;
import app.snapshots.RouteSnapshotRequest;
import app.snapshots.SnapshotRequest;

/**
 * Renders queued snapshot requests in a map view and delivers the snapshots.
 */
public abstract class MapActivityBase extends BaseTTActivity implements OnMapReadyCallback {
    public static final int initialIndex = 0;
    /**
     * True while a render chain runs. It is set only by the compare-and-set in startRenderIfReady
     * and is cleared when the queue empties, when the map is missing, or when onStop runs.
     */
    public final AtomicBoolean renderInProgress = new AtomicBoolean(false);
    public GoogleMap mapController;
    public SupportMapFragment mapFragment;
    public LinearLayout overlayContainer;
    /**
     * Holds at most 10 requests. PendingQueueRunnable adds at the head and evicts from the tail,
     * and renderNext takes from the head, so the newest request renders first.
     */
    public final LinkedBlockingDeque<SnapshotRequest> pendingQueue = new LinkedBlockingDeque<>(10);
    /**
     * The map fragment's view; it is attached to rootLayout in onMapReady, then removed and set to
     * null in onStop.
     */
    public View mapView;

    /**
     * Loads the cached snapshot of the request; on failure it is queued for rendering.
     */
    public void fetchMarkerImage(SnapshotRequest request) {
        // A null request is ignored. Otherwise an ImageLoader bound to the app's ImageCache runs
        // on BackgroundExecutor, and MarkerImageCallback sends a loaded bitmap to the listener or
        // sends a load error to the render queue.
        if (request == null) {
            return;
        }
        MarkerImageCallback markerImageCallback = new MarkerImageCallback(this, request);
        ImageLoader imageLoader = new ImageLoader(ImageCache.get(getApplicationContext()), markerImageCallback, this);
        String key = request.key;
        BackgroundExecutor.execute(new ImageLoadTask(imageLoader, key));
    }

    public final void startRenderIfReady() {
        // Nothing starts without a map; onMapReady calls this method again once the map arrives,
        // so queued requests wait until then.
        if (mapController == null) return;
        // Only the caller that flips the flag from false to true starts a chain. Other callers
        // return, and the running chain picks up their queued requests.
        if (!renderInProgress.compareAndSet(false, true)) return;

        renderNext();
    }

    /**
     * Draws the next queued request, caches its snapshot and continues with the rest of the queue.
     */
    public final void renderNext() {
        // Clearing the flag here lets a later startRenderIfReady restart rendering once a map
        // exists.
        if (mapController == null) {
            renderInProgress.set(false);
            return;
        }
        // An empty queue ends the chain: the flag is cleared so the next queued request can start
        // a new chain, and the last markers are wiped from the map.
        SnapshotRequest poll = pendingQueue.peek();
        if (poll == null) {
            renderInProgress.set(false);
            mapController.clear();
            return;
        }
        poll = pendingQueue.poll();

        if (mapController != null) {
            int width = poll.width;
            int height = poll.height;
            // The map view takes the request's pixel size, the same width and height that are
            // passed to newLatLngBounds below.
            mapView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            mapController.clear();
            if (poll instanceof PointSnapshotRequest) {
                PointSnapshotRequest pm = (PointSnapshotRequest) poll;
                double lat = pm.latitude;
                double lng = pm.longitude;
                MarkerOptions markerOptions;
                // Without an icon, a default marker is placed; with one, MarkerOptionsFactory
                // builds the marker from the icon and the request's marker index.
                if (pm.icon == null) {
                    markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(lat, lng));
                } else {
                    markerOptions = MarkerOptionsFactory.create(
                            this, new LatLng(lat, lng), (int) pm.markerIndex, pm.icon
                    );
                }
                mapController.addMarker(markerOptions);

                // The camera frames 0.003 degrees on each side of the point. For a point at
                // 37.000, -122.000 the bounds run from 36.997, -122.003 to 37.003, -121.997,
                // fitted with zero padding.
                double mapPaddingRange = 0.003;
                LatLng southwest = new LatLng(lat - mapPaddingRange, lng - mapPaddingRange);
                LatLng northeast = new LatLng(lat + mapPaddingRange, lng + mapPaddingRange);
                // include sw & ne corners into boundaries:
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(northeast);
                builder.include(southwest);
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 0);
                mapController.moveCamera(cameraUpdate);

            } else if (poll instanceof RouteSnapshotRequest) {
                RouteSnapshotRequest pm = (RouteSnapshotRequest) poll;
                List<JourneyPoint> waypoints = pm.waypoints;
                // Each waypoint gets a marker whose index is its position in the list, paired with
                // the waypoint's type.
                for (int index = 0, len = waypoints.size(); index < len; index++) {
                    JourneyPoint waypoint = waypoints.get(index);
                    double lat = waypoint.latitude;
                    double lng = waypoint.longitude;
                    mapController.addMarker(MarkerOptionsFactory.create(
                            this, new LatLng(lat, lng), index, waypoint.type
                    ));
                }
                List<JourneyPoint> routePoints = pm.routePoints;
                // include 'all' points into boundaries:
                LatLngBounds.Builder routeBuilder = new LatLngBounds.Builder();
                PolylineOptions routeLine = new PolylineOptions();
                // The route is drawn as one 10-pixel polyline in blue_2, and every route point
                // also widens the bounds builder.
                routeLine.width(10.0F);
                routeLine.color(ContextCompat.getColor(this, R.color.blue_2));
                for (int index = 0, len = routePoints.size(); index < len; index++) {
                    JourneyPoint routePoint = routePoints.get(index);
                    LatLng latLng = new LatLng(routePoint.latitude, routePoint.longitude);
                    routeLine.add(latLng);
                    routeBuilder.include(latLng);
                }
                mapController.addPolyline(routeLine);

                // An empty route has no bounds: build() throws IllegalStateException.
                LatLngBounds routeBounds = routeBuilder.build();
                // The route bounds are widened by 0.2 degrees each way; a route spanning latitude
                // 37.0 to 37.1 is framed from 36.8 to 37.3.
                LatLng southwest = new LatLng(routeBounds.southwest.latitude - 0.2, routeBounds.southwest.longitude - 0.2);
                LatLng northeast = new LatLng(routeBounds.northeast.latitude + 0.2, routeBounds.northeast.longitude + 0.2);
                // include swcorner & necorner into boundaries:
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(northeast);
                builder.include(southwest);
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 0);
                mapController.moveCamera(cameraUpdate);
            } else {
                // A request of any other type gets a null snapshot, and rendering moves straight
                // to the next request. The return keeps the map-loaded callback from being
                // registered for it.
                poll.listener.onSnapshot(null);
                renderNext();
                return;
            }
        }

        // Copied into an effectively final local so that the anonymous callbacks below can reach
        // this request.
        SnapshotRequest pending = poll;
        // The snapshot is taken only after the map reports that loading has finished, after the
        // markers and camera above were set.
        mapController.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapController.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        String key = pending.key;
                        // Only a non-null bitmap is cached, keyed by the request key, on the
                        // background executor. The listener receives the bitmap even when it is
                        // null, and renderNext then carries the chain on.
                        if (bitmap != null) {
                            BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
                                @Override
                                public void onComplete() {
                                    ImageCacheEditor editor = ImageCache.get(getApplicationContext());
                                    editor.put(pending.key,
                                            new BitmapDrawable(getResources(), bitmap));
                                    editor.commit();
                                }
                            });
                        }
                        pending.listener.onSnapshot(bitmap);
                        renderNext();
                    }
                });
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The controller is stored first so that startRenderIfReady, called at the end, can render
        // the requests queued before the map was ready.
        mapController = map;
        map.getUiSettings().setMapToolbarEnabled(false);
        mapController.setLocationSource(null);
        mapController.setBuildingsEnabled(false);
        mapView = mapFragment.getView();
        // The map view is inserted at index 0 and the overlay container at index 1 of rootLayout;
        // onStop removes both again.
        rootLayout.addView(mapView, 0);
        rootLayout.addView(overlayContainer, 1);
        startRenderIfReady();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh empty Bundle is passed in place of savedInstanceState, so the superclass never
        // receives saved state.
        super.onCreate(new Bundle());
        mapFragment = new SupportMapFragment();
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction backStackEntry = fragmentManager.beginTransaction();
        // The fragment is added with container id 0, so it is not placed in any layout; onMapReady
        // attaches its view by hand.
        backStackEntry.add(0, mapFragment);
        backStackEntry.commit();
        // Runs the committed transaction now, so the fragment is added before onStart asks it for
        // the map.
        getSupportFragmentManager().executePendingTransactions();
        overlayContainer = new LinearLayout(this);
        overlayContainer.setOrientation(LinearLayout.HORIZONTAL);
        overlayContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        overlayContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.silver));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map is requested on every start, and onMapReady then re-adds the views that onStop
        // removed.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        // Clearing the flag and the queue ends the render chain; each still-queued listener first
        // receives a null snapshot, so every caller gets an answer.
        renderInProgress.set(false);
        for (SnapshotRequest pm : pendingQueue) {
            pm.listener.onSnapshot(null);
        }
        pendingQueue.clear();
        if (mapView != null) {
            rootLayout.removeView(mapView);
            rootLayout.removeView(overlayContainer);
            mapView = null;
        }
        super.onStop();
    }
}
