/*
 * Writes a member's user row: it inserts a new one whole, or updates only two flags on a stored
 * one.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Stores a channel member's user row. A stored user keeps its name and online flag, which come
 * from the Twilio user rather than from the member.
 */
public class UpsertMemberTask implements Runnable {
    public final MessagingDB database;
    public final UserEntity user;

    public UpsertMemberTask(MessagingDB database, UserEntity user) {
        this.database = database;
        this.user = user;
    }

    @Override
    public void run() {
        UserEntity stored = database.metaDao().getUserById(user.id);
        if (stored == null) {
            // A new user is stored with all the member's values.
            database.metaDao().insertUser(user);
        } else {
            // Only isMe and isBot change; the other stored fields stay as they were.
            stored.isMe = user.isMe;
            stored.isBot = user.isBot;
            database.metaDao().updateUser(stored);
        }
    }
}
