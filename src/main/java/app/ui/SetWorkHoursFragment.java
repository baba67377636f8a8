/*
 * Edits a weekly work-hours schedule shown as seven day rows, each with a check box, a label and
 * start and end time texts. newInstance boxes the schedule into the arguments. setupView styles
 * every view, widens each check box's touch area and wires both time texts to pickers, then
 * unboxes the schedule for bindSchedule. bindSchedule stores it in the shared schedule field,
 * fills the rows and locks them for a suggested schedule. Toggling a day updates its entry, saves
 * it through a background SetScheduleTask and notifies a hosting WorkHoursListener.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.common.BackgroundExecutor;
import app.common.WorkHoursListener;
import app.common.TypefaceCache;
import app.model.ParcelableBox;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.service.SetScheduleTask;
import app.service.ThemeApplier;
import app.util.CacheTypeConverter;

import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWScheduleEntry;

import gov.ca.dmv.testbuddy.R;

import java.util.HashMap;
import java.util.Objects;

public class SetWorkHoursFragment extends BaseFragment {
    /**
     * Blank static final, set to 0 in the static initializer at the end of the class.
     */
    public static final int DEFAULT_INDEX;
    /**
     * Null until bindSchedule runs, and saveSchedule reads it without a check. The check listeners
     * that call saveSchedule are attached only by bindSchedule, so toggles save only after
     * binding.
     */
    public BWSchedule schedule;

    public LinearLayout mainLayout;
    public TextView daysLabel;
    public TextView fromLabel;
    public TextView toLabel;
    /**
     * Row separators, colored black in bindSchedule whether or not the schedule is editable.
     */
    public View divider1;
    public View divider2;
    public View divider3;
    public View divider4;
    public View divider5;
    public View divider6;
    public View divider7;

    /**
     * Each day repeats these four views: a check box tied to the day entry's active flag, a label,
     * and start and end texts that open a time picker.
     */
    public CheckBox mondayCheck;
    public TextView mondayLabel;
    public TextView mondayStart;
    public TextView mondayEnd;

    public CheckBox tuesdayCheck;
    public TextView tuesdayLabel;
    public TextView tuesdayStart;
    public TextView tuesdayEnd;

    public CheckBox wednesdayCheck;
    public TextView wednesdayLabel;
    public TextView wednesdayStart;
    public TextView wednesdayEnd;

    public CheckBox thursdayCheck;
    public TextView thursdayLabel;
    public TextView thursdayStart;
    public TextView thursdayEnd;

    public CheckBox fridayCheck;
    public TextView fridayLabel;
    public TextView fridayStart;
    public TextView fridayEnd;

    public CheckBox saturdayCheck;
    public TextView saturdayLabel;
    public TextView saturdayStart;
    public TextView saturdayEnd;

    public CheckBox sundayCheck;
    public TextView sundayLabel;
    public TextView sundayStart;
    public TextView sundayEnd;

    /**
     * The hosting activity when it implements WorkHoursListener, set in onAttach. Otherwise it is
     * null, and saves happen without any notification.
     */
    public WorkHoursListener listener;


    /**
     * Returns null instead of a fragment when schedule is null, so callers must check the result;
     * the Bundle built just before is then dropped.
     */
    public static SetWorkHoursFragment newInstance(BWSchedule schedule) {
        SetWorkHoursFragment fragment = new SetWorkHoursFragment();

        Bundle args = new Bundle();
        if(schedule == null)
            return null;
        // setupView reads the same KeySchedule key and casts the box's value back to BWSchedule.
        args.putParcelable("KeySchedule", new ParcelableBox(schedule));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * comes from the arguments set in newInstance.
     */
    public SetWorkHoursFragment() {
        // Do nothing.
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_set_work_hours;
    }

    @Override
    public void setupView(ServiceFactory factory, View v) {
        ThemeApplier themeApplier = getButtonStyler();

        Typeface typeface = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // ColorStateList uses the first state set that matches, so order matters. The negated
        // attribute matches views that are not enabled. The empty set matches anything, so putting
        // it first would hide the disabled entry.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled }, // disabled
                new int[] {} // default
        };
        int disabledColor = ContextCompat.getColor(requireContext(), R.color.dark_gray);
        int enabledColor = ContextCompat.getColor(requireContext(), R.color.dark_gray);

        // Colors pair with the state sets by index: the first for disabled, the second for the
        // default.
        ColorStateList colorList = new ColorStateList(states, new int[] {
                disabledColor,
                enabledColor
        });

        mainLayout = (LinearLayout) v.findViewById(R.id.layout_main);

        // Labels share this color list, so setEnabled in bindSchedule moves them between its two
        // entries.
        daysLabel = (TextView) v.findViewById(R.id.days_txt);
        daysLabel.setTextColor(colorList);
        fromLabel = (TextView) v.findViewById(R.id.from_txt);
        fromLabel.setTextColor(colorList);
        toLabel = (TextView) v.findViewById(R.id.to_txt);
        toLabel.setTextColor(colorList);

        divider1 = (View) v.findViewById(R.id.line_1);
        divider2 = (View) v.findViewById(R.id.line_2);
        divider3 = (View) v.findViewById(R.id.line_3);
        divider4 = (View) v.findViewById(R.id.line_4);
        divider5 = (View) v.findViewById(R.id.line_5);
        divider6 = (View) v.findViewById(R.id.line_6);
        divider7 = (View) v.findViewById(R.id.line_7);

        mondayCheck = (CheckBox) v.findViewById(R.id.mon_check_box);
        themeApplier.styleCheckBox(mondayCheck);
        mondayLabel = (TextView) v.findViewById(R.id.mon_txt);
        mondayStart = (TextView) v.findViewById(R.id.mon_start_time);
        mondayEnd = (TextView) v.findViewById(R.id.mon_end_time);
        mondayStart.setTypeface(typeface);
        mondayEnd.setTypeface(typeface);
        mondayLabel.setTextColor(colorList);
        mondayStart.setTextColor(colorList);
        mondayEnd.setTextColor(colorList);
        // Row container, reused for each day below. After layout, attachTouchDelegate forwards
        // taps inside its bounds to the day's check box.
        LinearLayout checkBoxLayout  = (LinearLayout) v.findViewById(R.id.mon_check_box_layout);

        attachTouchDelegate(mondayCheck,checkBoxLayout);

        // Called twice per day: with true on the start text, with false on the end text. Both
        // handlers pass both texts and the same day id on to ScheduleTimeListener.
        bindTimePicker("M", mondayStart, mondayEnd, true);
        bindTimePicker("M", mondayStart, mondayEnd, false);

        // The remaining days repeat the Monday steps with their own view ids and day id.
        tuesdayCheck = (CheckBox) v.findViewById(R.id.tues_check_box);
        themeApplier.styleCheckBox(tuesdayCheck);
        tuesdayLabel = (TextView) v.findViewById(R.id.tues_txt);
        tuesdayStart = (TextView) v.findViewById(R.id.tues_start_time);
        tuesdayEnd = (TextView) v.findViewById(R.id.tues_end_time);
        tuesdayStart.setTypeface(typeface);
        tuesdayEnd.setTypeface(typeface);
        tuesdayLabel.setTextColor(colorList);
        tuesdayStart.setTextColor(colorList);
        tuesdayEnd.setTextColor(colorList);
        checkBoxLayout  = (LinearLayout) v.findViewById(R.id.tues_check_box_layout);
        attachTouchDelegate(tuesdayCheck, checkBoxLayout);
        bindTimePicker("TU", tuesdayStart, tuesdayEnd, true);
        bindTimePicker("TU", tuesdayStart, tuesdayEnd, false);

        wednesdayCheck = (CheckBox) v.findViewById(R.id.wed_check_box);
        themeApplier.styleCheckBox(wednesdayCheck);
        wednesdayLabel = (TextView) v.findViewById(R.id.wed_txt);
        wednesdayStart = (TextView) v.findViewById(R.id.wed_start_time);
        wednesdayEnd = (TextView) v.findViewById(R.id.wed_end_time);
        wednesdayStart.setTypeface(typeface);
        wednesdayEnd.setTypeface(typeface);
        wednesdayLabel.setTextColor(colorList);
        wednesdayStart.setTextColor(colorList);
        wednesdayEnd.setTextColor(colorList);
        checkBoxLayout  = (LinearLayout) v.findViewById(R.id.wed_check_box_layout);
        attachTouchDelegate(wednesdayCheck, checkBoxLayout);
        bindTimePicker("W", wednesdayStart, wednesdayEnd, true);
        bindTimePicker("W", wednesdayStart, wednesdayEnd, false);

        thursdayCheck = (CheckBox) v.findViewById(R.id.thurs_check_box);
        themeApplier.styleCheckBox(thursdayCheck);
        thursdayLabel = (TextView) v.findViewById(R.id.thurs_txt);
        thursdayStart = (TextView) v.findViewById(R.id.thurs_start_time);
        thursdayEnd = (TextView) v.findViewById(R.id.thurs_end_time);
        thursdayStart.setTypeface(typeface);
        thursdayEnd.setTypeface(typeface);
        thursdayLabel.setTextColor(colorList);
        thursdayStart.setTextColor(colorList);
        thursdayEnd.setTextColor(colorList);
        checkBoxLayout  = (LinearLayout) v.findViewById(R.id.thurs_check_box_layout);
        attachTouchDelegate(thursdayCheck, checkBoxLayout);
        bindTimePicker("TH", thursdayStart, thursdayEnd, true);
        bindTimePicker("TH", thursdayStart, thursdayEnd, false);


        fridayCheck = (CheckBox) v.findViewById(R.id.fri_check_box);
        themeApplier.styleCheckBox(fridayCheck);
        fridayLabel= (TextView) v.findViewById(R.id.fri_txt);
        fridayStart = (TextView) v.findViewById(R.id.fri_start_time);
        fridayEnd = (TextView) v.findViewById(R.id.fri_end_time);
        fridayStart.setTypeface(typeface);
        fridayEnd.setTypeface(typeface);
        fridayLabel.setTextColor(colorList);
        fridayStart.setTextColor(colorList);
        fridayEnd.setTextColor(colorList);
        checkBoxLayout  = (LinearLayout) v.findViewById(R.id.fri_check_box_layout);
        attachTouchDelegate(fridayCheck, checkBoxLayout);
        bindTimePicker("F", fridayStart, fridayEnd, true);
        bindTimePicker("F", fridayStart, fridayEnd, false);

        saturdayCheck = (CheckBox) v.findViewById(R.id.sat_check_box);
        themeApplier.styleCheckBox(saturdayCheck);
        saturdayLabel = (TextView) v.findViewById(R.id.sat_txt);
        saturdayStart = (TextView) v.findViewById(R.id.sat_start_time);
        saturdayEnd = (TextView) v.findViewById(R.id.sat_end_time);
        saturdayStart.setTypeface(typeface);
        saturdayEnd.setTypeface(typeface);
        saturdayLabel.setTextColor(colorList);
        saturdayStart.setTextColor(colorList);
        saturdayEnd.setTextColor(colorList);
        checkBoxLayout  = (LinearLayout) v.findViewById(R.id.sat_check_box_layout);
        attachTouchDelegate(saturdayCheck, checkBoxLayout);
        bindTimePicker("SA", saturdayStart, saturdayEnd, true);
        bindTimePicker("SA", saturdayStart, saturdayEnd, false);

        sundayCheck = (CheckBox) v.findViewById(R.id.sun_check_box);
        themeApplier.styleCheckBox(sundayCheck);
        sundayLabel = (TextView) v.findViewById(R.id.sun_txt);
        sundayStart = (TextView) v.findViewById(R.id.sun_start_time);
        sundayEnd = (TextView) v.findViewById(R.id.sun_end_time);
        sundayStart.setTypeface(typeface);
        sundayEnd.setTypeface(typeface);
        sundayLabel.setTextColor(colorList);
        sundayStart.setTextColor(colorList);
        sundayEnd.setTextColor(colorList);
        checkBoxLayout  = (LinearLayout) v.findViewById(R.id.sun_check_box_layout);
        attachTouchDelegate(sundayCheck, checkBoxLayout);
        bindTimePicker("SU", sundayStart, sundayEnd, true);
        bindTimePicker("SU", sundayStart, sundayEnd, false);

        // Binding comes last because bindSchedule writes to the views found above. A missing box
        // or value returns early, which leaves schedule null and attaches no check listener.
        ParcelableBox scheduleArg = getArguments().getParcelable("KeySchedule");
        if (scheduleArg == null)
            return;

        BWSchedule schedule = (BWSchedule) scheduleArg.value;
        if (schedule == null) {
            return;
        }
        bindSchedule(schedule);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement WorkHoursListener throws ClassCastException here,
            // which is caught and stored as a null listener.
            listener = (WorkHoursListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }

    }

    /**
     * Posting waits until touchArea has been laid out, so getHitRect returns real bounds rather
     * than an empty rect. The delegate then forwards touches inside that rect to the check box.
     */
    public void attachTouchDelegate(final CheckBox checkBox, final View touchArea) {

        // Let taps anywhere in the row area toggle the check box
        touchArea.post(new Runnable() {
            @Override
            public void run() {
                Rect checkBoxRect = new Rect();
                touchArea.getHitRect(checkBoxRect);
                TouchDelegate touchDelegate = new TouchDelegate(checkBoxRect, checkBox);
                touchArea.setTouchDelegate(touchDelegate);
            }
        });

    }


    /**
     * Does nothing for a suggested schedule, matching the locked rows set by bindSchedule.
     * Otherwise it queues a SetScheduleTask on BackgroundExecutor and notifies the listener at
     * once, without waiting for the task.
     */
    public final void saveSchedule() {
        if (!schedule.getSuggested()) {
            FleetService profileService = getProfileService();

            BWSchedule schedule_own = schedule;
            FleetService fleetService = profileService;
            // Throws NullPointerException when there is no profile service, before any task is
            // queued or the listener is notified.
            Objects.requireNonNull(fleetService);
            if (schedule_own != null)
                BackgroundExecutor.execute(new SetScheduleTask(fleetService, schedule_own));

            if (listener != null) {
                listener.onScheduleChanged(schedule);
            }
        }
    }


    /**
     * The entry changes only when checked differs from entry.isActive(). Example: bindEntry calls
     * setChecked(true) for an active entry on an unchecked box. The listener fires with true,
     * which equals isActive, so nothing is saved. A user tap from true to false runs update(false)
     * and saveSchedule.
     */
    public final void bindCheckListener(final BWScheduleEntry entry, CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton group, boolean checked) {
                if (entry.isActive() != checked) {
                    entry.update(checked);
                    saveSchedule();
                }
            }
        });
    }

    /**
     * isStart picks which text receives the handler. A click parses that text with
     * CacheTypeConverter.parseTime and opens a TimePickerDialog at the parsed hour and minute, in
     * 24-hour mode when the device setting asks for it. ScheduleTimeListener gets the chosen time
     * together with both texts, isStart and dayId.
     */
    public final void bindTimePicker(final String dayId, final TextView startView, final TextView endView, final boolean isStart) {
        TextView setTime = isStart?startView:endView;
        setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // With no activity the fragment is detached, and the tap is ignored.
                if(activity == null)
                    return;
                String time = isStart?startView.getText().toString():endView.getText().toString();
                HashMap bwTime = (HashMap) CacheTypeConverter.parseTime(time);
                // The values are unboxed to int, so a map without an hour or minute entry throws
                // NullPointerException here.
                int hour = (Integer) bwTime.get("hour");
                int minute = (Integer) bwTime.get("minute");
                boolean dateFormat = DateFormat.is24HourFormat(activity);

                TimePickerDialog timePicker = new TimePickerDialog(activity, new ScheduleTimeListener(SetWorkHoursFragment.this,isStart, startView, endView, dayId), hour, minute, dateFormat);
                timePicker.setMessage(getResources().getString(R.string.select_time));
                timePicker.show();
            }
        });
    }

    /**
     * Each call replaces the stored schedule and attaches all seven check listeners again to the
     * new entries.
     */
    public void bindSchedule(BWSchedule schedule) {
        this.schedule = schedule;

        // The listeners are in place before bindEntry sets the check states. The equality test in
        // bindCheckListener keeps those set-by-code changes from saving.
        bindCheckListener(schedule.getMonday(), mondayCheck);
        bindCheckListener(schedule.getTuesday(), tuesdayCheck);
        bindCheckListener(schedule.getWednesday(), wednesdayCheck);
        bindCheckListener(schedule.getThursday(), thursdayCheck);
        bindCheckListener(schedule.getFriday(), fridayCheck);
        bindCheckListener(schedule.getSaturday(), saturdayCheck);
        bindCheckListener(schedule.getSunday(), sundayCheck);

        bindEntry(schedule.getMonday(), mondayStart, mondayEnd, mondayCheck);
        bindEntry(schedule.getTuesday(), tuesdayStart, tuesdayEnd, tuesdayCheck);
        bindEntry(schedule.getWednesday(), wednesdayStart, wednesdayEnd, wednesdayCheck);
        bindEntry(schedule.getThursday(), thursdayStart, thursdayEnd, thursdayCheck);
        bindEntry(schedule.getFriday(), fridayStart, fridayEnd, fridayCheck);
        bindEntry(schedule.getSaturday(), saturdayStart, saturdayEnd, saturdayCheck);
        bindEntry(schedule.getSunday(), sundayStart, sundayEnd, sundayCheck);

        // Suggested schedules are read-only
        boolean enable = !schedule.getSuggested();

        // Without a context, the enabling and coloring below are skipped, even though the texts
        // and listeners are already bound.
        Context context = getContext();
        if(context != null) {
            int black = ContextCompat.getColor(context, R.color.black);
            int white = ContextCompat.getColor(context, R.color.white);
            int lightGray = ContextCompat.getColor(context, R.color.light_gray);

            // White marks an editable schedule and light gray a suggested one.
            mainLayout.setBackgroundColor(enable?white: lightGray);
            daysLabel.setEnabled(enable);
            fromLabel.setEnabled(enable);
            toLabel.setEnabled(enable);
            divider1.setBackgroundColor(black);
            divider2.setBackgroundColor(black);
            divider3.setBackgroundColor(black);
            divider4.setBackgroundColor(black);
            divider5.setBackgroundColor(black);
            divider6.setBackgroundColor(black);
            divider7.setBackgroundColor(black);
            // Disabled check boxes and time texts no longer respond to taps, so a suggested
            // schedule cannot be toggled or re-timed from this screen.
            mondayCheck.setEnabled(enable);
            mondayLabel.setEnabled(enable);
            mondayStart.setEnabled(enable);
            mondayEnd.setEnabled(enable);
            tuesdayCheck.setEnabled(enable);
            tuesdayLabel.setEnabled(enable);
            tuesdayStart.setEnabled(enable);
            tuesdayEnd.setEnabled(enable);
            wednesdayCheck.setEnabled(enable);
            wednesdayLabel.setEnabled(enable);
            wednesdayStart.setEnabled(enable);
            wednesdayEnd.setEnabled(enable);
            thursdayCheck.setEnabled(enable);
            thursdayLabel.setEnabled(enable);
            thursdayStart.setEnabled(enable);
            thursdayEnd.setEnabled(enable);

            fridayCheck.setEnabled(enable);
            fridayLabel.setEnabled(enable);
            fridayStart.setEnabled(enable);
            fridayEnd.setEnabled(enable);
            saturdayCheck.setEnabled(enable);
            saturdayLabel.setEnabled(enable);
            saturdayStart.setEnabled(enable);
            saturdayEnd.setEnabled(enable);
            sundayCheck.setEnabled(enable);
            sundayLabel.setEnabled(enable);
            sundayStart.setEnabled(enable);
            sundayEnd.setEnabled(enable);

        }
    }

    /**
     * Fills one day row with both times from CacheTypeConverter.formatTime. It then sets the check
     * box from the entry, which fires the attached listener only when the state actually changes.
     */
    public final void bindEntry(BWScheduleEntry entry, TextView startView, TextView endView, CheckBox checkBox) {
        startView.setText(CacheTypeConverter.formatTime(entry.getStart(), getContext()));
        endView.setText(CacheTypeConverter.formatTime(entry.getEnd(), getContext()));
        checkBox.setChecked(entry.isActive());
    }

    static {
        DEFAULT_INDEX = 0;
    }
}
