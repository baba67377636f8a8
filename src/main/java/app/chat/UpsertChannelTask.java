/*
 * Writes an incoming dialog and its member links, keeping a stored dialog's counters.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

/**
 * Stores a synchronized channel as a dialog, keeping the unread count and last message date of a
 * stored one, and links its members to it.
 */
public class UpsertChannelTask implements Runnable {
    public final MessagingDB database;
    public final DialogEntity dialog;
    public final List<DialogUserEntity> members;

    public UpsertChannelTask(MessagingDB database, DialogEntity dialog, List<DialogUserEntity> members) {
        this.database = database;
        this.dialog = dialog;
        this.members = members;
    }

    @Override
    public void run() {
        DialogEntity stored = database.dialogDao().getById(dialog.id);
        if (stored != null) {
            // Copies the stored counters into the incoming object, so the insert keeps them
            // instead of its own values.
            dialog.unreadCount = stored.unreadCount;
            dialog.lastMessageDate = stored.lastMessageDate;
        }
        database.dialogDao().insert(dialog);
        // Members are written after the dialog they point to.
        database.dialogUserDao().insertDialogUsers(members);
    }
}
