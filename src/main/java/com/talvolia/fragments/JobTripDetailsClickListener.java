/*
 * Opens trip details for the telematics event linked to a job row. A click shows a progress
 * indicator and requests the event by id through ActivityManager.GetTelematicsEvent. The reply
 * reaches a TripService.TelematicsListener through a TripEventHandler. The listener moves to the
 * UI thread, hides the progress, and either shows an error toast or starts TripDetailsActivity
 * with the event's trip id and the requested event id.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talvolia.activities.TripDetailsActivity;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.TelematicsEvent;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import java.util.Objects;

import app.service.TripEventHandler;
import app.service.TripService;

public class JobTripDetailsClickListener implements View.OnClickListener {
    public final JobListAdapter adapter;
    public final JobListAdapter.JobRowHolder holder;

    public JobTripDetailsClickListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        BaseTTActivity a = adapter.activityRef.get();
        if (a == null) {
            return;
        }
        BWJob job = holder.job;
        if (job == null) {
            return;
        }
        // The id is read once here; the same value is later sent as KEY_EVENT_ID, even if the row
        // is rebound meanwhile.
        long telematicsEventId = job.getTelematicsEventId();
        // Paired with dismissProgress in the reply. The indicator stays up until a reply arrives
        // while an activity is still present.
        a.showProgress();
        // The service is looked up by a numeric id and cast to TripService; a registry entry of
        // another type throws ClassCastException.
        TripService tripSvc = (TripService) a.getServiceRegistry().getService(16);
        TripService.TelematicsListener listener = new TripService.TelematicsListener() {
            @Override
            public void onTelematicsEvent(final TelematicsEvent event) {
                // Each stage fetches the activity again, since the user may leave the screen while
                // the request is pending.
                BaseTTActivity a = adapter.activityRef.get();
                if (a == null) {
                    return;
                }
                a.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        BaseTTActivity a = adapter.activityRef.get();
                        if (a == null) {
                            return;
                        }
                        a.dismissProgress();
                        // A null event means the lookup gave nothing, so only a generic error
                        // toast is shown.
                        if (event == null) {
                            Toast.makeText(a, a.getString(R.string.error),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(a, TripDetailsActivity.class);
                            intent.putExtra("KEY_TRIP_ID", event.getTripId());
                            intent.putExtra("KEY_EVENT_ID", telematicsEventId);
                            a.startActivity(intent);
                            a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    }
                });
            }
        };
        // Throws NullPointerException if the registry gave no service, after the progress
        // indicator is already shown and before the request is sent.
        Objects.requireNonNull(tripSvc);
        ActivityManager.GetTelematicsEvent(telematicsEventId, new TripEventHandler(tripSvc, listener));
    }
}
