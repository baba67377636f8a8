/*
 * Reports the outcome of a chat message request: success does nothing, while an error passes the
 * stored sid to ChatService.markConsumptionError.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

public class MessageCallback extends CallbackListener<Message> {
    public final ChatService listener;
    public final String sid;
    public MessageCallback(ChatService svc, String sid) {
        listener = svc;
        this.sid = sid;
    }

    @Override
    public void onSuccess(Message message) {
        // Nothing to do on success.
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        listener.markConsumptionError(sid);
    }
}
