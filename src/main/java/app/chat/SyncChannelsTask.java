/*
 * Deletes every stored dialog whose id is missing from subscribed, together with its messages.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

import java.util.Set;

/**
 * Drops the stored dialogs (and their messages) whose channel is no longer subscribed.
 */
public class SyncChannelsTask implements Runnable {
    public final MessagingDB database;
    public final Set<String> subscribed;

    public SyncChannelsTask(MessagingDB database, Set<String> subscribed) {
        this.database = database;
        this.subscribed = subscribed;
    }

    @Override
    public void run() {
        for (DialogEntity dialog : database.dialogDao().getAll()) {
            // An empty subscribed set drops every dialog.
            if (!subscribed.contains(dialog.id)) {
                // Messages go first, so none remain for a deleted dialog.
                database.messageDao().deleteByDialog(dialog.id);
                database.dialogDao().delete(dialog);
            }
        }
    }
}
