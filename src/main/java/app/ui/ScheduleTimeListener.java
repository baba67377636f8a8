/*
 * Handles a time picked for one weekday's work hours: it writes the formatted time into the start
 * or end view, feeds both displayed times into that day's schedule entry, then colors the day's
 * views black and saves the schedule when the entry accepts them, or red without saving when it
 * does not.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.talvolia.datamodel.BWScheduleEntry;

import gov.ca.dmv.testbuddy.R;

import app.util.CacheTypeConverter;

public class ScheduleTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final SetWorkHoursFragment fragment;
    /**
     * True routes the picked time to startView, false to endView.
     */
    public final boolean isStart;
    public final TextView startView;
    public final TextView endView;
    /**
     * Key passed to the schedule to find this day's entry.
     */
    public final String dayId;

    public ScheduleTimeListener(SetWorkHoursFragment fragment, boolean isStart, TextView start, TextView end, String dayName) {
        this.fragment = fragment;
        this.isStart = isStart;
        this.startView = start;
        this.endView = end;
        this.dayId = dayName;
    }


    /**
     * Called when the user is done setting a new time and the dialog has
     * closed.
     *
     * @param view      the view associated with this listener
     * @param hourOfDay the hour that was set
     * @param minute    the minute that was set
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The formatted string, not hour and minute, is what later reaches the entry through the
        // views.
        String newVal = CacheTypeConverter.formatTime(hourOfDay, minute, fragment.getContext());
        if (isStart) {
            startView.setText(newVal);
        }else {
            endView.setText(newVal);
        }

        BWScheduleEntry t = fragment.schedule.getScheduleEntry(dayId);
        //update to set the current values.
        String start = startView.getText().toString();
        String end = endView.getText().toString();
        Context context = fragment.getContext();
        // Without a context, as when the fragment is detached, the view text has already changed
        // but the entry is neither updated nor saved.
        if (context != null) {
            boolean valid = t.update(start, end);
            TextView dayStartView;
            TextView dayEndView;
            // The pair to color is chosen from the entry's own day id, not from startView and
            // endView; an unknown id falls back to Sunday's views.
            switch (t.getDayOfWeekId()) {
                case "F":
                    dayStartView = fragment.fridayStart;
                    dayEndView = fragment.fridayEnd;
                    break;
                case "M":
                    dayStartView = fragment.mondayStart;
                    dayEndView = fragment.mondayEnd;
                    break;
                case "W":
                    dayStartView = fragment.wednesdayStart;
                    dayEndView = fragment.wednesdayEnd;
                    break;
                case "SA":
                    dayStartView = fragment.saturdayStart;
                    dayEndView = fragment.saturdayEnd;
                    break;
                case "SU":
                    dayStartView = fragment.sundayStart;
                    dayEndView = fragment.sundayEnd;
                    break;
                case "TH":
                    dayStartView = fragment.thursdayStart;
                    dayEndView = fragment.thursdayEnd;
                    break;
                case "TU":
                    dayStartView = fragment.tuesdayStart;
                    dayEndView = fragment.tuesdayEnd;
                    break;
                default:
                    dayStartView = fragment.sundayStart;
                    dayEndView = fragment.sundayEnd;
                    break;
            }
            // Only an accepted range is saved; a rejected one stays unsaved until a later pick
            // makes it valid.
            if (valid) {
                dayStartView.setTextColor(ContextCompat.getColor(context, R.color.black));
                dayEndView.setTextColor(ContextCompat.getColor(context, R.color.black));
                fragment.saveSchedule();
            } else {
                // Invalid range is shown in red
                dayStartView.setTextColor(ContextCompat.getColor(context, R.color.red));
                dayEndView.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
        }
    }
}
