/*
 * Completes a channel-leave request for the state listener held by the leave holder. On success it
 * dismisses the progress indicator and navigates back in the activity reached through the
 * handler's callback. On error it tells the delete handler. Both paths do nothing when the holder
 * has no listener.
 */
package app.service;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import app.chat.ConversationsActivity;
import conversation.viewmodel.DeleteConversationHandler;

public class ExitStatusListener extends StatusListener {
    public final ChannelLeaveListener holder;

    public ExitStatusListener(ChannelLeaveListener listener) {
        this.holder = listener;
    }

    @Override
    public void onSuccess() {
        if (holder.listener != null) {
            ChatService.ChannelStateListener detailsViewModel = holder.listener;
            // The cast requires the registered listener to be a DeleteConversationHandler and
            // throws ClassCastException otherwise.
            DeleteConversationHandler deleteConversationHandler = (DeleteConversationHandler) detailsViewModel;
            ConversationsActivity activity = (ConversationsActivity) deleteConversationHandler.callback;
            if (activity != null) {
                activity.activity.dismissProgress();
                activity.activity.onBackPressed();
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (holder.listener != null) {
            ChatService.ChannelStateListener deleteConversationHandler = holder.listener;
            DeleteConversationHandler deleteHandler = (DeleteConversationHandler) deleteConversationHandler;
            deleteHandler.onDeleteConversationError();
        }
    }
}
