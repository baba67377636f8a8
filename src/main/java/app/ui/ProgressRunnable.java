package app.ui;

public class ProgressRunnable implements Runnable {
    public final MapImageLoader owner;
    public final MapImageLoader.ProgressData data;

    public ProgressRunnable(MapImageLoader owner, MapImageLoader.ProgressData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        // The padding is a quarter of the smaller index, e.g. 400 and 300 give 75.
        double value = Math.min(data.mapIndexA, data.mapIndexB);
        int padding = (int) (value * 0.25);
        MapImageLoader.drawTripRoute(owner, data.mapController, data.mapIndexA, data.mapIndexB, padding, data.trip);
        MapImageLoader.bindTripMap(owner, data, padding);
    }
}
