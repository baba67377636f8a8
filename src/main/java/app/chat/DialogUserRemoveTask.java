/*
 * Deletes one dialog–user link through the dialog-user DAO when run; the DAO matches the row on
 * both dialog id and user id.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Removes link between dialog and user in database
 */
public class DialogUserRemoveTask implements Runnable {
    public final MessagingDB database;
    public final DialogUserEntity dialogUser;

    public DialogUserRemoveTask(MessagingDB database, DialogUserEntity dialogUser) {
        this.database = database;
        this.dialogUser = dialogUser;
    }

    @Override
    public void run() {
        database.dialogUserDao().deleteDialogUser(dialogUser);
    }
}
