/*
 * The database hands out its DAOs and repository through the abstract getters, which a subclass
 * implements. Chat work is queued on the single-thread executor, and read-then-write steps go
 * through execute, which wraps runInTransaction. Callers must hold lock while checking and setting
 * instance, or two databases could be built.
 */
package com.talvolia.messaging.db;

import androidx.room.RoomDatabase;

import app.chat.DialogDao;
import app.chat.DialogUserDao;
import app.chat.MessageDao;
import app.chat.MessageRepository;
import app.chat.UserDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The chat database ("Messaging.db"): dialogs, users, their links and messages.
 */
public abstract class MessagingDB extends RoomDatabase {
    /**
     * Shared instance of the database, built by ServiceFactory under lock.
     */
    public static MessagingDB instance;
    public static final Object lock = new Object();
    /**
     * Runs the chat database tasks one at a time, in submission order.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Runs the body in one database transaction (the chat tasks' read-then-write steps).
     */
    public void execute(Runnable body) {
        // Runs on the calling thread. If the body throws, the exception is rethrown and its writes
        // are rolled back.
        runInTransaction(body);
    }

    public abstract MessageDao messageDao();

    public abstract MessageRepository messageRepository();

    public abstract DialogDao dialogDao();

    /**
     * Despite the getter's name, it returns the UserDao.
     */
    public abstract UserDao metaDao();

    public abstract DialogUserDao dialogUserDao();

    /**
     * Marks the holder of a channel's message list (ChannelBinding).
     */
    public interface MessagesCallback {
    }

    /**
     * Marks the holder of a participants query (MessagingDbListener).
     */
    public interface ParticipantsCallback {
    }
}
