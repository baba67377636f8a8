/*
 * Receives a list of chat Message objects for one channel. On success it turns them into
 * MessageEntity rows through chatService and inserts them as a task on the database's executor,
 * away from the callback's thread.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Message;

import java.util.List;

import app.chat.InsertMessagesTask;
import app.chat.MessageEntity;

/**
 * Stores the last messages fetched for a channel after it synchronized.
 */
public class ConversationMembersCallback extends CallbackListener<List<Message>> {
    public final ChatService chatService;
    public final String channelSid;

    public ConversationMembersCallback(ChatService chatService, String channelSid) {
        this.chatService = chatService;
        this.channelSid = channelSid;
    }

    @Override
    public void onSuccess(List<Message> messages) {
        List<MessageEntity> models = chatService.toMessageModels(messages);
        // An empty result schedules no insert task.
        if (!models.isEmpty()) {
            chatService.database.executor.execute(new InsertMessagesTask(chatService.database, models));
        }
    }
}
