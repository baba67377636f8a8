/*
 * Finishes chat start-up once an access-token request completes. With a token, it creates the chat
 * client. Every outcome reports true or false to each non-null pending start callback in the
 * service and then empties that list, so each waiting caller hears only once.
 */
package app.service;

import android.content.Context;

import com.mivaren.context.Diag;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;

public class ChatTokenCallback implements ChatService.TokenCallback {

	public final ChatService chatService;
	public final Context context;


	public ChatTokenCallback(ChatService service, Context ctx) {
		chatService = service;
		context = ctx;
	}

	@Override
	public void onResult(boolean success, final String token) {
		if (success) {
			Diag.d("ChatService", "getAccessToken onSuccess");

			ChatClient.setLogLevel(android.util.Log.ERROR);

			ChatClient.create(context.getApplicationContext(), token, chatService.clientProperties, new CallbackListener<ChatClient>() {
				@Override
				public void onSuccess(ChatClient handle) {
					Diag.d("ChatService", "ChatClient.create onSuccess");

					// The client is stored and the listener added before the callbacks run, so a
					// start callback can use the service's client right away.
					chatService.client = handle;
					handle.addListener(chatService);

					for (ChatService.StartCallback startCallback : chatService.startCallbacks) {
						if (startCallback != null) {
							startCallback.onStateChanged(true);
						}
					}
					chatService.startCallbacks.clear();
				}

				@Override
				public void onError(ErrorInfo errorInfo) {
					Diag.d("ChatService", "ChatClient.create onError: " + errorInfo.toString());

					chatService.token = null;

					for (ChatService.StartCallback callback : chatService.startCallbacks) {
						if (callback != null) {
							callback.onStateChanged(false);
						}
					}
					chatService.startCallbacks.clear();
				}
			});
			return;
		}
		// A failed token request creates no client and reports false to every pending caller.
		Diag.d("ChatService", "getAccessToken onError");

		for (ChatService.StartCallback callback : chatService.startCallbacks) {
			if (callback != null) {
				callback.onStateChanged(false);
			}
		}
		chatService.startCallbacks.clear();
	}
}
