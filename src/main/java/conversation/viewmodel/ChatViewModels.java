/*
 * Gives the view models one place to fetch the chat service from the ServiceFactory instance for a
 * context; the cast throws if that slot holds anything else.
 */
package conversation.viewmodel;

import android.content.Context;

import app.service.ChatService;
import app.service.ServiceFactory;

/**
 * Where the chat view models find the chat service (service 26).
 */
final class ChatViewModels {
    private ChatViewModels() {
    }

    static ChatService chatService(Context context) {
        return (ChatService) ServiceFactory.getInstance(context).getService(26);
    }
}
