/*
 * Handles the result of fetching a chat channel. Once the channel arrives, it destroys the channel
 * if the current identity created it and otherwise leaves it, passing an ExitStatusListener built
 * on this object to report the outcome. If the fetch fails, it dismisses the progress indicator
 * and goes back through the activity reached from the listener's callback.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;

import conversation.viewmodel.ConversationNamesViewModel;
import conversation.viewmodel.DeleteConversationHandler;
import app.chat.ConversationsActivity;

public class ChannelLeaveListener extends CallbackListener<Channel> {
    public final ChatService manager;
    public final ChatService.ChannelStateListener listener;

    public ChannelLeaveListener(ChatService manager, ChatService.ChannelStateListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Channel channel) {
        ExitStatusListener sl = new ExitStatusListener(this);
        if (channel.getCreatedBy().equals(manager.currentIdentity)) {
            channel.destroy(sl);
        } else {
            channel.leave(sl);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (listener != null) {
            // The listener is cast to DeleteConversationHandler and its callback to
            // ConversationsActivity, so any other listener type throws ClassCastException here.
            ConversationNamesViewModel.LeaveCallback callback = ((DeleteConversationHandler) listener).callback;
            if (callback != null) {
                ConversationsActivity handler = (ConversationsActivity) callback;
                handler.activity.dismissProgress();
                handler.activity.onBackPressed();
            }
        }
    }
}
