/*
 * Toggles route playback on a trip card's map. A tap stops an overlay that is rendering. Otherwise
 * it marks the play button selected and, if the overlay is enabled, flags a start and posts the
 * overlay's loop to its handler. The completion task unselects the button when the overlay reports
 * it has finished.
 */
package app.ui;

import android.view.View;

import app.common.MapOverlay;

public class ToggleClickListener implements View.OnClickListener {

    private final TripCardAdapter.ViewHolder state;

    public ToggleClickListener(TripCardAdapter owner, TripCardAdapter.ViewHolder state) {
        this.state = state;
    }

    public void onClick(View view) {
        final MapOverlay mapOverlay = state.mapOverlay;
        // A card whose map has no overlay yet ignores the tap.
        if (mapOverlay == null) return;
        if (mapOverlay.isRendering()) {
            mapOverlay.stop();
        } else {
            state.playButton.setSelected(true);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    state.playButton.setSelected(false);
                }
            };
            if (mapOverlay.enabled) {
                // The state is checked again so a loop already running is not posted a second
                // time.
                if (mapOverlay.isRendering()) return;
                synchronized (mapOverlay) {
                    mapOverlay.startRequested = true;
                }
                mapOverlay.onComplete = task;
                mapOverlay.handler.post(mapOverlay.loopRunnable);
            }
        }
    }
}
