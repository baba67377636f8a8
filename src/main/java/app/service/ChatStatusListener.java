/*
 * When a chat status call succeeds, publishes the client's own user through the ChatService, but
 * only if that service already holds a client; with none it does nothing.
 */
package app.service;

import com.twilio.chat.ChatClient;
import com.twilio.chat.StatusListener;

public class ChatStatusListener extends StatusListener {
    public final ChatService chatManager;

    public ChatStatusListener(ChatService manager) {
        this.chatManager = manager;
    }

    @Override
    public void onSuccess() {
        ChatService manager = chatManager;
        ChatClient client = manager.client;
        if (client != null) {
            manager.publishUser(client.getUsers().getMyUser());
        }
    }
}
