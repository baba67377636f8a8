/*
 * Runs on the background executor: fetch looks the URL up in the loader's cache, downloads and
 * caches it on a miss, and the bitmap goes to loader.deliver, with the URL itself as the failure
 * text.
 */
package app.images;

import app.common.BackgroundExecutor;

/**
 * Loads a URL image for a screen: from the loader's cache, else downloaded and cached; the result
 * goes to the loader's screen.
 */
public class ImageDownloadTask implements BackgroundExecutor.Callback {
    public final ImageLoader loader;
    public final String url;

    public ImageDownloadTask(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    public void onComplete() {
        loader.deliver(ImageLoadTask.fetch(loader.activity.getResources(), loader.cache, url), url);
    }
}
