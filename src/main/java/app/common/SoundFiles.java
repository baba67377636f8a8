package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Holds SoundFile entries, each a download URL plus a file name under the app's private sounds
 * directory, and one lazily created shared instance.
 */
public class SoundFiles {

  /**
   * Told when a sound file has been downloaded, or why it could not be.
   */
  public interface SoundListener {
    void onDownloaded(SoundFile sound);

    void onError(String message);
  }

  public static class SoundFile {
    public String url;
    public String fileName;

    public SoundFile(String url, String fileName) {
      this.url = url;
      this.fileName = fileName;
    }

    public boolean isEmpty() {
      return url.isEmpty() &&
          fileName.isEmpty();
    }

    /**
     * Returns null when there is no file name, the directory cannot be created, or the file does
     * not exist yet.
     */
    public Uri getUri(Context context) {
      String path = getPath(context);
      if (path == null) {
        return null;
      }
      File file = new File(path);

      if (file.exists()) {
        // The authority must match the FileProvider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file);
        // Without this read grant the system UI process cannot open the content URI.
        context.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
      }

      return null;
    }

    /**
     * Where the download is written: getPath.
     */
    public String getDestination(Context context) {
      return getPath(context);
    }

    public String getPath(Context context) {

      if (fileName == null || fileName.isEmpty()) {
        return null;
      }

      // Creates the sounds directory under internal storage on first use.
      File soundDir = new File(context.getFilesDir(), "sounds/");

      if (!soundDir.exists() && !soundDir.mkdirs()) {
        return null;
      }

      return soundDir.getPath() + "/" + fileName;
    }
  }

  public static SoundFiles instance;

  public static synchronized SoundFiles getInstance() {

    if (instance == null) {
      instance = new SoundFiles();
    }

    return instance;
  }
}
