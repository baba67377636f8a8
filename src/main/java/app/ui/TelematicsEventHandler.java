/*
 * Receives the looked-up trigger event for a job and handles it on the fragment's UI thread. It
 * opens trip details with the event's trip id and the stored event id, or shows an error toast
 * when the event is null. In both cases it first dismisses the progress indicator the host shows.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import com.mivaren.context.TelematicsEvent;
import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.fragments.JobGroupInfoFragment;

import app.service.TripService;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

/**
 * The trigger event of a job, once looked up: trip details open on that event's trip, or an
 * error toast shows when there is none.
 */
public class TelematicsEventHandler implements TripService.TelematicsListener {

    public final JobGroupInfoFragment fragment;
    /**
     * Id passed on as KEY_EVENT_ID; it comes from the constructor, not from the event.
     */
    public final long eventId;

    public TelematicsEventHandler(JobGroupInfoFragment fragment, long eventId) {
        this.fragment = fragment;
        this.eventId = eventId;
    }

    @Override
    public void onTelematicsEvent(final TelematicsEvent event) {
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                BaseTTActivity activity = (BaseTTActivity) fragment.getActivity();
                // The fragment may be detached by the time this runs, leaving no activity to show
                // anything on.
                if (activity == null) {
                    return;
                }
                activity.dismissProgress();
                if (event == null) {
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(activity, TripDetailsActivity.class);
                intent.putExtra("KEY_TRIP_ID", event.getTripId());
                intent.putExtra("KEY_EVENT_ID", eventId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });
    }
}
