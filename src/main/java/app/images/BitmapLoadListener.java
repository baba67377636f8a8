/*
 * Callback for an image load, with one method for the decoded bitmap and one for the failure text.
 */
package app.images;

import android.graphics.Bitmap;

/**
 * Result of an image load: the bitmap, or a message (the URL or the cause) when it could not be
 * had.
 */
public interface BitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapError(String message);
}
