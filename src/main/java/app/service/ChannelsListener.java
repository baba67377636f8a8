/*
 * Handles a fetched batch of chat messages. On success it converts them with
 * ChatService.toMessageModels, queues an InsertMessagesTask on the MessagingDB executor, then
 * clears the fragment's loading flag through the listener chain. On error it calls onStopTyping.
 * The listener is cast to TypingStopHandler and its messagesListener to MessagesBridge, so other
 * implementations fail with ClassCastException.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import app.chat.MessageEntity;
import app.chat.InsertMessagesTask;
import app.chat.ui.MessagesBridge;
import conversation.viewmodel.TypingIndicatorViewModel;
import conversation.viewmodel.TypingStopHandler;

import java.util.List;

/** CallbackListener that stores fetched messages. */
public class ChannelsListener extends CallbackListener<List<Message>> {
    public final ChannelBinding binding;

    public ChannelsListener(ChannelBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onSuccess(List<Message> twilioMessages) {
        twilioMessages.size();
        List <MessageEntity> messageList = this.binding.chatService.toMessageModels(twilioMessages);
        MessagingDB db = this.binding.chatService.database;
        // Storage runs later on the database executor, so the loading flag below is cleared before
        // the rows are written.
        db.executor.execute(new InsertMessagesTask(db, messageList));

        // Clears the loading flag once the fetched messages are queued for storage
        ChatService.SessionListener sessionListener = this.binding.listener;
        // A null session listener or messages listener skips the flag reset with no error.
        if (sessionListener != null) {
            TypingIndicatorViewModel.MessagesListener messagesListener =
                    ((TypingStopHandler) sessionListener).messagesListener;
            if (messagesListener != null) {
                ((MessagesBridge) messagesListener).fragment.loading = false;
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        ChatService.SessionListener sessionListener = this.binding.listener;
        if (sessionListener != null) {
            ((TypingStopHandler) sessionListener).onStopTyping();
        }
    }
}
