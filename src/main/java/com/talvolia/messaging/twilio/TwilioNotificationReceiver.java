/*
 * Turns push message data into Android notifications, one per conversation, and forgets a
 * conversation's pending messages once its notification is dismissed. MessagePayload parses the
 * raw key/value data. downloadSoundAndNotify fetches a custom sound when one is needed and then
 * calls showNotification. For a chat while the app is visible, showNotification only plays the
 * sound. Otherwise it sets up a notification channel, adds the payload to the shared
 * pendingNotifications map under its conversation id, and posts an inbox-style notification. That
 * notification's delete intent carries the action that onReceive handles, which calls
 * clearConversation to drop the conversation's list.
 */
package com.talvolia.messaging.twilio;


import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

import app.common.SoundDownloadTask;

import util.StringUtils;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import app.common.SoundDownloadCallback;
import app.common.SoundFiles;

/**
 * A handler for incoming notifications.
 */
public class TwilioNotificationReceiver extends BroadcastReceiver {
    /**
     * Pending payloads per conversation id, kept in arrival order; they are added in
     * showNotification and removed only by clearConversation, both while holding lock. HashMap
     * accepts a null key, so payloads without a conversation id share one list.
     */
    public static final HashMap<String, ArrayList<MessagePayload>> pendingNotifications = new HashMap<>();
    /**
     * Guards pendingNotifications during the add-and-count step in showNotification and the
     * removal in clearConversation.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Supplies request codes for PendingIntent.getActivity and getBroadcast, so each notification
     * gets its own PendingIntent instead of reusing an earlier one with the same intent.
     */
    public static final Random random = new Random();

    /**
     * A class containing data for a push notification.
     */
    public static class MessagePayload {

        public String conversationId;
        public String body;
        public boolean announcement = false;
        /**
         * Absolute expiry time in epoch milliseconds, compared with the current Calendar time; 0
         * or a negative value means the payload never expires.
         */
        public long ttl = 0;

        public MessagePayload() {}

        // Checks if the notification has a defined TTL value, then retrieves current time and checks if current time is
        // after TTL. If TTL has past, return true; otherwise, return false
        public static boolean isExpired(MessagePayload payload) {
            if (payload.ttl > 0) {
                long now = Calendar.getInstance().getTimeInMillis();
                return (payload.ttl < now) ? true : false;
            }
            return false;
        }

        /**
         * Builds a payload from push data. A missing or non-numeric "announcement" or "ttl" makes
         * the parse throw, which leaves the value at 0, so only the exact value "1" marks an
         * announcement.
         */
        public MessagePayload(Map<String, String> msgPayloadData) {
            int announcePayload = 0;
            try {
                announcePayload = Integer.parseInt(msgPayloadData.get("announcement"));
            } catch (Exception e) {
                // swallow
            }

            String soundName = msgPayloadData.get("twi_sound");

            announcement = (announcePayload == 1);
            // Announcements take their text from "title", chats from "twi_body"; a missing key
            // leaves body null, and the inbox lines later skip null bodies.
            body = msgPayloadData.get(announcement ? "title" : "twi_body");
            conversationId = msgPayloadData.get("channel_sid");
            // Accepts the alternative key spelling when "channel_sid" is absent.
            if (conversationId == null) {
                conversationId = msgPayloadData.get("channelSid");
            }
            // Reset before parsing so that a failed parse leaves 0, which isExpired treats as
            // never expiring.
            ttl = 0;
            try {
                ttl = Long.parseLong(msgPayloadData.get("ttl"));
            } catch (Exception e) {
                // swallow
            }
        }
    }

    /**
     * Does nothing below API 26, where channels do not exist. With useGroup, it creates the
     * announcement group on every call and replaces a channel found outside that group. Without
     * useGroup, an existing channel is kept as it is. The channel's name comes from the channel
     * title string when grouped and from the group title string otherwise.
     */
    public static void ensureAnnouncementChannel(Context context, boolean useGroup) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        String channelGroupId = "announcement-group-id";
        String channelId = "announcement-channel-id";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

