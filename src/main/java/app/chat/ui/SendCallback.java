/*
 * Completion callback for sending a location message. Success does nothing, and failure posts
 * ShowAttachmentErrorRunnable to the UI thread, which shows an error toast.
 */
package app.chat.ui;

import conversation.viewmodel.TypingIndicatorViewModel;

public class SendCallback implements TypingIndicatorViewModel.TypingCompletionCallback {
    public final AttachmentListener listener;

    public SendCallback(AttachmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {
        listener.fragment.runOnUi(new ShowAttachmentErrorRunnable(this));
    }
}
