/*
 * Writes an end address into a trip row, skipped when the row's view holder now shows another
 * trip.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

public class TripTextUpdater implements Runnable {

    public final AddressBinder holder;
    public final String text;

    public TripTextUpdater(AddressBinder holder, String text) {
        this.holder = holder;
        this.text = text;
    }

    @Override
    public void run() {
        // Only update if the same trip is still present
        BWTrip trip = holder.trip;
        // A reference comparison, so a distinct object for the same trip also skips the update.
        if (trip != holder.viewHolder.trip) return;
        holder.viewHolder.endAddressText.setText(text);
    }
}
