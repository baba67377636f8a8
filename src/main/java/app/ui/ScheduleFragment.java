/*
 * Shows one schedule passed in the arguments inside a ParcelableBox. Optional left and right
 * arrows report to the host activity when it implements StatusListener2. A member of the
 * schedule's organisation gets a duty toggle and on/off labels that force the duty state through
 * setDutyState, plus a work-hours area that opens ScheduleActivity. For anyone else these controls
 * are hidden, their listeners cleared and a no-schedules text shown. setDutyState keeps the
 * toggle, the stored state and the state text in step.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvolia.activities.ScheduleActivity;
import com.talvolia.datamodel.BWSchedule;

import gov.ca.dmv.testbuddy.R;

import app.common.StatusListener2;
import app.model.ParcelableBox;
import app.parcel.ParcelableHolder;
import app.service.ServiceFactory;
import app.service.ThemeApplier;

public class ScheduleFragment extends BaseFragment {

    /**
     * Kept as fields so that the static setDutyState can reach them.
     */
    public TextView stateTextView;

    public ImageButton dutyToggleButton;

    public BWSchedule schedule;

    /**
     * Null when the host does not implement StatusListener2; both arrow clicks check for this.
     */
    public StatusListener2 listener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listener = (StatusListener2) activity;
        } catch(ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_schedule;
    }

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {

        // Arguments must be set before the view is built, because getArguments() is used without a
        // null check. A missing "schedule" entry or an empty box leaves the view unconfigured.
        ParcelableHolder scheduleParcelable = (ParcelableBox) getArguments().getParcelable("schedule");
        if(scheduleParcelable == null) {
            return;
        }

        BWSchedule schedule = (BWSchedule) scheduleParcelable.value;
        if(schedule == null) {
            return;
        }
        this.schedule = schedule;

        boolean hasLeftArrow = getArguments().getBoolean("hasLeftArrow", false);
        boolean hasRightArrow = getArguments().getBoolean("hasRightArrow", false);
        // Defaults to 0 when missing and is passed unchanged to both listener calls.
        final int listenerId = getArguments().getInt("listenerId");

        ImageView imageViewLeft = (ImageView) view.findViewById(R.id.image_view_left_arrow);
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift.
        imageViewLeft.setVisibility(hasLeftArrow ? View.VISIBLE : View.INVISIBLE);

        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The left arrow calls onStateChanged and the right arrow calls onProgress.
                    listener.onStateChanged(listenerId);
                }
            }
        });

        final ImageView imageViewRight = (ImageView) view.findViewById(R.id.image_view_right_arrow);
        imageViewRight.setVisibility(hasRightArrow ? View.VISIBLE : View.INVISIBLE);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgress(listenerId);
                }
            }
        });

        final TextView scheduleName = (TextView) view.findViewById(R.id.title_text_view);

        final ThemeApplier buttonStyler = getButtonStyler();

        dutyToggleButton = (ImageButton) view.findViewById(R.id.on_off_toggle_button);
        // The toggle starts from the schedule's current duty state.
        dutyToggleButton.setSelected(schedule.isOnDutyNow());
        getButtonStyler().applyToggleStyle(dutyToggleButton);

        final TextView dutyOnTextView = (TextView) view.findViewById(R.id.on_duty_text_view);
        final TextView dutyOffTextView = (TextView) view.findViewById(R.id.off_duty_text_view);

        stateTextView = (TextView) view.findViewById(R.id.text_view);

        final RelativeLayout workHoursLayout = (RelativeLayout) view.findViewById(R.id.current_work_hours_layout);
        workHoursLayout.setBackgroundColor(buttonStyler.secondaryColor);

        final ImageView image = (ImageView) view.findViewById(R.id.edit_schedule_image_view);

        // Only members of the schedule's organisation may change its duty state or open its
        // editor.
        if (getProfileService().isOrgMember(schedule.getOrgId())) {
            scheduleName.setVisibility(View.INVISIBLE);
            dutyToggleButton.setVisibility(View.VISIBLE);
            dutyToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle asks for the opposite of what it shows.
                    setDutyState(ScheduleFragment.this, !dutyToggleButton.isSelected());
                }
            });

            dutyOnTextView.setVisibility(View.VISIBLE);
            dutyOnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping "on" when already on sends nothing, because setDutyState acts only
                    // on a change.
                    setDutyState(ScheduleFragment.this, true);
                }
            });

            dutyOffTextView.setVisibility(View.VISIBLE);
            dutyOffTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDutyState(ScheduleFragment.this, false);
                }
            });

            stateTextView.setText(schedule.getScheduleStateText(getContext()));

            workHoursLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                    Bundle bundle = new Bundle();
                    // The schedule travels to ScheduleActivity under the key
                    // "BWScheduleParcelable", wrapped in a ParcelableBox.
                    bundle.putParcelable("BWScheduleParcelable", new ParcelableBox(schedule));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
            });

            workHoursLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The primary colour shows while the area is pressed and the secondary colour
                    // is restored on release. Returning false leaves the event unconsumed, so the
                    // click listener above still fires.
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        view.setBackgroundColor(buttonStyler.primaryColor);
                    } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.setBackgroundColor(buttonStyler.secondaryColor);
                    }
                    return false;
                }
            });

            image.setVisibility(View.VISIBLE);

        } else {

            // For non-members every handler is set to null, so none of these views reacts to taps.
            scheduleName.setVisibility(View.VISIBLE);
            dutyToggleButton.setVisibility(View.INVISIBLE);
            dutyToggleButton.setOnClickListener(null);
            dutyOnTextView.setVisibility(View.INVISIBLE);
            dutyOnTextView.setOnClickListener(null);
            dutyOffTextView.setVisibility(View.INVISIBLE);
            dutyOffTextView.setOnClickListener(null);
            stateTextView.setText(R.string.no_scheldules);
            workHoursLayout.setOnClickListener(null);
            workHoursLayout.setOnTouchListener(null);
            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static helper shared by the toggle and both labels. It returns early until setupView has
     * stored a schedule and a toggle. It does nothing when the requested state matches the toggle,
     * so repeated taps send no request. Otherwise it updates the toggle, forces on-duty or
     * off-duty through the profile service, and then refreshes the state text.
     */
    public static void setDutyState(final ScheduleFragment fragment, boolean selected) {

        if (fragment.schedule == null) {
            return;
        }
        if (fragment.dutyToggleButton == null) {
            return;
        }

        if (selected != fragment.dutyToggleButton.isSelected()) {
            fragment.dutyToggleButton.setSelected(selected);
            // The style is applied again because it depends on the new selected state.
            fragment.getButtonStyler().applyToggleStyle(fragment.dutyToggleButton);

            BWSchedule.ScheduleStateEnum state = selected ? BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY : BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY;
            fragment.getProfileService().setScheduleState(fragment.schedule, state);

            if (fragment.stateTextView != null) {
                fragment.stateTextView.setText(fragment.schedule.getScheduleStateText(fragment.getContext()));
            }
        }
    }
}
