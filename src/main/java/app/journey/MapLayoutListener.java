/*
 * Records the map image view's size after its first layout pass as the map size shared by all rows
 * in JourneyAdapter, then draws this row's map. It unregisters itself first, so it runs only once
 * per holder.
 */
package app.journey;

import android.view.ViewTreeObserver;

public class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final JourneyAdapter.JourneyViewHolder holder;

    public MapLayoutListener(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        holder.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        JourneyAdapter.screenWidth = holder.mapView.getWidth();
        JourneyAdapter.screenHeight = holder.mapView.getHeight();

        JourneyAdapter.JourneyViewHolder.updateMapImage(holder);
    }

}
