/*
 * Queries the dialog table and then the dialog member table synchronously, so it must run off the
 * main thread. The title it settles on is handed, together with the context, payload and sound
 * from the listener's NotificationParams, to TwilioNotificationReceiver.
 */
package com.talvolia.messaging.db;

import com.talvolia.messaging.twilio.NotificationParams;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;

import java.util.List;

import app.chat.DialogEntity;
import app.chat.UserEntity;
import app.service.MessagingDbListener;
import util.StringUtils;

/**
 * Runs on the messaging DB executor for a chat push: titles the notification with the stored
 * dialog's title, or the names of its other members, then shows it.
 */
public class NotificationTask implements Runnable {
    public final MessagingDB database;
    public final MessagingDbListener listener;
    public final String dialogId;

    public NotificationTask(MessagingDB database, MessagingDbListener listener, String dialogId) {
        this.database = database;
        this.listener = listener;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        // Stays null when no dialog row exists yet; the notification call still happens, with a
        // null title.
        String title = null;
        DialogEntity dialog = database.dialogDao().getById(dialogId);
        if (dialog != null) {
            title = dialog.title;
            // A null or empty stored title falls back to the members' names. For example, an
            // untitled dialog with two member rows gets the text formatUserNames builds from those
            // two rows.
            if (StringUtils.isEmpty(title)) {
                List<UserEntity> users = database.dialogUserDao().getUsersInDialog(dialogId);
                title = DialogEntity.formatUserNames(users);
            }
        }
        // The listener's payload must be a NotificationParams, or this cast throws.
        NotificationParams params = (NotificationParams) listener.listener;
        TwilioNotificationReceiver.downloadSoundAndNotify(params.context, title, params.payload, params.sound);
    }
}
