/*
 * Toggles the selected state of a trip card's acceleration row together with all of that row's
 * acceleration shapes on the map.
 */
package app.ui;

import android.view.View;

import app.map.MapShape;

import java.util.Objects;

public class SelectAllClickListener implements View.OnClickListener {
    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder holder;

    public SelectAllClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // With no acceleration shapes the click is ignored and the row's state does not change.
        if (holder.accelPolylines.isEmpty()) return;
        // The new state is the inverse of the row's state, and each shape is set to that same
        // value, so the shapes follow the row even if one was changed on its own.
        boolean selected = !holder.accelLayout.isSelected();
        Objects.requireNonNull(adapter);
        holder.accelLayout.setSelected(selected);
        for (MapShape p : holder.accelPolylines) {
            p.setSelected(selected);
        }
    }
}