        if (useGroup) {
            if ((channel != null) && !channelGroupId.equals(channel.getGroup())) {
                // Replace a channel that was created outside of the announcement group
                notificationManager.deleteNotificationChannel(channelId);
                channel = null;
            }

            CharSequence name = context.getResources().getText(R.string.announcement_notification_group_title);
            NotificationChannelGroup group = new NotificationChannelGroup(channelGroupId, name);
            notificationManager.createNotificationChannelGroup(group);
        }

        // Reached with null both when no channel existed and when the ungrouped one was just
        // deleted above, so a channel is created only in those cases.
        if (channel == null) {
            CharSequence name = context.getResources().getText(useGroup ? R.string.announcement_notification_channel_title
                    : R.string.announcement_notification_group_title);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(channelId, name, importance);
            channel.setShowBadge(true);
            if (useGroup) {
                channel.setGroup(channelGroupId);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Picks the announcement channel. Below API 26 it always returns the base id. A silent request
     * or a null sound maps to the "-silent" channel, an empty sound to the base channel, and a
     * sound with a local Uri to a channel of its own. A sound without a local Uri falls back to
     * the base channel.
     */
    public static String resolveChannelId(Context context, SoundFiles.SoundFile sound, boolean silent) {
        String channelId = "announcement-channel-id";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channelId;
        }

        // Makes sure the announcement group exists, with the base channel inside it, before the
        // silent and per-sound channels below are put into that group.
        ensureAnnouncementChannel(context, true);

        if (silent || (sound == null)) {
            String silentChannelId = channelId + "-silent";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notificationManager.getNotificationChannel(silentChannelId);
            if (channel == null) {
                CharSequence name = context.getResources().getText(R.string.announcement_silent_notification_channel_title);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(silentChannelId, name, importance);
                channel.setShowBadge(true);
                // A channel's sound is fixed once the channel is created, so silence needs its own
                // channel id rather than a setting on the base channel.
                channel.setSound(null, null);
                channel.setGroup("announcement-group-id");
                notificationManager.createNotificationChannel(channel);
            }
            return silentChannelId;
        }

        if (sound.isEmpty()) {
            return channelId;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is named after the sound file, without its extension and capitalized
        String name = sound.fileName;
        if ((name != null) && !name.isEmpty()) {
            // The name is cut at its last dot, so "a.b.wav" becomes "a.b" and a name with no dot
            // is kept whole; ".wav" becomes empty, which skips the capitalization step below.
            int index = name.lastIndexOf(".");
            if ((index >= 0) && (index < name.length()))
                name = name.substring(0, index);
        }

        // Upper-cases only the first character: "chime" becomes "Chime", giving the id
        // "announcement-channel-id-Chime".
        if ((name != null) && !name.isEmpty())
            name = name.substring(0, 1).toUpperCase() + ((name.length() > 1) ? name.substring(1) : "");

        // Because the sound cannot change after creation, each distinct sound name gets a separate
        // id, and an existing channel with that id is reused as it is.
        String soundChannelId = channelId + "-" + name;
        Uri soundUri = sound.getUri(context);
        if (soundUri != null) {
            NotificationChannel channel = notificationManager.getNotificationChannel(soundChannelId);
            if (channel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                channel = new NotificationChannel(soundChannelId, name, importance);
                channel.setShowBadge(true);
                // Alarm usage lets the announcement sound play through the alarm audio stream
                // rather than the notification stream.
                channel.setSound(soundUri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build());
                channel.setGroup("announcement-group-id");
                notificationManager.createNotificationChannel(channel);
            }

            return soundChannelId;
        }

        return channelId;
    }

    /**
     * Posts at once when there is no custom sound. Otherwise it posts only after the sound file is
     * available: synchronously if getUri already finds it, or from the listener once
     * SoundDownloadTask finishes.
     */
    public static void downloadSoundAndNotify(Context context, String title, MessagePayload payload, SoundFiles.SoundFile sound) {
        if ((sound == null) || sound.isEmpty()) {
            showNotification(context, title, payload, sound);
            return;
        }

        // Final copies for the anonymous listener below to capture.
        final SoundFiles.SoundFile soundFile = sound;
        final String notificationTitle = title;
        final MessagePayload msgPayload = payload;
        SoundFiles soundFiles = SoundFiles.getInstance();
        SoundFiles.SoundListener listener = new SoundFiles.SoundListener() {
            @Override
            public void onError(String message) {
                Diag.v("TwilioNotification", "Sound notification download error: " + soundFile.fileName + " / " + message);
                // A failed download still produces a notification, using a SoundFile built from
                // empty strings instead of the requested one.
                showNotification(context, notificationTitle, msgPayload, new SoundFiles.SoundFile("", ""));
            }

            @Override
            public void onDownloaded(SoundFiles.SoundFile sound) {
                Diag.v("TwilioNotification", "Sound notification downloaded: " + soundFile.fileName);
                showNotification(context, notificationTitle, msgPayload, sound);
            }
        };

        Uri soundUri = soundFile.getUri(context);
        if (soundUri != null) {
            Diag.d("SoundNotificationHelper", "File already downloaded: " + soundUri);
            listener.onDownloaded(soundFile);
        } else {
            SoundDownloadTask downloadTask = new SoundDownloadTask(context, soundFile.url, soundFile.getDestination(context),
                    new SoundDownloadCallback(soundFiles, listener, soundFile, context));
            // Start the download only once
            synchronized (downloadTask) {
                if (!downloadTask.started) {
                    downloadTask.started = true;
                    downloadTask.task.execute(new Void[0]);
                }
            }
        }
    }

    /**
     * For a chat while the app is visible, no system notification is posted; the custom sound is
     * played directly unless the payload has expired. Announcements, and chats while the app is
     * hidden, are always posted. The posting block synchronizes on the class, the same monitor as
     * the static synchronized clearConversation, so posting and clearing do not interleave.
     */
    public static void showNotification(Context context, String title, MessagePayload payload, SoundFiles.SoundFile sound) {
        BWApplication app = (BWApplication) context.getApplicationContext();
        if (app.isAppVisible() && !payload.announcement) {
            if (!MessagePayload.isExpired(payload) && (sound != null) && !sound.isEmpty()) {
                MediaPlayer mediaPlayer = MediaPlayer.create(context, sound.getUri(context));
                mediaPlayer.start();
            }

            return;
        }

        synchronized (TwilioNotificationReceiver.class) {
            int drawable;
            String channelId;
            String conversationId = payload.conversationId;

            if (StringUtils.isNullOrEmpty(title)) {
                // Falls back to a generic title when none is given: the News string for
                // announcements and New_Conv for chats.
                title = context.getString(payload.announcement ? R.string.News : R.string.New_Conv);
            }

            if (payload.announcement) {
                // This ungrouped call runs before the grouped call inside resolveChannelId, so a
                // channel created here without a group is then replaced by a grouped one.
                ensureAnnouncementChannel(context, false);
                // Expiry is passed as the silent flag, so an expired announcement goes to the
                // soundless channel.
                channelId = resolveChannelId(context, sound, MessagePayload.isExpired(payload));
                drawable = R.drawable.ic_notification_white_24dp;
            } else {
                // On Android API level 26 or higher the notification channel has to be configured
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // The chat channel is created only when missing, so an existing chat
                        // channel is kept unchanged.
                        NotificationChannel messageChannel = notificationManager.getNotificationChannel("chat-channel-id");

                        if (messageChannel == null) {
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            CharSequence channelName = context.getText(R.string.chat_notification_channel_title);
                            messageChannel = new NotificationChannel("chat-channel-id", channelName, importance);
                            messageChannel.setShowBadge(true);

                            notificationManager.createNotificationChannel(messageChannel);
                        }
                    }
                }
                channelId = "chat-channel-id";
                drawable = R.drawable.ic_message_white_24dp;
            }

            lock.lock();
            // The first payload for a conversation creates its list; later payloads append to it.
            if (!pendingNotifications.containsKey(conversationId))
                pendingNotifications.put(conversationId, new ArrayList<MessagePayload>());

            ArrayList<MessagePayload> conversationNotifications = pendingNotifications.get(conversationId);
            conversationNotifications.add(payload);

            // Badge counts: pending announcement messages count toward announcements, and every
            // other pending message counts as a chat.
            int numChats = 0;
            int numAnnouncements = 0;
            for (ArrayList<MessagePayload> messages : pendingNotifications.values()) {
                for (MessagePayload message : messages) {
                    if (message.announcement)
                        numAnnouncements++;
                    else
                        numChats++;
                }
            }
            lock.unlock();

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            inboxStyle.setBigContentTitle(title);

            // Only the last five messages are listed
            int startIndex = 0;
            if (conversationNotifications.size() <= 5) {
                inboxStyle.setSummaryText(null);
            } else {
                startIndex = conversationNotifications.size() - 5;
                inboxStyle.setSummaryText(context.getString(R.string.notifications_num_more, startIndex));
            }

            for (int i = startIndex; i < conversationNotifications.size(); i++) {
                String line = conversationNotifications.get(i).body;
                if (line != null) {
                    inboxStyle.addLine(line);
                }
            }

            // A single pending message shows its own body; two or more show a count of new
            // messages.
            String contentText = (conversationNotifications.size() == 1)
                    ? conversationNotifications.get(0).body
                    : context.getString(R.string.notifications_new_messages, conversationNotifications.size());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(drawable);
            builder.setContentTitle(title);
            builder.setContentText(contentText);
            builder.setAutoCancel(true);
            builder.setLights(ContextCompat.getColor(context, R.color.primary1), 100, 1900);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setOnlyAlertOnce(false);
            builder.setStyle(inboxStyle);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // The badge number counts only pending payloads of the same kind as this notification.
            builder.setNumber(payload.announcement ? numAnnouncements : numChats);

            // Expired payloads set no sound or vibration defaults here. Unexpired ones with a
            // custom sound vibrate and play that sound; the rest use the system default sound and
            // vibration.
            if (!MessagePayload.isExpired(payload)) {
                if ((sound == null) || sound.isEmpty()) {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                } else {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    builder.setSound(sound.getUri(context));
                }
            }

            // Tapping the notification opens LauncherActivity with the conversation id, plus a
            // flag when it is an announcement.
            Intent intent = new Intent(context, LauncherActivity.class);
            intent.putExtra("notif-conversation-id", conversationId);
            if (payload.announcement) {
                intent.putExtra("notif-announcement-id", true);
            }

            int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is added only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intentFlags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, intentFlags);
            builder.setContentIntent(pendingIntent);

            // Limited to this app's package and carrying the conversation id, so onReceive can
            // clear the matching pending list when the user dismisses the notification.
            Intent deleteIntent = new Intent("gov.ca.dmv.testbuddy.CANCEL_NOTIFICATION")
                    .setPackage(context.getApplicationContext().getPackageName())
                    .putExtra("notif-conversation-id", conversationId);
            int deleteIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                deleteIntentFlags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent cancelIntent = PendingIntent.getBroadcast(context, random.nextInt(), deleteIntent, deleteIntentFlags);
            builder.setDeleteIntent(cancelIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The tag is the conversation id and the id is always 0, so each conversation has one
            // notification, replaced on every new message, while different conversations keep
            // separate ones.
            int notificationId = 0;
            notificationManager.notify(conversationId, notificationId, builder.build());
        }
    }

    /**
     * Drops a conversation's pending payloads, so its next notification counts from one again.
     * Removing an absent key, including null, leaves the map unchanged.
     */
    public static synchronized void clearConversation(String conversationSid) {
        try {
            lock.lock();
            if (pendingNotifications.containsKey(conversationSid)) {
                pendingNotifications.remove(conversationSid);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras are ignored, including cancel intents that carry no conversation
        // id.
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // The CANCEL_NOTIFICATION intent indicates the user has "dismissed" or "cleared" the notification without
        // opening the app, so the pending messages of that conversation are forgotten.
        if ("gov.ca.dmv.testbuddy.CANCEL_NOTIFICATION".equals(intent.getAction())) {
            String conversationSid = extras.getString("notif-conversation-id");
            clearConversation(conversationSid);
        }
    }
}
