/*
 * Posted by CallbackWithHandler to deliver a nonzero font result code to onTypefaceRequestFailed
 * on the handler's thread.
 */
package app.fonts;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Helper Runnable to dispatch error result back to callback.
 */
public class RequestFailedRunnable implements Runnable {
    public final FontRequestCallback b;
    public final int c;

    public RequestFailedRunnable(CallbackWithHandler parent, FontRequestCallback callback, int resultCode) {
        this.b = callback;
        this.c = resultCode;
    }

    @Override
    public void run() {
        // The code arrives unchanged, such as -3 or a positive per-font code like 1.
        this.b.onTypefaceRequestFailed(this.c);
    }
}
