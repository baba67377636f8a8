// Stand-in for Twilio Programmable Chat's com.twilio.chat.User.
package com.twilio.chat;

/** A chat user as seen by one client; online while any client of that identity runs. */
public class User {

    public enum UpdateReason {
        REACHABILITY_NOTIFIABLE,
        REACHABILITY_ONLINE,
        FRIENDLY_NAME,
        ATTRIBUTES
    }

    private final ChatClient client;
    private final ChatServer.UserData data;

    User(ChatClient client, ChatServer.UserData data) {
        this.client = client;
        this.data = data;
    }

    public String getIdentity() {
        return data.identity;
    }

    public String getFriendlyName() {
        synchronized (client.server) {
            return data.friendlyName;
        }
    }

    public Attributes getAttributes() {
        synchronized (client.server) {
            return Attributes.of(data.attributes);
        }
    }

    /**
     * Online here means a client of this identity is running; the Twilio SDK reports false unless
     * the chat service has reachability indicators enabled, a setting this stub does not check.
     */
    public boolean isOnline() {
        return client.server.isOnline(data.identity);
    }

    public void setFriendlyName(String friendlyName, StatusListener listener) {
        update(UpdateReason.FRIENDLY_NAME, friendlyName != null ? friendlyName : "", null, listener);
    }

    public void setAttributes(Attributes attributes, StatusListener listener) {
        update(UpdateReason.ATTRIBUTES, null, attributes != null ? attributes.json : "{}", listener);
    }

    /** Only the client's own user can be changed; subscribers and the owner hear of the change. */
    private void update(UpdateReason reason, String friendlyName, String attributes, StatusListener listener) {
        ChatServer server = client.server;
        boolean own = data.identity.equals(client.identity);
        if (own) {
            synchronized (server) {
                if (friendlyName != null) {
                    data.friendlyName = friendlyName;
                }
                if (attributes != null) {
                    data.attributes = attributes;
                }
            }
            server.userUpdated(data, reason);
        }
        server.post(() -> {
            if (listener == null) {
                return;
            }
            if (own) {
                listener.onSuccess();
            } else {
                listener.onError(new ErrorInfo(50107, "User unauthorized for command"));
            }
        });
    }
}
