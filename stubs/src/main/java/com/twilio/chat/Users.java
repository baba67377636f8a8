// Stand-in for Twilio Programmable Chat's com.twilio.chat.Users.
package com.twilio.chat;

/** One client's users: its own and those it subscribed to. */
public class Users {
    private final ChatClient client;

    Users(ChatClient client) {
        this.client = client;
    }

    public User getMyUser() {
        return client.userView(client.server.user(client.identity));
    }

    /** Subscribes to the user (onUserSubscribed fires the first time) and hands it to the listener, if any. */
    public void getAndSubscribeUser(String identity, CallbackListener<User> listener) {
        client.server.post(() -> {
            User user;
            boolean fresh = false;
            synchronized (client) {
                user = client.subscribedUsers.get(identity);
                if (user == null) {
                    user = new User(client, client.server.user(identity));
                    client.subscribedUsers.put(identity, user);
                    fresh = true;
                }
            }
            if (fresh && client.alive) {
                for (ChatClientListener l : client.listeners) {
                    l.onUserSubscribed(user);
                }
            }
            if (listener != null) {
                listener.onSuccess(user);
            }
        });
    }
}
