/*
 * Reduces a message operation's result to a bare success or failure call on the callback. The
 * ErrorInfo and the Message are not passed on, and a null callback makes both outcomes do nothing.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

/**
 * Forwards the outcome of a message operation to the given callback.
 */
public class MessageCallbackListener extends CallbackListener<Message> {

    public final ChatService.CompletionCallback callback;

    public MessageCallbackListener(ChatService chatService, ChatService.CompletionCallback callback) {
        this.callback = callback;
    }

    @Override public void onError(ErrorInfo errorInfo) {
        if (null != callback) {
            callback.onFailure();
        }
    }

    @Override public void onSuccess(Message amg) {
        if (null != callback) {
            callback.onSuccess();
        }
    }
}
