// Stand-in for the server side of Twilio Programmable Chat. The app's code never names this class; the
// in-process clients (ChatClient and the objects it hands out) read and write the state here, so every
// client in one process sees the same channels, members, users, messages and media. The public methods are
// the server-side calls a bot or back office makes (an announcement channel and its messages); a run's seed
// or a test uses them.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatServer {
    private static final ChatServer INSTANCE = new ChatServer();

    final LinkedHashMap<String, ChannelData> channels = new LinkedHashMap<>();
    final HashMap<String, UserData> users = new HashMap<>();
    final HashMap<String, MediaData> media = new HashMap<>();
    final List<ChatClient> clients = new CopyOnWriteArrayList<>();
    private Handler mainHandler;

    private ChatServer() {
    }

    public static ChatServer get() {
        return INSTANCE;
    }

    /**
     * Creates a channel as the server would, with the given members already joined. Returns its sid.
     * Each running client of a member is told it joined the channel.
     */
    public String createChannel(String uniqueName, String friendlyName, String createdBy, List<String> identities) {
        ChannelData channel;
        synchronized (this) {
            // Server-made channels are always private here; Twilio's channel REST API defaults to
            // public when no type is given.
            channel = newChannel(uniqueName, friendlyName, createdBy, Channel.ChannelType.PRIVATE);
        }
        for (String identity : identities) {
            addMember(channel, identity);
        }
        return channel.sid;
    }

    /** Posts a message from the server side (author need not be a member). Returns its sid, or null. */
    public String postMessage(String channelSid, String author, String body, JSONObject attributes) {
        ChannelData channel;
        synchronized (this) {
            channel = channels.get(channelSid);
        }
        if (channel == null) {
            // A missing channel gives null here, where Twilio's REST API answers with a not-found
            // error.
            return null;
        }
        return addMessage(channel, author, body, attributes != null ? attributes.toString() : "{}", null).sid;
    }

    /** Sets a user's friendly name and attributes, as the server's user API would. */
    public void setUser(String identity, String friendlyName, JSONObject attributes) {
        UserData user;
        synchronized (this) {
            // An unknown identity gets a new user here instead of the not-found error Twilio's
            // user API gives.
            user = user(identity);
            // A null name or attributes clears that field here; Twilio's user update leaves
            // omitted fields as they were.
            user.friendlyName = friendlyName != null ? friendlyName : "";
            user.attributes = attributes != null ? attributes.toString() : "{}";
        }
        // One FRIENDLY_NAME update goes out even when only attributes changed; Twilio's SDK
        // reports an attributes change with the ATTRIBUTES reason.
        userUpdated(user, User.UpdateReason.FRIENDLY_NAME);
    }

    /** Drops all state and shuts every client down; events still queued for them are dropped too. */
    public void reset() {
        for (ChatClient client : clients) {
            client.shutdown();
        }
        synchronized (this) {
            channels.clear();
            users.clear();
            media.clear();
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        }
    }

    // ---------------------------------------------------------------- state, used by the clients

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    void post(Runnable runnable) {
        handler().post(runnable);
    }

    void postDelayed(Runnable runnable, long delayMs) {
        handler().postDelayed(runnable, delayMs);
    }

    void removeCallbacks(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }

    synchronized UserData user(String identity) {
        UserData user = users.get(identity);
        if (user == null) {
            user = new UserData(identity);
            users.put(identity, user);
        }
        return user;
    }

    synchronized boolean isOnline(String identity) {
        for (ChatClient client : clients) {
            if (client.identity.equals(identity)) {
                return true;
            }
        }
        return false;
    }

    synchronized ChannelData newChannel(String uniqueName, String friendlyName, String createdBy,
                                        Channel.ChannelType type) {
        ChannelData channel = new ChannelData(newSid("CH"), uniqueName, friendlyName, createdBy, type);
        channels.put(channel.sid, channel);
        return channel;
    }

    synchronized List<ChannelData> channelsOf(String identity) {
        List<ChannelData> result = new ArrayList<>();
        for (ChannelData channel : channels.values()) {
            if (channel.members.containsKey(identity)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** Adds a member; false when the channel is gone or the identity is already a member. */
    boolean addMember(ChannelData channel, String identity) {
        MemberData member;
        synchronized (this) {
            if (!channels.containsKey(channel.sid) || channel.members.containsKey(identity)) {
                return false;
            }
            user(identity);
            member = new MemberData(newSid("MB"), identity);
            channel.members.put(identity, member);
        }
        for (ChatClient client : clients) {
            if (client.identity.equals(identity)) {
                client.channelJoined(channel);
            } else if (channel.members.containsKey(client.identity)) {
                client.memberAdded(channel, member);
            }
        }
        return true;
    }

    /** Removes a member; every running client of the members (the leaver included) hears of it. */
    boolean removeMember(ChannelData channel, String identity) {
        MemberData member;
        List<String> audience;
        synchronized (this) {
            member = channel.members.get(identity);
            if (member == null) {
                return false;
            }
            audience = new ArrayList<>(channel.members.keySet());
            channel.members.remove(identity);
        }
        for (ChatClient client : clients) {
            if (audience.contains(client.identity)) {
                client.memberDeleted(channel, member, client.identity.equals(identity));
            }
        }
        return true;
    }

    void destroyChannel(ChannelData channel) {
        List<String> audience;
        synchronized (this) {
            if (channels.remove(channel.sid) == null) {
                return;
            }
            audience = new ArrayList<>(channel.members.keySet());
        }
        for (ChatClient client : clients) {
            if (audience.contains(client.identity)) {
                client.channelDeleted(channel);
            }
        }
    }

    MessageData addMessage(ChannelData channel, String author, String body, String attributes, MediaData mediaData) {
        MessageData message;
        synchronized (this) {
            message = new MessageData(newSid("IM"), channel.sid, author, body, attributes,
                    new Date(), channel.nextIndex++, mediaData);
            channel.messages.add(message);
            if (mediaData != null) {
                media.put(mediaData.sid, mediaData);
            }
        }
        for (ChatClient client : clients) {
            if (channel.members.containsKey(client.identity)) {
                client.messageAdded(channel, message);
            }
        }
        return message;
    }

    void userUpdated(UserData user, User.UpdateReason reason) {
        for (ChatClient client : clients) {
            client.userUpdated(user, reason);
        }
    }

    void typing(ChannelData channel, String identity) {
        for (ChatClient client : clients) {
            if (!client.identity.equals(identity) && channel.members.containsKey(client.identity)) {
                client.typing(channel, identity);
            }
        }
    }

    // ---------------------------------------------------------------- records

    static final class ChannelData {
        final String sid;
        final String uniqueName;
        final String friendlyName;
        final String createdBy;
        final Channel.ChannelType type;
        final Map<String, MemberData> members = new LinkedHashMap<>();
        final List<MessageData> messages = new ArrayList<>();
        long nextIndex = 0;

        ChannelData(String sid, String uniqueName, String friendlyName, String createdBy, Channel.ChannelType type) {
            this.sid = sid;
            this.uniqueName = uniqueName != null ? uniqueName : "";
            this.friendlyName = friendlyName != null ? friendlyName : "";
            this.createdBy = createdBy != null ? createdBy : "";
            this.type = type;
        }
    }

    static final class MemberData {
        final String sid;
        final String identity;
        String attributes = "{}";
        Long lastConsumedIndex;

        MemberData(String sid, String identity) {
            this.sid = sid;
            this.identity = identity;
        }
    }

    static final class MessageData {
        final String sid;
        final String channelSid;
        final String author;
        final String body;
        final String attributes;
        final Date created;
        final long index;
        final MediaData media;

        MessageData(String sid, String channelSid, String author, String body, String attributes, Date created,
                    long index, MediaData media) {
            this.sid = sid;
            this.channelSid = channelSid;
            this.author = author;
            this.body = body != null ? body : "";
            this.attributes = attributes != null ? attributes : "{}";
            this.created = created;
            this.index = index;
            this.media = media;
        }
    }

    static final class MediaData {
        final String sid;
        final String type;
        final String fileName;
        final byte[] bytes;

        MediaData(String sid, String type, String fileName, byte[] bytes) {
            this.sid = sid;
            this.type = type;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class UserData {
        final String identity;
        String friendlyName = "";
        String attributes = "{}";

        UserData(String identity) {
            this.identity = identity;
        }
    }
}
