/*
 * Receives a channel's message count from the Twilio chat SDK. It writes that count as the
 * channel's unread count through SetUnreadCountTask on the messaging database executor.
 */
package app.service;

import com.twilio.chat.CallbackListener;

import app.chat.SetUnreadCountTask;

/**
 * Stores the unconsumed message count that Twilio reports for a channel as its dialog's unread
 * count.
 */
public class UnreadCountListener extends CallbackListener<Long> {
    public final ChatService chatService;
    public final String channelSid;

    public UnreadCountListener(ChatService chatService, String channelSid) {
        this.chatService = chatService;
        this.channelSid = channelSid;
    }

    @Override
    public void onSuccess(Long count) {
        // A null count is stored as 0 unread.
        int unread = count != null ? count.intValue() : 0;
        chatService.database.executor.execute(
                new SetUnreadCountTask(chatService.database, channelSid, unread));
    }
}
