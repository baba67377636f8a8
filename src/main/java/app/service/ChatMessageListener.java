/*
 * Adapts a chat SDK message callback to ChatService.CompletionCallback: a sent message reports
 * onSuccess, an error reports onFailure, and both the message and the error details are dropped.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

public class ChatMessageListener extends CallbackListener<Message> {
	public final ChatService.CompletionCallback callback;

	public ChatMessageListener(ChatService owner, ChatService.CompletionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onError(ErrorInfo errorInfo) {
		if (callback != null) {
			callback.onFailure();
		}
	}

	@Override
	public void onSuccess(Message message) {
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
