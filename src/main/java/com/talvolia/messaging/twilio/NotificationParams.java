/*
 * Bundles the context, message payload and sound file for one notification into a single object
 * with final fields, which also serves as a chat-service connection listener.
 */
package com.talvolia.messaging.twilio;

import android.content.Context;

import app.service.ChatService;

import app.common.SoundFiles;

public class NotificationParams implements ChatService.ConnectionListener {
    public final Context context;
    public final TwilioNotificationReceiver.MessagePayload payload;
    public final SoundFiles.SoundFile sound;

    public NotificationParams(Context context, TwilioNotificationReceiver.MessagePayload payload, SoundFiles.SoundFile sound) {
        this.context = context;
        this.payload = payload;
        this.sound = sound;
    }
}
