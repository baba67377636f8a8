/*
 * Only holds ResultListener, which reports a background image step's success.
 */
package app.common;

/**
 * Result of a background image step (ImageScaleTask).
 */
public class ImageCallback {

    public interface ResultListener {
        void onResult(boolean success);
    }
}
