package app.ui.callbacks;

import android.content.Context;

import com.talvolia.activities.SettingsActivity;

import java.io.File;

/**
 * Holds the settings activity, a context and a cache file for the download listener.
 */
public class SettingsFileCallback implements downloads.FileDownloader.DownloadListener {

    private final SettingsActivity settingsActivity;
    private final Context appContext;
    private final File cacheFile;

    public SettingsFileCallback(SettingsActivity settings, Context ctx, File file) {
        this.settingsActivity = settings;
        this.appContext = ctx;
        this.cacheFile = file;
    }
}
