// Stand-in for Twilio Programmable Chat's com.twilio.chat.Members.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

/** The members of one channel, as seen by one client. */
public class Members {
    private final Channel channel;

    Members(Channel channel) {
        this.channel = channel;
    }

    public List<Member> getMembersList() {
        List<Member> result = new ArrayList<>();
        synchronized (channel.client.server) {
            for (ChatServer.MemberData data : channel.data.members.values()) {
                result.add(new Member(channel, data));
            }
        }
        return result;
    }

    /** Adds the identity; the added user's clients join the channel, the other members' hear of it. */
    public void addByIdentity(String identity, StatusListener listener) {
        boolean added = channel.client.server.addMember(channel.data, identity);
        channel.client.server.post(() -> {
            if (listener == null) {
                return;
            }
            if (added) {
                listener.onSuccess();
            } else {
                listener.onError(new ErrorInfo(50404, "Member already exists or channel not found"));
            }
        });
    }
}
