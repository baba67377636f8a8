/*
 * Bundles a ChatService, a channel sid and an optional SessionListener for one message fetch;
 * ChannelsListener reads the service and listener from it to store messages and to notify the UI.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;

/** Binding for message list management. */
public class ChannelBinding implements MessagingDB.MessagesCallback {
    public final ChatService chatService;
    public final String channelSid;
    public final ChatService.SessionListener listener;

    public ChannelBinding(ChatService chatService, String channelSid, ChatService.SessionListener listener) {
        this.chatService = chatService;
        this.channelSid = channelSid;
        this.listener = listener;
    }
}
