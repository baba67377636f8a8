/*
 * Listens for channel state outcomes on behalf of a conversation screen. A failed fetch and a
 * failed leave or destroy both end in the same path, which dismisses the progress indicator on the
 * hosting activity.
 */
package conversation.viewmodel;

import app.service.ChatService;

/**
 * Leaving or deleting a conversation: tells callback (the screen) when it failed.
 */
public class DeleteConversationHandler implements ChatService.ChannelStateListener {
    public final ConversationNamesViewModel viewModel;
    public final ConversationNamesViewModel.LeaveCallback callback;

    public DeleteConversationHandler(ConversationNamesViewModel viewModel,
                                     ConversationNamesViewModel.LeaveCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    /** The conversation could not be fetched. */
    public void onError() {
        // A fetch failure is handled exactly like a leave or destroy failure.
        onDeleteConversationError();
    }

    /** Leaving or destroying failed: the progress goes and the screen stays. */
    public void onDeleteConversationError() {
        // Only a callback that is a ConversationsActivity gets its progress dismissed. Any other
        // callback, or null, fails the instanceof test and nothing happens.
        if (callback instanceof app.chat.ConversationsActivity) {
            ((app.chat.ConversationsActivity) callback).activity.dismissProgress();
        }
    }
}
