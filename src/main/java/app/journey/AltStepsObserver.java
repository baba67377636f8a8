/*
 * Stores the alternate step list that a row's view model publishes on the holder, then asks for a
 * new map image, which is drawn only once both step lists and the map size are known.
 */
package app.journey;

import androidx.lifecycle.Observer;

import app.journeys.JourneyPoint;

import java.util.List;

public class AltStepsObserver implements Observer<List<JourneyPoint>> {

    public final JourneyAdapter.JourneyViewHolder holder;

    public AltStepsObserver(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(List<JourneyPoint> alternateSteps) {
        holder.altSteps = alternateSteps;
        JourneyAdapter.JourneyViewHolder.updateMapImage(holder);
    }

}
