// Stand-in for ChatKit's com.stfalcon.chatkit.commons.ImageLoader, written from the app's callers.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/** Loads an image from a url into a view; the app supplies it (with Picasso). */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
