// Stand-in for Twilio Programmable Chat's com.twilio.chat.Member.
package com.twilio.chat;

/** A member of a channel: an identity with its consumption horizon. */
public class Member {

    public enum UpdateReason {
        LAST_CONSUMED_MESSAGE_INDEX,
        ATTRIBUTES
    }

    private final Channel channel;
    private final ChatServer.MemberData data;

    Member(Channel channel, ChatServer.MemberData data) {
        this.channel = channel;
        this.data = data;
    }

    public String getSid() {
        return data.sid;
    }

    public String getIdentity() {
        return data.identity;
    }

    public Channel getChannel() {
        return channel;
    }

    public Attributes getAttributes() {
        return Attributes.of(data.attributes);
    }

    /** Null until the member has consumed a message. */
    public Long getLastConsumedMessageIndex() {
        synchronized (channel.client.server) {
            return data.lastConsumedIndex;
        }
    }

    public void getUserDescriptor(CallbackListener<UserDescriptor> listener) {
        ChatServer server = channel.client.server;
        server.post(() -> {
            ChatServer.UserData user = server.user(data.identity);
            listener.onSuccess(new UserDescriptor(user.identity, user.friendlyName, user.attributes));
        });
    }
}
