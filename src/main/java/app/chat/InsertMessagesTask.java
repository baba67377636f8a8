/*
 * Inserts a batch of messages and then moves each message's dialog date forward.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

/**
 * Stores messages and moves their dialog's last message date forward to the newest of them.
 */
public class InsertMessagesTask implements Runnable {
    public final MessagingDB database;
    public final List<MessageEntity> messages;

    public InsertMessagesTask(MessagingDB database, List<MessageEntity> messages) {
        this.database = database;
        this.messages = messages;
    }

    @Override
    public void run() {
        // Messages are stored first, so a missing dialog does not stop the insert.
        database.messageDao().insertMessages(messages);
        for (MessageEntity message : messages) {
            // The dialog is read again for each message, so each check sees the last update; for
            // example, a dialog at 3 with messages at 5, 9 and 7 ends at 9.
            DialogEntity dialog = database.dialogDao().getById(message.dialogId);
            if (dialog != null && message.date > dialog.lastMessageDate) {
                dialog.lastMessageDate = message.date;
                database.dialogDao().update(dialog);
            }
        }
    }
}
