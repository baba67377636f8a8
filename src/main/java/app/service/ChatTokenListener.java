/*
 * Pushes a newly obtained chat token into the chat service's client.
 */
package app.service;

import com.mivaren.context.Diag;

public class ChatTokenListener implements ChatService.TokenCallback {
    public final ChatService chatService;

    public ChatTokenListener(ChatService chatService) {
        super();
        this.chatService = chatService;
    }

    @Override
    public void onResult(boolean tokenAvailable, String token) {
        // Nothing happens when no client exists yet or when the lookup reports that no token is
        // available.
        if (chatService.client == null || !tokenAvailable)
            return;
        Diag.d("ChatService", "chatClient UpdateToken");
        chatService.client.updateToken(token, null);
    }
}
