/*
 * Plays a route on a map with a handler loop on the main thread. A start request makes the next
 * step add a pin at the first point. Each later step moves it one point and reposts itself until
 * the points run out. finish removes the pin and runs onComplete once. The flags that start and
 * stop playback are guarded by this object's lock.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.List;

import app.map.MapController;
import app.map.MapShape;
import app.map.PinMarkerOptions;

/**
 * Plays a trip back on its card map: a pin moves from the first to the last point of the route
 * in about three seconds. The play button posts loopRunnable after setting startRequested; stop()
 * or the end of the route ends the playback and runs onComplete.
 */
public class MapOverlay {
    /** Length of the whole playback. */
    public static final long PLAYBACK_MS = 3000;

    public final MapController map;
    public final int padding;
    public final List<Point> points;
    /**
     * Bound to the main looper, so every step runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** A route needs two points to be played. */
    public boolean enabled;
    public boolean startRequested;
    public Runnable onComplete;

    /**
     * Turned off only by remove, which blocks all later playback.
     */
    private boolean active = true;
    private boolean rendering;
    private int index;
    private MapShape cursor;

    public final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public MapOverlay(MapController map, int padding, List<Point> points) {
        this.map = map;
        this.padding = padding;
        // A copy, so later changes to the caller's list do not affect playback; a null list gives
        // an empty route that stays disabled.
        this.points = points == null ? new ArrayList<Point>() : new ArrayList<>(points);
        this.enabled = map != null && this.points.size() >= 2;
    }

    public boolean isActive() {
        return active;
    }

    public synchronized boolean isRendering() {
        return rendering;
    }

    private void step() {
        synchronized (this) {
            if (startRequested) {
                startRequested = false;
                // The request is used up even when playback is refused, so it does not fire later.
                if (!active || !enabled) return;
                rendering = true;
                index = 0;
                PinMarkerOptions options = new PinMarkerOptions();
                options.position(toLatLng(points.get(0)));
                // The pin starts at point 0, and index points to it.
                cursor = map.addMarker(options);
            }
            // Without a start request or a running playback, a posted step does nothing.
            if (!rendering) return;
        }
        index++;
        if (index >= points.size()) {
            finish();
            return;
        }
        cursor.marker.setPosition(toLatLng(points.get(index)));
        // The delay splits PLAYBACK_MS over the points with a 10 ms floor; for example, 30 points
        // give 100 ms steps, while 600 points give 10 ms steps and about 6 s in total.
        handler.postDelayed(loopRunnable, Math.max(10, PLAYBACK_MS / points.size()));
    }

    /** Ends a running playback; the completion task runs once. */
    public void stop() {
        // Removing queued steps first stops any later step from moving a pin that finish removes.
        handler.removeCallbacks(loopRunnable);
        synchronized (this) {
            startRequested = false;
        }
        // Runs even when nothing is playing, so a pending onComplete still runs.
        finish();
    }

    /** Stops and detaches the overlay from its map for good. */
    public void remove() {
        stop();
        active = false;
        enabled = false;
    }

    private void finish() {
        synchronized (this) {
            rendering = false;
        }
        if (cursor != null) {
            cursor.marker.remove();
            cursor = null;
        }
        Runnable task = onComplete;
        // Cleared before it runs, so a stop called from the task cannot run it twice.
        onComplete = null;
        if (task != null) task.run();
    }

    private static LatLng toLatLng(Point point) {
        return new LatLng(point.Latitude(), point.Longitude());
    }
}
