/*
 * Opens directions for a row's journey through a Google Maps directions URL built from its step
 * addresses. The first step is the origin and the last is the destination, and any steps between
 * them are joined into waypoints. If the holder has no steps yet, an error dialog is shown
 * instead.
 */
package app.journey;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.common.DialogUtils;

import dialogs.ErrorDialogs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.journeys.JourneyPoint;

import route.RouteService;

public class NavigateClickListener implements View.OnClickListener {

    public final JourneyAdapter.JourneyViewHolder holder;

    public NavigateClickListener(JourneyAdapter.JourneyViewHolder holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        Context context = v.getContext();

        List<JourneyPoint> steps = holder.steps;
        RouteService routeService = RouteService.INSTANCE;

        Uri uri = null;

        if (steps != null && steps.size() >= 1) {
            int numberOfPoints = steps.size();
            String baseUrlString = "https://www.google.com/maps/dir/?api=1";

            String origin = steps.get(0).address;
            String destination = steps.get(numberOfPoints - 1).address;

            StringBuilder waypoints = new StringBuilder();
            // Only the inner steps become waypoints, separated by "|" with none after the last;
            // for steps A, B, C, D this gives "B|C".
            for (int i = 1; i < steps.size() - 1; i++) {
                waypoints.append(steps.get(i).address);
                if (i != steps.size() - 2) {
                    waypoints.append("|");
                }
            }

            StringBuilder url = new StringBuilder(baseUrlString);
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            try {
                // With a single step the origin is left out, and that step is sent as the
                // destination alone.
                if (numberOfPoints > 1) {
                    url.append("&origin=");
                    url.append(URLEncoder.encode(origin, "UTF-8"));
                }
                url.append("&destination=");
                url.append(URLEncoder.encode(destination, "UTF-8"));
                if (numberOfPoints > 2) {
                    url.append("&waypoints=");
                    // The whole waypoint string is encoded at once, so the "|" separators are
                    // encoded along with the addresses.
                    url.append(URLEncoder.encode(waypoints.toString(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignore) {
            }

            uri = Uri.parse(url.toString());
        }

        if (uri != null) DialogUtils.openUri(context, uri);
        else ErrorDialogs.showError(context);
    }
}
