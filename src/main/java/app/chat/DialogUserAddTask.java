package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Adds a user to a dialog in the database
 * Creates an entry for the user first if it is not stored yet
 */
public class DialogUserAddTask implements Runnable {
    public final MessagingDB database;
    public final DialogUserEntity dialogUser;

    public DialogUserAddTask(MessagingDB database, DialogUserEntity dialogUser) {
        this.database = database;
        this.dialogUser = dialogUser;
    }

    @Override
    public void run() {
        database.execute(new Runnable() {
            @Override
            public void run() {
                final String userId = dialogUser.userId;

                // The UserEntity row is ensured before the link row, because getUsersInDialog
                // joins on UserEntity and drops links whose user row is missing.
                UserEntity curUser = database.metaDao().getUserById(userId);
                if (curUser == null) {
                    // Only the id is known here, so the name is null and all three flags are
                    // false.
                    curUser = new UserEntity(userId, null, false, false, false);

                    database.metaDao().insertUser(curUser);
                }

                database.dialogUserDao().insertDialogUser(dialogUser);
            }
        });
    }
}
