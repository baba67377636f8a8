/*
 * MapViewReadyListener implementation that only stores the activity it was built with.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;

import app.map.MapController;

public class MapCallbackAdapter implements MapController.MapViewReadyListener {
    public FragmentActivity activity;

    public MapCallbackAdapter(FragmentActivity activity) {
        this.activity = activity;
    }
}
