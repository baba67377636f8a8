/*
 * Does all its work in onComplete, so the zipping runs on whichever thread BackgroundExecutor
 * calls it on. Only the listener call is moved to looper. Only regular files directly inside
 * sourceDir are stored, flat under their own names, and subfolders are skipped. A sourceDir that
 * cannot be listed yields an empty archive. Any IOException while writing yields null.
 */
package diagnostics;

import android.os.Handler;
import android.os.Looper;

import com.mivaren.context.Diag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.common.BackgroundExecutor;
import downloads.FileDownloader;

/**
 * Zips the files of the diagnostics folder into one archive on a background thread, then hands
 * the archive (or null on failure) to the listener on the given looper.
 */
public class DiagnosticsZipTask implements BackgroundExecutor.Callback {
    public final String sourceDir;
    public final String zipPath;
    public final Looper looper;
    public final FileDownloader.DownloadListener listener;

    public DiagnosticsZipTask(String sourceDir, String zipPath, Looper looper, FileDownloader.DownloadListener listener) {
        this.sourceDir = sourceDir;
        this.zipPath = zipPath;
        this.looper = looper;
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        File zip = new File(zipPath);
        // listFiles returns null when sourceDir is not a directory or cannot be read. That case is
        // guarded below and still writes an archive with no entries.
        File[] files = new File(sourceDir).listFiles();
        // Closing the stream through try-with-resources finishes the archive. If zip cannot be
        // opened, the FileNotFoundException is an IOException, so the result is null.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One 8 KB buffer is reused for every file.
            byte[] buffer = new byte[8192];
            if (files != null) {
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    // Entries use bare file names. Two files cannot share a name within one
                    // directory, so no duplicate entry can arise.
                    out.putNextEntry(new ZipEntry(file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.closeEntry();
                }
            }
        } catch (IOException e) {
            Diag.e("DiagnosticsZipTask", "zip failed", e);
            // Setting zip to null is how DownloadListener learns the archive could not be made.
            zip = null;
        }
        // An effectively final copy is needed so the anonymous Runnable can capture it.
        final File result = zip;
        // Posting to a Handler on looper runs the listener on that looper's thread. With the main
        // looper, for example, the listener may touch views.
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                listener.onFileReady(result);
            }
        });
    }
}
