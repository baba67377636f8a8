/*
 * Applies a row's new step list: it submits the list to the row's step adapter, stores it on the
 * holder and requests a new map image. Distance and duration become visible only when there is
 * more than one step.
 */
package app.journey;

import android.view.View;

import androidx.lifecycle.Observer;

import app.journeys.JourneyPoint;

import java.util.List;

public class StepsObserver implements Observer<List<JourneyPoint>> {

    public final JourneyAdapter.JourneyViewHolder holder;

    public StepsObserver(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onChanged(List<JourneyPoint> steps) {
        StepAdapter adapter = (StepAdapter) holder.stepsList.getAdapter();
        // If the steps list has no adapter, the update is dropped completely and the holder keeps
        // its old steps.
        if (adapter != null) {
            adapter.submitList(steps);

            holder.steps = steps;
            // A single-step journey keeps distance and duration hidden, as binding left them.
            if (holder.steps.size() > 1) {
                holder.distanceView.setVisibility(View.VISIBLE);
                holder.durationView.setVisibility(View.VISIBLE);
            }
            JourneyAdapter.JourneyViewHolder.updateMapImage(holder);
        }
    }

}
