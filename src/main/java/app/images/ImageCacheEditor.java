/*
 * Keeps bitmaps in a size-bounded in-memory LRU map and, when the params enable it, as one file
 * per key under a DiskStore directory. Reads try memory, then disk. put fills memory and the
 * pending map, and only commit or flush write pending bitmaps to disk, under the MD5 hex of their
 * key. Every method here that touches memory, pending or disk holds lock.
 */
package app.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two-level bitmap cache: bitmaps in memory, and (when the params allow it) PNG/JPEG files in a
 * directory named by the params. put keeps a bitmap in memory and marks it for the disk; commit
 * and flush write what is marked. Keys are hashed into file names.
 */
public class ImageCacheEditor {
    public final Object lock = new Object();
    public final ImageCache.Params params;
    public final LruCache<String, Bitmap> memoryCache;
    /**
     * A LinkedHashMap, so commit writes in put order; putting a key again replaces its bitmap but
     * keeps its first place.
     */
    public final Map<String, Bitmap> pending = new LinkedHashMap<>();
    public DiskStore diskCache;

    public ImageCacheEditor(ImageCache.Params params) {
        this.params = params;
        this.memoryCache = new LruCache<String, Bitmap>(params.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes count in KB, so memoryCacheSize is a KB budget: a 100 by 100 ARGB_8888
                // bitmap is 40000 bytes, counted as 39. The floor of 1 keeps tiny bitmaps from
                // costing nothing.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        if (params.diskCacheEnabled) {
            diskCache = new DiskStore(params.directory);
        }
    }

    /**
     * Hex MD5 of the key, used as the file name on disk.
     */
    public static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            // Zero-padding to 32 hex digits keeps leading zero bytes, so all names have one
            // length.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | IOException e) {
            // getBytes with a charset name declares UnsupportedEncodingException, which is an
            // IOException; on either failure the key's decimal hashCode becomes the name.
            return String.valueOf(key.hashCode());
        }
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        synchronized (lock) {
            Bitmap bitmap = memoryCache.get(key);
            if (bitmap == null && diskCache != null) {
                bitmap = diskCache.read(hashKey(key));
                if (bitmap != null) {
                    // A disk hit is copied into memory so the next read skips decoding.
                    memoryCache.put(key, bitmap);
                }
            }
            return bitmap;
        }
    }

    public void put(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null || drawable.getBitmap() == null) {
            return;
        }
        synchronized (lock) {
            memoryCache.put(key, drawable.getBitmap());
            pending.put(key, drawable.getBitmap());
        }
    }

    /**
     * Writes the bitmaps put since the last commit to the disk.
     */
    public void commit() {
        synchronized (lock) {
            if (diskCache != null) {
                for (Map.Entry<String, Bitmap> entry : pending.entrySet()) {
                    diskCache.write(hashKey(entry.getKey()), entry.getValue(),
                            params.compressFormat, params.compressQuality);
                }
            }
            // Cleared even without a disk store, so pending never grows when disk caching is off.
            pending.clear();
        }
    }

    public void flush() {
        commit();
    }

    public void clear() {
        synchronized (lock) {
            memoryCache.evictAll();
            pending.clear();
            if (diskCache != null) {
                // Deletes every file in the directory, including ones this cache did not write.
                diskCache.clear();
            }
        }
    }

    /**
     * One file per hashed key in a directory.
     */
    public static class DiskStore {
        public final File directory;

        public DiskStore(File directory) {
            this.directory = directory;
        }

        public Bitmap read(String name) {
            File file = new File(directory, name);
            return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }

        public void write(String name, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
            // Makes the directory on first write; if that fails, the bitmap is not written and no
            // error is raised.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                return;
            }
            try (OutputStream out = new FileOutputStream(new File(directory, name))) {
                bitmap.compress(format, quality, out);
            } catch (IOException e) {
                // A bitmap that cannot be written stays in memory only.
            }
        }

        public void remove(String name) throws IOException {
            File file = new File(directory, name);
            // A missing file is not an error; only a failed delete of an existing file throws.
            if (file.exists() && !file.delete()) {
                throw new IOException("Unable to delete " + file);
            }
        }

        public void clear() {
            // listFiles gives null when the directory is absent or unreadable, which makes clear a
            // no-op; failed deletes are ignored.
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
