/*
 * Toggles a trip card's brake row between selected and not selected, and gives every brake
 * polyline the same state so the row and its map shapes stay in step. A card with no brake
 * polylines ignores the tap.
 */
package app.ui;

import android.view.View;

import app.map.MapShape;

public class ToggleSelectionListener implements View.OnClickListener {
    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder holder;

    public ToggleSelectionListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.brakePolylines.isEmpty()) {
            return;
        }
        boolean selected = !holder.brakeLayout.isSelected();
        holder.brakeLayout.setSelected(selected);
        for (MapShape polyline : holder.brakePolylines) {
            polyline.setSelected(selected);
        }
    }
}
