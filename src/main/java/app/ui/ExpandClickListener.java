/*
 * Toggles a trip card's phone routes: each click flips the phone layout's selected state and shows
 * or hides every phone polyline to match, while cards without phone polylines ignore clicks.
 */
package app.ui;

import android.view.View;

import app.map.MapShape;

public class ExpandClickListener implements View.OnClickListener {
    public final TripCardAdapter adapter;
    public final TripCardAdapter.ViewHolder viewHolder;

    public ExpandClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder viewHolder) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (viewHolder.phonePolylines.isEmpty()) {
            return;
        }
        // The selected state doubles as the expanded flag, so the layout and polylines stay in
        // step.
        boolean isExpanded = !viewHolder.phoneLayout.isSelected();
        viewHolder.phoneLayout.setSelected(isExpanded);
        for (MapShape polyline : viewHolder.phonePolylines) {
            polyline.setVisible(isExpanded);
        }
    }
}
