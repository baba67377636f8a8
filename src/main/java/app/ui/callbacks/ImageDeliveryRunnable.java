/*
 * Hands a bitmap loaded from the cache to the snapshot listener of the request held by a
 * MarkerImageCallback, which posts this runnable through runOnUi.
 */
package app.ui.callbacks;

import android.graphics.Bitmap;

public class ImageDeliveryRunnable implements Runnable {
    public final MarkerImageCallback callback;
    public final Bitmap bitmap;

    public ImageDeliveryRunnable(MarkerImageCallback markerImageCallback, Bitmap bitmap) {
        this.callback = markerImageCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.callback.item.listener.onSnapshot(this.bitmap);
    }
}
