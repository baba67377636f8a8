/*
 * Overwrites a dialog's unread count with a given value.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Stores the unread count that Twilio reported for a dialog.
 */
public class SetUnreadCountTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;
    public final int count;

    public SetUnreadCountTask(MessagingDB database, String dialogId, int count) {
        this.database = database;
        this.dialogId = dialogId;
        this.count = count;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.dialogDao().getById(dialogId);
        // Unlike RefreshChannelTask's increment, this replaces the count outright, and unknown
        // dialogs are skipped.
        if (dialog != null) {
            dialog.unreadCount = count;
            database.dialogDao().update(dialog);
        }
    }
}
