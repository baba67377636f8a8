/*
 * Copies a media file into the cache directory under a file name made from key. It then deletes
 * the source and hands the cache entry from cache.put to the listener. On a read or write error,
 * the partial copy is deleted, the source is kept and the listener is never called.
 */
package app.chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import media.MediaCache;

/**
 * Moves a downloaded media file into the media cache under its media sid, so it is shown again
 * without another download. name is the media's file name.
 */
public class MediaEncryptTask implements Runnable {
    public final MediaCache cache;
    public final File source;
    public final String key;
    public final String name;
    public final MediaCache.StoreListener listener;

    public MediaEncryptTask(MediaCache cache, File source, String key, String name,
                            MediaCache.StoreListener listener) {
        this.cache = cache;
        this.source = source;
        this.key = key;
        this.name = name;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Characters outside letters, digits, dot, underscore and hyphen become underscores; for
        // example, "ab/c:d" becomes "ab_c_d".
        File target = new File(cache.directory, key.replaceAll("[^A-Za-z0-9._-]", "_"));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return;
        }
        // The source is deleted only after the copy completed and both streams closed.
        source.delete();
        listener.onStored(cache.put(key, target));
    }
}
