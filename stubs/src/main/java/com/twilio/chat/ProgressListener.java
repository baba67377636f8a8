// Stand-in for Twilio Programmable Chat's com.twilio.chat.ProgressListener.
package com.twilio.chat;

/** Progress of a media upload or download, delivered on the main thread. */
public abstract class ProgressListener {
    public abstract void onStarted();

    public abstract void onProgress(long bytes);

    /** Called with the media sid once all bytes are through. */
    public abstract void onCompleted(String mediaSid);
}
