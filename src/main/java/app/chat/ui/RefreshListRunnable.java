/*
 * Dismisses the fragment's progress dialog; AttachmentListener posts it to the UI thread when a
 * location arrives.
 */
package app.chat.ui;

public class RefreshListRunnable implements Runnable {
    public final AttachmentListener listener;

    public RefreshListRunnable(final AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.dismissProgressDialog();
    }
}
