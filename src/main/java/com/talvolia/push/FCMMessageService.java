/*
 * Handles Firebase push messages and token refreshes for chat and on-duty alerts. For a logged-in
 * user with chat or announcements enabled, onMessageReceived turns data that carries a
 * conversation id into a payload. It then parses an optional custom sound and either queues a
 * database-backed chat notification or shows an announcement at once. Separately, and whether or
 * not the user is logged in, an on-duty event restarts the engine and may post its alert as an
 * announcement. onNewToken hands the fresh token both to the chat service's registration callback
 * and to the engine.
 */
package com.talvolia.push;

import android.content.Context;

import com.talvolia.common.BWApplication;
import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.db.NotificationTask;
import com.talvolia.messaging.twilio.NotificationParams;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import app.common.SoundFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import app.service.ChatService;
import app.service.FcmRegisterCallback;
import app.service.MessagingDbListener;
import app.service.ServiceFactory;

import util.StringUtils;

public class FCMMessageService extends FirebaseMessagingService
{

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);

		String from = remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();

		Diag.d("FCMMessageService", "onMessageReceived | From: " + from + " | Data: " + data.toString());

		for (String key : data.keySet())
		{
			String value = data.get(key);
		}

		ChatService chat = (ChatService) ServiceFactory.getInstance(this).getService(26);
		Context context = getApplicationContext();

		boolean loggedIn = chat.userProfile.isLoggedIn();
		boolean showChat = chat.connectivity.shouldShowChat(context);
		boolean showAnnouncements = chat.connectivity.shouldShowAnnouncements(context);

		// Chat notifications need a logged-in profile and at least one of chat or announcements
		// enabled. Otherwise only the on-duty handling below runs.
		if (loggedIn && (showChat || showAnnouncements))
		{
			HashMap<String, ArrayList<TwilioNotificationReceiver.MessagePayload>> pending =
					TwilioNotificationReceiver.pendingNotifications;
			remoteMessage.getData().toString();

			TwilioNotificationReceiver.MessagePayload payload = null;
			Map<String, String> messageData = remoteMessage.getData();
			if (messageData != null)
			{
				payload = new TwilioNotificationReceiver.MessagePayload(messageData);
				// A payload without a conversation id is dropped, so no chat or announcement
				// notification is produced for this message.
				if (payload.conversationId == null)
					payload = null;
			}

			if (payload != null)
			{
				// parse audio file
				SoundFiles sf = SoundFiles.getInstance();
				Map<String, String> soundData = remoteMessage.getData();

				SoundFiles.SoundFile soundFile;
				try
				{
					// The audioFile value is a JSON string whose android object must give a
					// non-empty url and fileName. A missing key, bad JSON or any other exception
					// falls back to no custom sound.
					String audioFile = soundData.get("audioFile");
					if (audioFile != null)
					{
						JSONObject androidAudio = new JSONObject(audioFile).getJSONObject("android");
						String url = androidAudio.getString("url");
						String fileName = androidAudio.getString("fileName");
						if (url != null && fileName != null && !url.isEmpty() && !fileName.isEmpty())
							soundFile = new SoundFiles.SoundFile(url, fileName);
						else
							soundFile = null;
					}
					else
					{
						soundFile = null;
					}
				}
				catch (Exception e)
				{
					e.getMessage();
					soundFile = null;
				}

				// Regular chat messages are resolved through a NotificationTask on the database
				// executor, keyed by the conversation id. Announcements skip the database and
				// notify directly.
				if (!payload.announcement)
				{
					ChatService chat2 = (ChatService) ServiceFactory.getInstance(context).getService(26);

					String sid = payload.conversationId;

					NotificationParams params = new NotificationParams(context, payload, soundFile);
					MessagingDB database = chat2.database;
					MessagingDbListener listener = new MessagingDbListener(chat2, params);

					database.executor.execute(new NotificationTask(database, listener, sid));

				}
				else
				{
					TwilioNotificationReceiver.downloadSoundAndNotify(context, null, payload, soundFile);
				}
			}
		}

		TLKitRemoteMessage tlKitRemoteMessage = TLKitRemoteMessage.newInstance(remoteMessage);
		// This branch runs whether or not the chat checks above passed.
		if (tlKitRemoteMessage != null && tlKitRemoteMessage.getType() == TLKitRemoteMessage.MessageType.ONDUTY_EVENT)
		{
			BWApplication app = (BWApplication) getApplicationContext();
			app.restartEngine(true, true, null);

			// OnDuty
			String alert = data.get("alert");
			String sound = data.get("sound");
			// Only a sound value of exactly "default" passes an empty SoundFile. Any other value,
			// or none, passes null.
			boolean defaultSound = "default".equals(sound);

			if (!StringUtils.isEmpty(alert))
			{
				TwilioNotificationReceiver.MessagePayload payload =
						new TwilioNotificationReceiver.MessagePayload();
				payload.announcement = true;
				// On-duty alerts are posted as announcements under one fixed conversation id with
				// the largest possible ttl.
				payload.conversationId = "DefaultChannelSid";
				payload.body = alert;
				payload.ttl = Long.MAX_VALUE;
				TwilioNotificationReceiver.downloadSoundAndNotify(
						this,
						"",
						payload,
						defaultSound ? new SoundFiles.SoundFile("", "") : null);

			}
		}

	}

	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);

		Context context = getApplicationContext();
		ChatService chatClient = (ChatService) ServiceFactory.getInstance(context).getService(26);
		Objects.requireNonNull(chatClient);
		// This callback receives the token fetched again from FirebaseMessaging rather than the
		// token argument. The engine update below uses the argument and only logs its result.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FcmRegisterCallback(chatClient));

		Engine.SetPushToken(token, new CompletionListener()
		{
			@Override
			public void OnFail(int error_code, String error_text)
			{
				Diag.w("FCMMessageService", "Failed to update push token on ContextKit");
			}

			@Override
			public void OnSuccess()
			{
				Diag.d("FCMMessageService", "Updated push token on ContextKit");
			}
		});
	}
}
