/*
 * Empties every table of the given messaging database when run.
 */
package app.chat;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Removes all stored chat data (on logout).
 */
public class ClearAllTask implements Runnable {
    public final MessagingDB database;

    public ClearAllTask(MessagingDB database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.clearAllTables();
    }
}
