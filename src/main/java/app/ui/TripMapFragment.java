/*
 * Covers a SupportMapFragment's map view with a transparent, full-size overlay that watches
 * touches. On a press, the overlay tells the list view held by the callback's target to stop
 * intercepting touch events. On release, it lets the list intercept again, so the enclosing list
 * does not take over drags on the map.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TripMapFragment extends SupportMapFragment {

    /**
     * Must be a DelegatingListener whose target has a listView before any touch arrives, since the
     * overlay casts it without checks.
     */
    public TouchCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The superclass view is cast to ViewGroup so the overlay can be added as its last child,
        // over the map.
        ViewGroup container2 = (ViewGroup)view;

        // Create the interceptor with context
        TouchInterceptLayout overlay = new TouchInterceptLayout(getActivity());

        // Add into layout
        container2.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Return the modified view
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface TouchCallback {
    }

    public class TouchInterceptLayout extends FrameLayout {

        public TouchInterceptLayout(final Context context) {
            super(context);

            // set background transparent
            int transparentColor = androidx.core.content.ContextCompat.getColor(getContext(), android.R.color.transparent);
            setBackgroundColor(transparentColor);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getAction();

            // Only a press or a release changes the setting. Moves and other actions leave it as
            // it was.
            if (action == MotionEvent.ACTION_DOWN) {
                // disable parent scroll
                ((DelegatingListener) callback).target.listView.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP) {
                // enable parent scroll
                ((DelegatingListener) callback).target.listView.requestDisallowInterceptTouchEvent(false);
            }
            // The superclass result is returned, so the event goes on as normal.
            return super.dispatchTouchEvent(event);
        }
    }
}
