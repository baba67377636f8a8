/*
 * Pairs a font request callback (a) with the handler (b) that must run it, and turns a
 * TypefaceResult into one posted runnable. Code 0 becomes a TypefaceRetrievedRunnable carrying the
 * typeface; any other code becomes a RequestFailedRunnable carrying that code.
 */
package app.fonts;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Internal helper class to dispatch the font result to the correct [FontRequestCallback]
 * object.
 * Callbacks are executed via the supplied [Handler] instance.
 */
public class CallbackWithHandler {
    public final FontRequestCallback a;
    public final Handler b;

    public CallbackWithHandler(FontRequestCallback callback, Handler handler) {
        this.a = callback;
        this.b = handler;
    }

    public void a(FontRequestWorker.TypefaceResult result) {
        // Only code 0 counts as success. Every other code, negative or positive, is passed
        // unchanged to the error callback.
        boolean isSuccessful = result.b == 0;

        if (isSuccessful) {
            // FontRequestWorker.a only builds a code-0 result from a non-null typeface.
            Typeface typeface = result.a;
            // Both outcomes are posted, so the callback runs on the handler's thread, never on the
            // caller's.
            b.post(new TypefaceRetrievedRunnable(this, a, typeface));
        } else {
            b.post(new RequestFailedRunnable(this, a, result.b));
        }
    }
}
