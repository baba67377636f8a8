package app.service;

import com.mivaren.context.Diag;
import com.twilio.chat.ChatClient;

public class FcmRegisterCallback implements com.google.android.gms.tasks.OnCompleteListener<String> {

	public final ChatService chatService;


	public FcmRegisterCallback(ChatService service) {
		chatService = service;
	}

	@Override
	public void onComplete(com.google.android.gms.tasks.Task<String> task) {
		// The task is returned to when isSuccessful() is false or getResult() is null; the task's exception, possibly
		// null, is logged.
		if (!task.isSuccessful() || task.getResult() == null) {
			Diag.d("ChatService", "getInstanceId failed", task.getException());
			return;
		}

		// Get new Instance ID token
		String fcmToken = task.getResult();
		// With no chat client the token is dropped here, not stored.
		if (chatService.client == null) {
			return;
		}
		ChatClient.FCMToken token = new ChatClient.FCMToken(fcmToken);
		chatService.client.registerFCMToken(token, null);
	}
}
