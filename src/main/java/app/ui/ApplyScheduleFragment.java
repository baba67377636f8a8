/*
 * Shows either an apply button or a label, depending on how the schedule in use compares with a
 * suggested one; both schedules are read from the fragment arguments. Pressing the button copies
 * the suggested work hours into the used schedule and saves it in the background. It then
 * refreshes which view shows and notifies the host context, but only when that context implements
 * ScheduleListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.BackgroundExecutor;
import app.common.ScheduleListener;
import app.common.TypefaceCache;
import app.model.ParcelableBox;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.service.SetScheduleTask;
import app.service.ThemeApplier;

import com.talvolia.datamodel.BWSchedule;

import gov.ca.dmv.testbuddy.R;

public class ApplyScheduleFragment extends BaseFragment{
    public Button applyButton;
    public TextView applyLabel;
    public ScheduleListener listener;
    public BWSchedule usedSchedule;
    public BWSchedule suggestedSchedule;



    @Override
    public void setupView(ServiceFactory serviceFactory, View rootView) {

        // Each schedule arrives wrapped in a ParcelableBox. A missing key leaves its field null,
        // and updateButtonVisibility then hides both views.
        ParcelableBox usedHolder = (ParcelableBox) getArguments().getParcelable("KeyScheduleUsed");
        if(usedHolder != null)
        {
            usedSchedule = (BWSchedule)usedHolder.value;
        }

        ParcelableBox suggestedHolder = (ParcelableBox) getArguments().getParcelable("KeyScheduleSuggested");
        if(suggestedHolder != null)
        {
            suggestedSchedule = (BWSchedule)suggestedHolder.value;
        }

        //put button style here
        ThemeApplier button_applier = getButtonStyler();
        //fonts
        Typeface lato = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        //Apply button
        applyButton = (Button)rootView.findViewById(R.id.button_apply_suggested);
        button_applier.styleButton(applyButton);
        applyButton.setTypeface(lato);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy changes usedSchedule in place, so the isMatching check in
                // updateButtonVisibility sees the new hours and swaps the button for the label.
                usedSchedule.copyWorkHoursFrom(suggestedSchedule);
                FleetService presenter = getProfileService();
                BWSchedule schedule = usedSchedule;
                // save the schedule in the background
                if (schedule != null) {
                    // The save runs through BackgroundExecutor, and the lines below update the
                    // views at once without waiting for it to finish.
                    BackgroundExecutor.execute(new SetScheduleTask(presenter, schedule));
                }
                updateButtonVisibility();
                // listener is null when the host context is not a ScheduleListener, and then no
                // one is told of the change.
                if(listener != null) listener.onScheduleChanged(usedSchedule, suggestedSchedule);
            }
        });

        //Label
        applyLabel = (TextView) rootView.findViewById(R.id.textview_apply_suggested);
        applyLabel.setTypeface(lato);

        updateButtonVisibility();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ScheduleListener is allowed; the failed cast just leaves
        // listener null.
        try{
            listener = (ScheduleListener)context;
        }
        catch(ClassCastException e){
            listener = null;
        }
    }

    /**
     * Needs applyButton and applyLabel from setupView. A missing usedSchedule hides both, like a
     * missing suggestion.
     */
    public final void updateButtonVisibility(){
        if(suggestedSchedule == null || usedSchedule == null)
        {
            applyButton.setVisibility(View.GONE);
            applyLabel.setVisibility(View.GONE);
        }else {
            // There are three outcomes: a missing schedule hides both views, matching schedules
            // show only the label, and differing ones show only the button. For example, after a
            // tap copies the hours, the schedules match and the label replaces the button.
            if(usedSchedule.isMatching(suggestedSchedule)){
                applyButton.setVisibility(View.GONE);
                applyLabel.setVisibility(View.VISIBLE);
            }else{
                applyButton.setVisibility(View.VISIBLE);
                applyLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_apply_suggested_schedule;
    }
}
