// Stand-in for Twilio Programmable Chat's com.twilio.chat.ChatClient: an in-process client. Every client in
// the process shares ChatServer's state, so two accounts in one run talk to each other. Callbacks and
// events come on the main thread.
package com.twilio.chat;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient {

    public enum SynchronizationStatus {
        COMPLETED
    }

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    public static class Properties {
        public static class Builder {
            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    public static class FCMToken {
        final String token;

        public FCMToken(String token) {
            this.token = token;
        }
    }

    static int logLevel;

    final ChatServer server = ChatServer.get();
    final String identity;
    final List<ChatClientListener> listeners = new CopyOnWriteArrayList<>();
    final Map<String, Channel> channelViews = new HashMap<>();
    final Map<String, User> subscribedUsers = new HashMap<>();
    private final Channels channels = new Channels(this);
    private final Users users = new Users(this);
    boolean alive = true;
    String fcmToken;

    private ChatClient(String identity) {
        this.identity = identity;
    }

    /**
     * Only stored in this stub; unlike Twilio's setLogLevel, it changes no SDK logging.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * The token is a JWT whose payload names the identity (grants.identity, else identity, else sub) and may
     * carry exp in seconds. The new client is handed to the listener, then it synchronizes: the connection
     * state, COMPLETED, and each channel the identity is a member of.
     */
    public static void create(Context context, String token, Properties properties,
                              CallbackListener<ChatClient> listener) {
        ChatServer server = ChatServer.get();
        // The identity is read straight from the token's decoded payload and the signature is not
        // checked, so any well-formed token that names an identity and has no past exp is
        // accepted, unlike Twilio, whose service rejects tokens it did not sign.
        String identity = identityOf(token);
        if (identity == null) {
            server.post(() -> listener.onError(new ErrorInfo(20101, "Invalid Access Token")));
            return;
        }
        if (isExpired(token)) {
            server.post(() -> listener.onError(new ErrorInfo(20104, "Access Token expired or expiration date invalid")));
            return;
        }
        ChatClient client = new ChatClient(identity);
        server.user(identity);
        server.clients.add(client);
        server.post(() -> listener.onSuccess(client));
        server.post(client::synchronize);
        server.userUpdated(server.user(identity), User.UpdateReason.REACHABILITY_ONLINE);
    }

    static JSONObject claims(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    static String identityOf(String token) {
        JSONObject claims = claims(token);
        if (claims == null) {
            return null;
        }
        JSONObject grants = claims.optJSONObject("grants");
        String identity = grants != null ? grants.optString("identity", "") : "";
        if (identity.isEmpty()) {
            identity = claims.optString("identity", "");
        }
        if (identity.isEmpty()) {
            identity = claims.optString("sub", "");
        }
        return identity.isEmpty() ? null : identity;
    }

    static boolean isExpired(String token) {
        JSONObject claims = claims(token);
        long exp = claims != null ? claims.optLong("exp", 0) : 0;
        return exp > 0 && exp * 1000 < System.currentTimeMillis();
    }

    private void synchronize() {
        if (!alive) {
            return;
        }
        for (ChatClientListener listener : listeners) {
            listener.onConnectionStateChange(ConnectionState.CONNECTED);
        }
        List<ChatServer.ChannelData> mine = server.channelsOf(identity);
        for (ChatServer.ChannelData data : mine) {
            view(data);
        }
        for (ChatClientListener listener : listeners) {
            listener.onClientSynchronization(SynchronizationStatus.COMPLETED);
        }
        for (ChatServer.ChannelData data : mine) {
            view(data).synchronize();
        }
    }

    public void addListener(ChatClientListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChatClientListener listener) {
        listeners.remove(listener);
    }

    /** Stops the client: it gets no more events, and its user goes offline once no other client has it. */
    public void shutdown() {
        if (!alive) {
            return;
        }
        alive = false;
        server.clients.remove(this);
        server.userUpdated(server.user(identity), User.UpdateReason.REACHABILITY_ONLINE);
    }

    /**
     * Only checks that the token names this client's identity and has not expired; the token
     * itself is not kept, whereas Twilio's client goes on with the new token.
     */
    public void updateToken(String token, StatusListener listener) {
        boolean valid = identity.equals(identityOf(token)) && !isExpired(token);
        server.post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onSuccess();
            } else {
                listener.onError(new ErrorInfo(20101, "Invalid Access Token"));
            }
        });
    }

    /**
     * No push registration happens here: the token is only stored and onNotificationSubscribed
     * fires at once, whereas Twilio registers the token with its push service, and that
     * registration can fail through onNotificationFailed.
     */
    public void registerFCMToken(FCMToken token, StatusListener listener) {
        fcmToken = token.token;
        server.post(() -> {
            for (ChatClientListener l : listeners) {
                l.onNotificationSubscribed();
            }
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public void unregisterFCMToken(FCMToken token, StatusListener listener) {
        if (token.token.equals(fcmToken)) {
            fcmToken = null;
        }
        server.post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public Channels getChannels() {
        return channels;
    }

    public Users getUsers() {
        return users;
    }

    // ---------------------------------------------------------------- views and events from ChatServer

    synchronized Channel view(ChatServer.ChannelData data) {
        Channel channel = channelViews.get(data.sid);
        if (channel == null) {
            channel = new Channel(this, data);
            channelViews.put(data.sid, channel);
        }
        return channel;
    }

    synchronized User userView(ChatServer.UserData data) {
        User user = subscribedUsers.get(data.identity);
        return user != null ? user : new User(this, data);
    }

    void channelJoined(ChatServer.ChannelData data) {
        server.post(() -> {
            if (!alive) {
                return;
            }
            Channel channel = view(data);
            for (ChatClientListener listener : listeners) {
                listener.onChannelJoined(channel);
            }
            channel.synchronize();
        });
    }

    void memberAdded(ChatServer.ChannelData data, ChatServer.MemberData member) {
        server.post(() -> {
            Channel channel = alive ? channelViews.get(data.sid) : null;
            if (channel != null) {
                Member view = new Member(channel, member);
                for (ChannelListener listener : channel.listeners) {
                    listener.onMemberAdded(view);
                }
            }
        });
    }

    void memberDeleted(ChatServer.ChannelData data, ChatServer.MemberData member, boolean self) {
        server.post(() -> {
            Channel channel = alive ? channelViews.get(data.sid) : null;
            if (channel == null) {
                return;
            }
            Member view = new Member(channel, member);
            for (ChannelListener listener : channel.listeners) {
                listener.onMemberDeleted(view);
            }
            if (self) {
                channelViews.remove(data.sid);
                for (ChatClientListener listener : listeners) {
                    listener.onChannelDeleted(channel);
                }
            }
        });
    }

    void channelDeleted(ChatServer.ChannelData data) {
        server.post(() -> {
            Channel channel = alive ? channelViews.remove(data.sid) : null;
            if (channel != null) {
                for (ChatClientListener listener : listeners) {
                    listener.onChannelDeleted(channel);
                }
            }
        });
    }

    void messageAdded(ChatServer.ChannelData data, ChatServer.MessageData message) {
        server.post(() -> {
            if (!alive) {
                return;
            }
            Channel channel = view(data);
            Message view = new Message(channel, message);
            for (ChannelListener listener : channel.listeners) {
                listener.onMessageAdded(view);
            }
        });
    }

    void userUpdated(ChatServer.UserData data, User.UpdateReason reason) {
        server.post(() -> {
            if (!alive || (!identity.equals(data.identity) && !subscribedUsers.containsKey(data.identity))) {
                return;
            }
            User user = userView(data);
            for (ChatClientListener listener : listeners) {
                listener.onUserUpdated(user, reason);
            }
        });
    }

    void typing(ChatServer.ChannelData data, String typist) {
        server.post(() -> {
            Channel channel = alive ? channelViews.get(data.sid) : null;
            ChatServer.MemberData member = data.members.get(typist);
            if (channel != null && member != null) {
                channel.typingStarted(new Member(channel, member));
            }
        });
    }
}
