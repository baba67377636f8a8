/*
 * Toggles a trip card's turn row between selected and not selected, and gives every turn polyline
 * the same state so the row and its map shapes stay in step. A card with no turn polylines ignores
 * the tap.
 */
package app.ui;

import android.view.View;

import app.map.MapShape;

public class ToggleSecondarySelectionListener implements View.OnClickListener {
    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder holder;

    public ToggleSecondarySelectionListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.turnPolylines.isEmpty()) {
            return;
        }
        boolean selected = !holder.turnLayout.isSelected();
        holder.turnLayout.setSelected(selected);
        for (MapShape polyline : holder.turnPolylines) {
            polyline.setSelected(selected);
        }
    }
}
