/*
 * Adds nothing to UnreadCountListener: a reported count is stored as the channel's unread count in
 * the same way.
 */
package app.service;

/**
 * Used when the local member has never consumed a message of the channel: the channel's total
 * message count is its unread count.
 */
public class UnreadCountCallback extends UnreadCountListener {

    public UnreadCountCallback(ChatService chatService, String channelSid) {
        super(chatService, channelSid);
    }
}
