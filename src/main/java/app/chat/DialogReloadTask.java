/*
 * Looks up the dialog row for dialogId through the dialog DAO and passes the entity it gets to
 * delete, which removes the row by its id column.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Deletes the dialog with the given id from the database
 */
public class DialogReloadTask implements Runnable {
    public final MessagingDB database;
    public final String dialogId;

    public DialogReloadTask(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.dialogDao().getById(dialogId);

        database.dialogDao().delete(dialog);
    }
}
