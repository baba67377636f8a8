/*
 * Binds a cache, a listener and an activity for loads that finish off the UI thread. deliver wraps
 * the result in Loaded or LoadFailed and posts it with the activity's runOnUi, where the runnable
 * calls the listener.
 */
package app.images;

import android.graphics.Bitmap;

import app.ui.callbacks.BaseTTActivity;

/**
 * A load for a screen: the cache to read, the listener to tell, and the activity whose UI thread
 * gets the result. Results arrive through the activity's runOnUi, so nothing is delivered once the
 * activity is gone.
 */
public class ImageLoader {
    public final ImageCacheEditor cache;
    public final BitmapLoadListener listener;
    public final BaseTTActivity activity;

    public ImageLoader(ImageCacheEditor cache, BitmapLoadListener listener, BaseTTActivity activity) {
        this.cache = cache;
        this.listener = listener;
        this.activity = activity;
    }

    public void deliver(Bitmap bitmap, String failure) {
        // A loader made without an activity drops every result, so its listener is never called.
        if (activity == null) {
            return;
        }
        if (bitmap != null) {
            activity.runOnUi(new Loaded(this, bitmap));
        } else {
            activity.runOnUi(new LoadFailed(this, failure));
        }
    }

    public static class Loaded implements Runnable {
        public final ImageLoader loader;
        public final Bitmap bitmap;

        public Loaded(ImageLoader loader, Bitmap bitmap) {
            this.loader = loader;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            loader.listener.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Carries the failure text given to deliver, which the callers here set to a fixed message or
     * to the URL.
     */
    public static class LoadFailed implements Runnable {
        public final ImageLoader loader;
        public final String message;

        public LoadFailed(ImageLoader loader, String message) {
            this.loader = loader;
            this.message = message;
        }

        @Override
        public void run() {
            loader.listener.onBitmapError(message);
        }
    }
}
