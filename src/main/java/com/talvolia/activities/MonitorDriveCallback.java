/*
 * Carries the originating MonitorDriveTask and the forced mode it chose to MonitorModeWorker2, as
 * the listener of the prompt.
 */
package com.talvolia.activities;

import com.talvolia.workers.MonitorModeWorker2;

import app.common.MonitoringModeManager;

public class MonitorDriveCallback implements MonitorModeWorker2.MonitorModeListener {
    public final MonitorDriveTask task;
    public final MonitoringModeManager.MonitoringMode mode;

    public MonitorDriveCallback(MonitorDriveTask task, MonitoringModeManager.MonitoringMode mode) {
        this.task = task;
        this.mode = mode;
    }

}
