/*
 * Receives the outcome of creating a conversation and forwards it to the list callback. Both
 * success paths end in onConversationReady with the channel sid, and a failure ends in
 * onConversationFailed.
 */
package conversation.viewmodel;

import app.service.ChatService;

/**
 * Ends the creation of a conversation: an existing channel with the same members, or a new one
 * once every member is added, is handed to the callback; a failure too.
 */
public class ConversationCreateHandler extends ChatService.DestroyTracker {
    public final ConversationListViewModel viewModel;
    public final ConversationListViewModel.ConversationListCallback callback;

    public ConversationCreateHandler(ConversationListViewModel viewModel,
                                     ConversationListViewModel.ConversationListCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    /** A subscribed channel already has exactly the chosen members. */
    public void onChannelReady(String channelSid) {
        // Reuses onCompleted, so an existing channel and a newly built one reach the callback the
        // same way.
        onCompleted(channelSid);
    }

    @Override
    public void onCompleted(String channelSid) {
        callback.onConversationReady(channelSid);
    }

    @Override
    public void onFailure() {
        callback.onConversationFailed();
    }
}
