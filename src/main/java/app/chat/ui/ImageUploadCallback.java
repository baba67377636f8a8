/*
 * Receives the outcome of image scaling. It posts a SendImageTask carrying that flag to the
 * fragment's UI thread and keeps the scaled file's path for the upload.
 */
package app.chat.ui;

import app.common.ImageCallback;

public class ImageUploadCallback implements ImageCallback.ResultListener {
    public final String filePath;
    public final AttachmentListener listener;

    public ImageUploadCallback(AttachmentListener listener, String filePath) {
        this.listener = listener;
        this.filePath = filePath;
    }

    @Override
    public void onResult(boolean success) {
        listener.fragment.runOnUi(new SendImageTask(this, success));
    }
}
