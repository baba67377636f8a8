package app.service;

import com.mivaren.context.Diag;
import com.twilio.chat.ChatClient;

public class FcmRegisterCallback implements i5.e_2<String> {

	public final ChatService chatService;


	public FcmRegisterCallback(ChatService service) {
		chatService = service;
	}

	@Override
	public void onComplete(i5.j_2<String> task) {
		// The task is returned to when q() is false or m() is null; the task's exception, possibly
		// null, is logged.
		if (!task.q() || task.m() == null) {
			Diag.d("ChatService", "getInstanceId failed", task.l());
			return;
		}

		// Get new Instance ID token
		String fcmToken = task.m();
		// With no chat client the token is dropped here, not stored.
		if (chatService.client == null) {
			return;
		}
		ChatClient.FCMToken token = new ChatClient.FCMToken(fcmToken);
		chatService.client.registerFCMToken(token, null);
	}
}
