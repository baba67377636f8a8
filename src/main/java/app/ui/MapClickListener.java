/*
 * On click, opens trip details for the holder's trip, passing its UUID as a string under
 * KEY_TRIP_ID, with a right-in, left-out slide.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.talvolia.activities.TripDetailsActivity;

import gov.ca.dmv.testbuddy.R;

import java.util.UUID;

public class MapClickListener implements View.OnClickListener {
    public final TripCardAdapter host;
    public final TripCardAdapter.ViewHolder tripHolder;

    public MapClickListener(TripCardAdapter host, final TripCardAdapter.ViewHolder tripHolder) {
        this.host = host;
        this.tripHolder = tripHolder;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.activity, TripDetailsActivity.class);
        // The trip is read at click time, so a recycled holder opens the trip it currently shows.
        UUID tripId = tripHolder.trip.getId();
        intent.putExtra("KEY_TRIP_ID", tripId.toString());
        host.activity.startActivity(intent);
        host.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
