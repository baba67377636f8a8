/*
 * Adapts an ImageLoadTask to a BackgroundExecutor callback: onComplete runs task.load(url), which
 * fetches the image and tells the task's listener on that same thread.
 */
package app.images;

import app.common.BackgroundExecutor;

/**
 * Runs an ImageLoadTask for one URL on BackgroundExecutor.
 */
public class ImageLoadRequest implements BackgroundExecutor.Callback {
    public final ImageLoadTask task;
    public final String url;

    public ImageLoadRequest(ImageLoadTask task, String url) {
        this.task = task;
        this.url = url;
    }

    @Override
    public void onComplete() {
        task.load(url);
    }
}
