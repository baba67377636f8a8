/*
 * Reacts to a change in observed journey data by showing that one journey on the card. A non-null
 * value is wrapped in a single-item list and submitted to the adapter, and the given holder is
 * rebound to position 0 once the list is committed. The fragment's add-journey view is then
 * hidden. A null value changes nothing, so the list and the views stay as they were.
 */
package app.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import app.journey.JourneyAdapter;
import app.journeys.JourneyEntity;
import com.talvolia.fragments.JobJourneyFragment;

import java.util.ArrayList;

public class JobJourneyObserver implements Observer {
    private final JobJourneyFragment fragment;
    private final JourneyAdapter adapter;
    private final JourneyAdapter.JourneyViewHolder holder;

    public JobJourneyObserver(JobJourneyFragment fragment, JourneyAdapter adapter, JourneyAdapter.JourneyViewHolder holder) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onChanged(Object entityObj) {
        JourneyEntity entity = (JourneyEntity) entityObj;
        if (entity != null) {
            ArrayList<JourneyEntity> list = new ArrayList<JourneyEntity>();
            list.add((JourneyEntity) entityObj);
            // The holder is bound once the list is committed: a later list is diffed off the main
            // thread.
            adapter.submitList(list, () -> adapter.bindViewHolder(holder, 0));
            fragment.addJourneyFragment.getView().setVisibility(View.GONE);
        }
    }
}
