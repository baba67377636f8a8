/*
 * Handles the finished diagnostics download from the settings screen: it dismisses progress, then
 * either reports an error or hands the archive to a share chooser.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.talvolia.activities.SettingsActivity;

import java.io.File;

import app.common.Dialogs;
import app.service.ThemeApplier;

import gov.ca.dmv.testbuddy.R;

public class SettingsFileCallback implements downloads.FileDownloader.DownloadListener {

    private final SettingsActivity settingsActivity;
    private final Context appContext;
    private final File cacheFile;

    /**
     * The file passed here is the one shared later; onFileReady only checks its own argument for
     * null.
     */
    public SettingsFileCallback(SettingsActivity settings, Context ctx, File file) {
        this.settingsActivity = settings;
        this.appContext = ctx;
        this.cacheFile = file;
    }

    /**
     * The diagnostics archive is ready: it is offered to a mail or sharing app, addressed to
     * support. A missing archive shows an error.
     */
    @Override
    public void onFileReady(File file) {
        settingsActivity.dismissProgress();
        if (file == null) {
            Dialogs.showOkDialog(settingsActivity, settingsActivity.getString(R.string.error),
                    settingsActivity.getString(R.string.error), null);
            return;
        }
        // The authority, the package name plus .file_provider, must match a FileProvider declared
        // in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".file_provider", cacheFile);
        ThemeApplier theme = (ThemeApplier) settingsActivity.getServiceRegistry().getService(29);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{theme.supportEmail});
        send.putExtra(Intent.EXTRA_SUBJECT, cacheFile.getName());
        // Without the read-grant flag, the receiving app could not open the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null chooser title leaves the system default in place.
        settingsActivity.startActivity(Intent.createChooser(send, null));
    }
}
