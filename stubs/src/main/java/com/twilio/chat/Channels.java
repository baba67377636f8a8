// Stand-in for Twilio Programmable Chat's com.twilio.chat.Channels.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

/** One client's channel list: the channels its identity is a member of. */
public class Channels {
    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    public List<Channel> getSubscribedChannels() {
        List<Channel> result = new ArrayList<>();
        for (ChatServer.ChannelData data : client.server.channelsOf(client.identity)) {
            result.add(client.view(data));
        }
        return result;
    }

    public void getChannel(String channelSid, CallbackListener<Channel> listener) {
        client.server.post(() -> {
            ChatServer.ChannelData data;
            synchronized (client.server) {
                data = client.server.channels.get(channelSid);
            }
            if (data == null) {
                listener.onError(new ErrorInfo(50300, "Channel not found"));
            } else {
                listener.onSuccess(client.view(data));
            }
        });
    }

    /** Creates a channel owned by the local identity, with no members yet (the creator adds them). */
    public void createChannel(String friendlyName, Channel.ChannelType type, CallbackListener<Channel> listener) {
        ChatServer.ChannelData data = client.server.newChannel(null, friendlyName, client.identity, type);
        client.server.post(() -> listener.onSuccess(client.view(data)));
    }
}
