/*
 * Sets a job task's date in two steps: a picked date opens a time picker, and the combined date
 * and time updates the task. The combined value is stored on the fragment and shown at once. It is
 * then sent through FleetManager with an UpdateJobLongCallback that carries the previous value. If
 * that update fails, the task is reloaded. The fragment is held through a weak reference, and each
 * step stops if the fragment or its activity is gone.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import app.service.JobService2;
import app.service.UpdateJobLongCallback;

import com.talvolia.datamodel.BWJobTaskDate;
import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    private final JobTaskTextFragment outer;
    /**
     * Weak, so a pending dialog does not keep a closed fragment alive; it is checked again in each
     * callback.
     */
    private final WeakReference fragmentRef;;
    private final Calendar calendar;

    DateSetListener(JobTaskTextFragment outer, WeakReference fragmentRef, Calendar calendar)
    {
        this.outer = outer;
        this.fragmentRef = fragmentRef;
        this.calendar = calendar;
    }

    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth)
    {
        final JobTaskTextFragment fragment = (JobTaskTextFragment) fragmentRef.get();
        if (fragment == null)
            return;

        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        // A date set on a picker that is no longer shown is ignored, so no time picker opens.
        if (!view.isShown())
        {
            return;
        }

        // The time picker starts at the hour and minute of the calendar given at construction and
        // follows the device's 12- or 24-hour setting.
        new TimePickerDialog(fragment.getActivity(), new TimePickerDialog.OnTimeSetListener()
        {
            public void onTimeSet(TimePicker view, int hour, int min)
            {
                JobTaskTextFragment fragment = (JobTaskTextFragment) fragmentRef.get();
                if (fragment == null)
                    return;

                FragmentActivity activity = fragment.getActivity();
                if (activity == null)
                    return;

                Calendar cal = Calendar.getInstance();
                // Seconds are zeroed. For example, 2024 is only the year value passed in; a month
                // of 0 means January in Calendar.
                cal.set(year, month, dayOfMonth, hour, min, 0);

                // The previous value is kept and handed to the update listener along with the new
                // one.
                long oldValue = fragment.dateValue;
                long value = fragment.dateValue = cal.getTimeInMillis();


                // The displayed text changes before the server replies; a failed update is handled
                // by reloading the task below.
                fragment.valueView.setText(BWJobTaskDate.getValueString(activity, value));

                JobService2 js = outer.getSettingsManager();

                final JobService2.ProgressCallback callback = new JobService2.ProgressCallback()
                {
                    @Override
                    public void onError(String error, int id)
                    {
                        JobTaskTextFragment.reloadTask(outer);
                    }

                    @Override
                    public void onSuccess()
                    {
                    }
                };

                int jobId = fragment.jobId;
                int taskId = fragment.taskId;
                String tempId = fragment.tempTaskId;

                UpdateJobLongCallback listener = new UpdateJobLongCallback(js, value, jobId, taskId, tempId, callback, oldValue);
                // Only jobId and tempId go to FleetManager; taskId travels in the listener.
                FleetManager.UpdateJobTaskDate(jobId, tempId, value, listener);

            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();

    }
}
