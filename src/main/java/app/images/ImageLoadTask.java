/*
 * Holds the inputs of one image load in either of two forms and runs it on the calling thread. The
 * loader form answers from the cache only and posts through the loader. The URL form goes through
 * the shared fetch, which falls back to an HTTP download and writes the result through to memory
 * and disk.
 */
package app.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.common.BackgroundExecutor;

/**
 * Background image load. Made with a loader and a key, it only reads the cache and hands the
 * result to the loader's screen. Made with resources, a cache and a listener, load(url) reads the
 * cache and otherwise downloads the URL, stores the bitmap and tells the listener on this thread.
 */
public class ImageLoadTask implements BackgroundExecutor.Callback {
    public final ImageLoader loader;
    public final String key;
    public final Resources resources;
    public final ImageCacheEditor cache;
    public final BitmapLoadListener listener;

    public ImageLoadTask(ImageLoader loader, String key) {
        this.loader = loader;
        this.key = key;
        this.resources = null;
        this.cache = loader.cache;
        this.listener = loader.listener;
    }

    public ImageLoadTask(Resources resources, ImageCacheEditor cache, BitmapLoadListener listener) {
        this.loader = null;
        this.key = null;
        this.resources = resources;
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        // Only for the loader form; the other constructor leaves loader and key null. A miss is
        // delivered as a failure with a fixed message.
        loader.deliver(cache.getBitmap(key), "Unable to fetch image - not in cache");
    }

    /**
     * Calls the listener directly on the caller's thread, with the URL as the error text.
     */
    public void load(String url) {
        Bitmap bitmap = fetch(resources, cache, url);
        if (bitmap != null) {
            listener.onBitmapLoaded(bitmap);
        } else {
            listener.onBitmapError(url);
        }
    }

    /**
     * The cached bitmap of the URL, or else the downloaded one, which is then cached; null when
     * neither can be had.
     */
    public static Bitmap fetch(Resources resources, ImageCacheEditor cache, String url) {
        Bitmap bitmap = cache.getBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // A URL that does not parse throws MalformedURLException, an IOException, and a
            // non-HTTP connection fails the cast with a RuntimeException; both end in null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Disconnects whether decoding succeeds or throws.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        // decodeStream gives null for data it cannot decode, and that result is not cached.
        if (bitmap != null) {
            cache.put(url, new BitmapDrawable(resources, bitmap));
            // Commits at once so the download reaches disk; this also writes any bitmaps other
            // callers put and left pending.
            cache.commit();
        }
        return bitmap;
    }
}
