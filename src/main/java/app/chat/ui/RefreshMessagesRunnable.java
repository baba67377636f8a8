/*
 * Shows the fragment's progress dialog; AttachmentListener posts it to the UI thread when a
 * location is requested.
 */
package app.chat.ui;

public class RefreshMessagesRunnable implements Runnable {
    public final AttachmentListener listener;

    public RefreshMessagesRunnable(final AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.showProgressDialog();
    }
}
