/*
 * Fetches a URL with HttpURLConnection on an AsyncTask background thread and streams the body into
 * a ".part" file beside the destination. It then renames that file into place and reports through
 * the callback. download() returns an error string or null; onPostExecute turns null into
 * onDownloaded with the destination file and any other value into onError. Nothing runs until the
 * caller executes task.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * Downloads a notification sound into its destination file once, then tells the callback.
 */
public class SoundDownloadTask {
    public final Context context;
    public final String url;
    public final String destination;
    public final SoundDownloadCallback callback;
    public boolean started = false;
    /**
     * doInBackground runs download() off the main thread, and onPostExecute receives its return
     * value back on the main thread.
     */
    public final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            return download();
        }

        @Override
        protected void onPostExecute(String error) {
            if (error == null) {
                callback.onDownloaded(new File(destination));
            } else {
                callback.onError(error);
            }
        }
    };

    public SoundDownloadTask(Context context, String url, String destination, SoundDownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.destination = destination;
        this.callback = callback;
    }

    /**
     * Returns null on success, else the error message. A partly written file is removed.
     */
    String download() {
        if (url == null || destination == null) {
            return "no sound url or destination";
        }
        File target = new File(destination);
        // The bytes reach the destination name only through the rename below; for example,
        // "a.mp3.part" becomes "a.mp3".
        File partial = new File(destination + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Integer division keeps only the status class, so 200 to 299 pass, while 304 or
                // 404 return "HTTP 304" or "HTTP 404" before any file is opened.
                if (connection.getResponseCode() / 100 != 2) {
                    return "HTTP " + connection.getResponseCode();
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, and the loop also stops on a read
                    // of 0.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                // disconnect runs on every path out of the inner block, including the early HTTP
                // status return.
                connection.disconnect();
            }
            // renameTo reports failure by returning false rather than throwing, so it needs its
            // own check outside the catch.
            if (!partial.renameTo(target)) {
                return "cannot write " + destination;
            }
            return null;
        } catch (Exception e) {
            partial.delete();
            // Any exception from the URL, the connection or the write ends here.
            return String.valueOf(e.getMessage());
        }
    }
}
