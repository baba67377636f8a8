/*
 * Draws a trip's route on a TripCardAdapter row's map and then binds that map. Both steps use
 * padding equal to a quarter of the smaller of mapIndexA and mapIndexB.
 */
package app.ui;

public class ProgressRunnable implements Runnable {
    public final TripCardAdapter owner;
    public final TripCardAdapter.ViewHolder data;

    public ProgressRunnable(TripCardAdapter owner, TripCardAdapter.ViewHolder data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        double value = Math.min(data.mapIndexA, data.mapIndexB);
        // For example, 400 and 300 give 75; the cast truncates any fraction.
        int padding = (int) (value * 0.25);
        TripCardAdapter.drawTripRoute(owner, data.mapController, data.mapIndexA, data.mapIndexB, padding, data.trip);
        TripCardAdapter.bindTripMap(owner, data, padding);
    }
}
