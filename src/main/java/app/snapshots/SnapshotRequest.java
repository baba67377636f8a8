/*
 * Holds what one off-screen map render needs: the cache key, the width and height, and the
 * listener that gets the result. Subclasses add what to draw.
 */
package app.snapshots;

import android.graphics.Bitmap;

/**
 * A map image to render off screen at the given size and cache under key. The listener gets the
 * image, or null when none could be made.
 */
public class SnapshotRequest {

    public interface Listener {
        void onSnapshot(Bitmap bitmap);
    }

    public final String key;
    public final int width;
    public final int height;
    public final Listener listener;

    public SnapshotRequest(String key, int width, int height, Listener listener) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }
}
