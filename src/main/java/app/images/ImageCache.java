/*
 * Provides one lazily created, process-wide ImageCache built on ImageCacheEditor, with disk
 * caching on, in an "images" folder under the app cache directory. getInstance, get and edit all
 * return that instance, which the first call creates under the class lock. Params carries the
 * settings a cache is built from.
 */
package app.images;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The app's shared image cache (map snapshots, row icons, trip thumbnails) and the params a
 * cache is made with; the theme service makes its own under "theme/images".
 */
public class ImageCache extends ImageCacheEditor {
    public static ImageCache instance;

    public ImageCache(Params params) {
        super(params);
    }

    public static synchronized ImageCache getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls build only one instance; the
        // Context passed to later calls is not used.
        if (instance == null) {
            Params params = new Params(context, "images");
            params.diskCacheEnabled = true;
            instance = new ImageCache(params);
        }
        return instance;
    }

    public static ImageCache get(Context context) {
        return getInstance(context);
    }

    public static ImageCache edit(Context context) {
        return getInstance(context);
    }

    /**
     * Empties the shared cache, in memory and on disk.
     */
    public static void clear(Context context) {
        getInstance(context).clear();
    }

    public static class Params {
        public final File directory;
        /**
         * Disk caching is off unless set, and getInstance turns it on for the shared cache.
         */
        public boolean diskCacheEnabled = false;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        /**
         * This is the quality on Bitmap.compress's 0 to 100 scale, used with the JPEG default
         * above.
         */
        public int compressQuality = 70;
        public int memoryCacheSize = 4096;

        public Params(Context context, String uniqueName) {
            // The directory is the app cache directory plus the unique name, so "images" gives an
            // images folder inside getCacheDir(). Building the File does not create the folder.
            this.directory = new File(context.getCacheDir(), uniqueName);
        }
    }
}
