/*
 * Clears the loading flag on the messages fragment behind a MessagesBridge listener, so that the
 * screen can start another load of older messages.
 */
package conversation.viewmodel;

import app.chat.ui.MessagesBridge;
import app.service.ChatService;

/**
 * Ends a load of older messages: the screen behind messagesListener may load again.
 */
public class TypingStopHandler implements ChatService.SessionListener {
    public final TypingIndicatorViewModel.MessagesListener messagesListener;

    public TypingStopHandler(TypingIndicatorViewModel.MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
    }

    public void onStopTyping() {
        // Any other listener type, or null, is ignored, because only a MessagesBridge leads to a
        // fragment.
        if (messagesListener instanceof MessagesBridge) {
            ((MessagesBridge) messagesListener).fragment.loading = false;
        }
    }
}
