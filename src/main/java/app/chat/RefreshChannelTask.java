/*
 * Refreshes a stored dialog from its newest message: it moves the date forward and counts one
 * unread message when the author is not the local user.
 */
package app.chat;

import android.database.Cursor;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Runs after a new message is stored: sets the dialog's last message date from its newest message
 * and counts that message as unread unless the local user wrote it.
 */
public class RefreshChannelTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public RefreshChannelTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.dialogDao().getById(dialogId);
        // An unknown dialog is left alone.
        if (dialog == null) {
            return;
        }
        // The newest message is chosen by idx, not date, and the LEFT JOIN keeps messages whose
        // user is not stored.
        Cursor cursor = database.query("SELECT m.date, u.is_me FROM MessageEntity m"
                + " LEFT JOIN UserEntity u ON u.id = m.user_id WHERE m.dialog_id = ?"
                + " ORDER BY m.idx DESC LIMIT 1", new Object[]{dialogId});
        try {
            if (cursor.moveToFirst()) {
                // max keeps the date from moving backward.
                dialog.lastMessageDate = Math.max(dialog.lastMessageDate, cursor.getLong(0));
                // A null is_me, meaning an unstored author, counts as unread just like 0.
                if (cursor.isNull(1) || cursor.getInt(1) == 0) {
                    dialog.unreadCount++;
                }
            }
        } finally {
            // The cursor closes even if reading it throws.
            cursor.close();
        }
        // Runs even with no messages, writing the dialog unchanged.
        database.dialogDao().update(dialog);
    }
}
