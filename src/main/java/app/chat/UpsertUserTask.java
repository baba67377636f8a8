/*
 * Writes an incoming user row through insertUser, first filling a missing avatar url from the
 * stored row.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Stores a user row as given, replacing a stored one. The avatar url of a stored user is kept.
 */
public class UpsertUserTask implements Runnable {
    public final MessagingDB database;
    public final UserEntity user;

    public UpsertUserTask(MessagingDB database, UserEntity user) {
        this.database = database;
        this.user = user;
    }

    @Override
    public void run() {
        UserEntity stored = database.metaDao().getUserById(user.id);
        // Only a null incoming url is replaced; a non-null one wins.
        if (stored != null && user.avatarUrl == null) {
            user.avatarUrl = stored.avatarUrl;
        }
        database.metaDao().insertUser(user);
    }
}
