/*
 * Clears a dialog's unread count.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Sets the unread count of a dialog to zero.
 */
public class MarkReadTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public MarkReadTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.dialogDao().getById(dialogId);
        // A missing dialog, or a count already at zero, leads to no write.
        if (dialog != null && dialog.unreadCount != 0) {
            dialog.unreadCount = 0;
            database.dialogDao().update(dialog);
        }
    }
}
