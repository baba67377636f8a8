/*
 * Declares the Room database for journeys and their points. Subclasses supply the two DAO
 * accessors. It also holds a public static shared instance, a lock object and a one-thread
 * executor for background work.
 */
package com.talvolia.journeys.db;

import androidx.room.RoomDatabase;

import app.journeys.JourneyDao;
import app.journeys.JourneyPointDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class JourneyDB extends RoomDatabase {
    /**
     * Shared instance of the database.
     */
    public static JourneyDB instance;
    public static final Object lock = new Object();
    /**
     * One worker thread runs queued tasks one at a time, in the order they were submitted. The
     * queue is unbounded, so tasks are never turned away for lack of room.
     */
    public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public abstract JourneyDao journeyDao();

    public abstract JourneyPointDao journeyPointDao();
}
