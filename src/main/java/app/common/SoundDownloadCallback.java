/*
 * Wraps a sound listener so a download task can report back. Success forwards the stored sound
 * file, not the downloaded File, and failure forwards the message unchanged.
 */
package app.common;

import android.content.Context;

import java.io.File;

/**
 * Hands the result of a notification sound download to the waiting sound listener.
 */
public class SoundDownloadCallback {
    public final SoundFiles soundFiles;
    public final SoundFiles.SoundListener listener;
    public final SoundFiles.SoundFile soundFile;
    public final Context context;

    public SoundDownloadCallback(SoundFiles soundFiles, SoundFiles.SoundListener listener,
                                 SoundFiles.SoundFile soundFile, Context context) {
        this.soundFiles = soundFiles;
        this.listener = listener;
        this.soundFile = soundFile;
        this.context = context;
    }

    /**
     * The file argument is ignored; the listener receives the soundFile given at construction.
     */
    public void onDownloaded(File file) {
        listener.onDownloaded(soundFile);
    }

    /**
     * The message is passed as the task produced it, such as "HTTP 404", or the text "null" for an
     * exception that had no message.
     */
    public void onError(String message) {
        listener.onError(message);
    }
}
