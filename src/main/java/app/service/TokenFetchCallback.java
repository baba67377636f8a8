/*
 * Abstract base for the chat token reply. It only holds the chat service and the waiting callback,
 * and leaves both reply methods to subclasses.
 */
package app.service;

import app.api.ApiCallback;

/**
 * The backend answer to a chat token request: TokenReceivedTask stores the token in the chat
 * service and hands it to the waiting callback.
 */
public abstract class TokenFetchCallback implements ApiCallback {
    public final ChatService chatService;
    public final ChatService.TokenCallback callback;

    public TokenFetchCallback(ChatService chatService, ChatService.TokenCallback callback) {
        this.chatService = chatService;
        this.callback = callback;
    }
}
