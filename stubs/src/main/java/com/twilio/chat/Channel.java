// Stand-in for Twilio Programmable Chat's com.twilio.chat.Channel: one client's view of a channel kept in
// ChatServer. Its listeners get that channel's events on the main thread.
package com.twilio.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {

    public enum SynchronizationStatus {
        NONE,
        ALL
    }

    public enum NotificationLevel {
        DEFAULT,
        MUTED
    }

    public enum ChannelType {
        PUBLIC,
        PRIVATE
    }

    public enum UpdateReason {
        STATUS,
        LAST_CONSUMED_MESSAGE_INDEX,
        UNIQUE_NAME,
        FRIENDLY_NAME,
        ATTRIBUTES,
        LAST_MESSAGE,
        NOTIFICATION_LEVEL
    }

    /** A typist's indicator ends this long after their last typing() call. */
    static final long TYPING_TIMEOUT_MS = 5000;

    final ChatClient client;
    final ChatServer.ChannelData data;
    final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Runnable> typingTimers = new HashMap<>();
    private final Members members;
    private final Messages messages;
    private SynchronizationStatus synchronizationStatus = SynchronizationStatus.NONE;
    private NotificationLevel notificationLevel = NotificationLevel.DEFAULT;

    Channel(ChatClient client, ChatServer.ChannelData data) {
        this.client = client;
        this.data = data;
        this.members = new Members(this);
        this.messages = new Messages(this);
    }

    public String getSid() {
        return data.sid;
    }

    public String getUniqueName() {
        return data.uniqueName;
    }

    public String getFriendlyName() {
        return data.friendlyName;
    }

    public String getCreatedBy() {
        return data.createdBy;
    }

    public Members getMembers() {
        return members;
    }

    public Messages getMessages() {
        return messages;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return synchronizationStatus;
    }

    public void addListener(ChannelListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    /**
     * The level is kept only on this Channel object, so other clients of the same identity never
     * see it, unlike Twilio, which stores it on the service.
     */
    public void setNotificationLevel(NotificationLevel level, StatusListener listener) {
        notificationLevel = level;
        client.server.post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public NotificationLevel getNotificationLevel() {
        return notificationLevel;
    }

    /** Messages after the local member's last consumed index; all of them when it has consumed none. */
    public void getUnconsumedMessagesCount(CallbackListener<Long> listener) {
        client.server.post(() -> {
            long count = 0;
            synchronized (client.server) {
                ChatServer.MemberData me = data.members.get(client.identity);
                long consumed = me != null && me.lastConsumedIndex != null ? me.lastConsumedIndex : -1;
                for (ChatServer.MessageData message : data.messages) {
                    if (message.index > consumed) {
                        count++;
                    }
                }
            }
            listener.onSuccess(count);
        });
    }

    public void getMessagesCount(CallbackListener<Long> listener) {
        client.server.post(() -> {
            long count;
            synchronized (client.server) {
                count = data.messages.size();
            }
            listener.onSuccess(count);
        });
    }

    /** Only the creator may destroy a channel; every member's client then hears it was deleted. */
    public void destroy(StatusListener listener) {
        boolean allowed = data.createdBy.equals(client.identity);
        if (allowed) {
            client.server.destroyChannel(data);
        }
        client.server.post(() -> {
            if (listener == null) {
                return;
            }
            if (allowed) {
                listener.onSuccess();
            } else {
                listener.onError(new ErrorInfo(50107, "User unauthorized for command"));
            }
        });
    }

    public void leave(StatusListener listener) {
        boolean left = client.server.removeMember(data, client.identity);
        client.server.post(() -> {
            if (listener == null) {
                return;
            }
            if (left) {
                listener.onSuccess();
            } else {
                listener.onError(new ErrorInfo(50400, "User not member of channel"));
            }
        });
    }

    /** Tells the other members' clients that the local user is typing. */
    public void typing() {
        client.server.typing(data, client.identity);
    }

    // ---------------------------------------------------------------- from ChatClient, on the main thread

    void synchronize() {
        synchronizationStatus = SynchronizationStatus.ALL;
        for (ChannelListener listener : listeners) {
            listener.onSynchronizationChanged(this);
        }
        for (ChatClientListener listener : client.listeners) {
            listener.onChannelSynchronizationChange(this);
        }
    }

    void typingStarted(Member member) {
        String identity = member.getIdentity();
        Runnable previous = typingTimers.remove(identity);
        if (previous != null) {
            client.server.removeCallbacks(previous);
        } else {
            for (ChannelListener listener : listeners) {
                listener.onTypingStarted(this, member);
            }
        }
        Runnable end = new Runnable() {
            @Override
            public void run() {
                if (typingTimers.get(identity) == this) {
                    typingTimers.remove(identity);
                    for (ChannelListener listener : listeners) {
                        listener.onTypingEnded(Channel.this, member);
                    }
                }
            }
        };
        typingTimers.put(identity, end);
        client.server.postDelayed(end, TYPING_TIMEOUT_MS);
    }
}
