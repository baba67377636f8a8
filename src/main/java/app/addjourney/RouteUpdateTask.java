/*
 * Applies a finished route request to the add-journey screen. It draws the first route as a
 * polyline, stores its distance, duration, waypoints and points in the fragment's routeState, and
 * shows the formatted distance and duration along with the save button. Results from a superseded
 * request, detected by comparing request ids, are ignored.
 */
package app.addjourney;

import android.view.View;

import com.mivaren.context.Point;
import com.mivaren.context.Route;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

import app.service.Units;

import dialogs.ErrorDialogs;

import androidx.core.content.ContextCompat;

import app.map.RouteLineOptions;

import geo.PointUtils;

import app.format.DurationFormatter;

public class RouteUpdateTask implements Runnable {
    public final AddJourneyFragment.RouteHandler handler;
    public final ArrayList<Route> routes;

    public RouteUpdateTask(AddJourneyFragment.RouteHandler handler, ArrayList<Route> routes) {
        this.handler = handler;
        this.routes = routes;
    }

    @Override
    public void run() {

        // Cancel if aren't the current request id
        AddJourneyFragment fragment = handler.fragment;
        // A newer request has replaced the fragment's requestId, so this stale result must not
        // draw a second route.
        if (handler.requestId != fragment.routeState.requestId) {
            return;
        }

        // With no route, or a route of fewer than two points, no line can be drawn, so the save
        // panel slides away and an error dialog is shown.
        if (routes.isEmpty()) {
            fragment.slideSavePanel(false);
            ErrorDialogs.show(fragment.getContext());
            return;
        }

        Route route = routes.get(0);
        List<Point> points = route.MapPoints();
        if (points == null || points.size() < 2) {
            fragment.slideSavePanel(false);
            ErrorDialogs.show(fragment.getContext());
            return;
        }

        // Draw the route
        RouteLineOptions lineOptions = new RouteLineOptions();
        lineOptions.setPoints(PointUtils.toLatLngs(points));
        lineOptions.width = 10;
        lineOptions.color = ContextCompat.getColor(fragment.getContext(), R.color.blue_2);
        fragment.googleMap.addPolyline(lineOptions.toPolylineOptions());

        // Set route state
        fragment.routeState.distance = route.DistanceMeters();
        fragment.routeState.duration = route.Duration();

        // Add waypoints
        fragment.routeState.addresses.addAll(fragment.addresses);

        // Add route coordinates
        fragment.routeState.routePoints.addAll(points);

        // Show distance and duration
        String distance = Units.formatDistance(
                fragment.getContext(),
                route.DistanceMeters());
        String duration = DurationFormatter.format(
                fragment.getContext(), route.Duration());
        fragment.distanceView.setVisibility(View.VISIBLE);
        fragment.distanceView.setText(distance);
        fragment.durationView.setVisibility(View.VISIBLE);
        fragment.durationView.setText("(" + duration + ")");

        // Show save button and dismiss progress
        fragment.saveButton.setVisibility(View.VISIBLE);
        fragment.progressBar.setVisibility(View.GONE);
    }
}
