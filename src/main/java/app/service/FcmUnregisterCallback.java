/*
 * Once the push token is fetched, unregisters it from the chat client, shuts the client down and
 * clears the service's client field.
 */
package app.service;

import com.mivaren.context.Diag;
import com.twilio.chat.ChatClient;

public class FcmUnregisterCallback implements com.google.android.gms.tasks.OnCompleteListener<String> {

	public final ChatService chatService;


	public FcmUnregisterCallback(ChatService service) {
		chatService = service;
	}

	@Override
	public void onComplete(com.google.android.gms.tasks.Task<String> task) {
		// A failed task, a null token or a missing chat client all just log. A placeholder
		// exception is logged when the task carries none.
		if (!task.isSuccessful() || task.getResult() == null || chatService.client == null) {
			Exception ex = task.getException();
			if (ex == null) {
				ex = new Exception();
			}
			Diag.d("ChatService", "getInstanceId failed", ex);
			return;
		}

		String fcmToken = task.getResult();
		ChatClient.FCMToken token = new ChatClient.FCMToken(fcmToken);
		chatService.client.unregisterFCMToken(token, null);
		chatService.client.shutdown();
		chatService.client.removeListener(chatService);
		// Once the field is null, code that checks chatService.client for null skips the old
		// client.
		chatService.client = null;
	}
}
