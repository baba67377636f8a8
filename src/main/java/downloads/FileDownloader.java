/*
 * Serves only as a holder for the DownloadListener callback type. The private constructor keeps it
 * from being instantiated.
 */
package downloads;

import java.io.File;

/**
 * Hands a file made or fetched in the background to the screen that asked for it.
 */
public final class FileDownloader {
    private FileDownloader() {
    }

    public interface DownloadListener {
        /**
         * The file, or null when it could not be made.
         */
        void onFileReady(File file);
    }
}
