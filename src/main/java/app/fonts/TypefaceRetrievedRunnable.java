/*
 * Posted by CallbackWithHandler to pass a loaded typeface to onTypefaceRetrieved when the handler
 * runs it.
 */
package app.fonts;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Helper Runnable to dispatch loaded [Typeface] object result back to callback.
 */
public class TypefaceRetrievedRunnable implements Runnable {
    public final FontRequestCallback b;
    public final Typeface c;

    public TypefaceRetrievedRunnable(CallbackWithHandler parent, FontRequestCallback callback, Typeface typeface) {
        this.b = callback;
        this.c = typeface;
    }

    @Override
    public void run() {
        // This executes on the handler's looper thread, not on the thread that loaded the font.
        this.b.onTypefaceRetrieved(this.c);
    }
}
