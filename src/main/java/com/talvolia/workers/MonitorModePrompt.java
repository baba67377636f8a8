/*
 * Asks the user when drive monitoring should switch, then either schedules the switch or resets
 * the settings toggle. run opens a date-time picker that defaults to one hour ahead. Its title
 * depends on whether monitoring is being enabled. A choice more than a minute ahead schedules the
 * restart worker, starts monitoring and refreshes the settings summary. A cancel, or a time too
 * close after its error dialog, sets the toggle back. Each path with a non-null listener casts it
 * to MonitorDriveCallback, so the listener must be one.
 */
package com.talvolia.workers;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.MonitorDriveTask;
import com.talvolia.activities.MonitorDriveCallback;

import app.common.DialogUtils;
import app.common.Dialogs;

import gov.ca.dmv.testbuddy.R;

import java.util.Calendar;
import java.util.TimeZone;

public class MonitorModePrompt implements Runnable
{
    /**
     * The activity that hosts the picker and dialogs, while context supplies the strings and
     * scheduling.
     */
    public final FragmentActivity host;
    public final android.content.Context context;
    public final boolean enabled;
    public final MonitorModeWorker2.MonitorModeListener listener;

    public MonitorModePrompt(FragmentActivity host,
                       android.content.Context context,
                       boolean enabled,
                       MonitorModeWorker2.MonitorModeListener listener)
    {
        this.host = host;
        this.context = context;
        this.enabled = enabled;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // 3600000 ms is one hour, so the picker opens at the same clock time an hour later.
        long defaultTime = Calendar.getInstance().getTimeInMillis() + 3600000; // + 1 hour
        DialogUtils.showDateTimePicker(
                host,
                context.getString((enabled) ?
                        R.string.drive_monitoring_when_on : R.string.drive_monitoring_when_off),
                defaultTime,
                TimeZone.getDefault(),
                new DialogUtils.DateTimeCallback() {
                    @Override
                    public void onDateTimeSelected(boolean cancelled, long timestamp) {
                        // With no listener the selection is ignored: nothing is scheduled and the
                        // toggle is left as it is.
                        if (listener == null) {
                            return;
                        }

                        if (cancelled) {
                            MonitorDriveCallback callback =
                                    (MonitorDriveCallback) listener;
                            MonitorDriveTask task = callback.task;
                            if (task.settingsActivity.monitorDriveItem != null) {
                                // Cancelling sets the toggle to the opposite of task.enabled, the
                                // same reset the error dialog's OK button performs.
                                task.settingsActivity.monitorDriveItem.setToggled(!task.enabled);
                            }
                        } else {

                            long nowTimestamp =
                                    Calendar.getInstance().getTimeInMillis();
                            // The time must be more than 60000 ms, one minute, past the moment of
                            // selection. For example, a pick 30 seconds ahead fails the check and
                            // shows the error dialog.
                            if (timestamp > nowTimestamp + 60000) {
                                // The restart is scheduled before monitoring starts. The summary
                                // text is refreshed only when the settings item exists.
                                MonitorModeWorker2.scheduleRestart(context, timestamp);
                                MonitorDriveCallback callback =
                                        (MonitorDriveCallback) listener;
                                SettingsActivity.startMonitoring(callback.task.settingsActivity, callback.mode);
                                if (callback.task.settingsActivity.monitorDriveItem != null) {
                                    String summary = callback.task.settingsActivity.getMonitorSummary();
                                    callback.task.settingsActivity.monitorDriveItem.textView.setText(summary);
                                }
                            } else {
                                Dialogs.showOkDialog(
                                    host,
                                    context.getString(R.string.error),
                                    context.getString(R.string.drive_monitoring_error_past_date),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            MonitorDriveCallback callback = (MonitorDriveCallback) listener;
                                            MonitorDriveTask task = callback.task;
                                            if (task.settingsActivity.monitorDriveItem != null) {
                                                task.settingsActivity.monitorDriveItem.setToggled(!task.enabled);
                                            }
                                        }
                                    }
                                );
                            }
                        }
                    }
                }
        );
    }
}
