/*
 * Builds a notification from the held NotificationCompat.Builder and posts it under a fixed id
 * when run, so the posting can be queued on a handler or executor.
 */
package com.talvolia.common;

import androidx.core.app.NotificationCompat;

import android.app.NotificationManager;

/**
 * Posts a notification.
 */
public class NotificationPoster implements Runnable {
    public final NotificationManager notificationManager;
    public final int notificationId;
    public final NotificationCompat.Builder notification;

    public NotificationPoster(final BWApplication app, final NotificationManager notificationManager, final int notificationId, final NotificationCompat.Builder notification) {
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public void run() {
        // The builder is read at run time, so changes made before run are included, and posting
        // again with the same id replaces the earlier notification.
        notificationManager.notify(notificationId, notification.build());
    }
}
