/*
 * Builds the MarkerOptions for one journey point, choosing the icon from its PointType.
 */
package app.maps;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.journeys.PointType;

import gov.ca.dmv.testbuddy.R;

/**
 * Markers for the stops of a journey: the start and end icons, and an intermediate icon titled
 * with its number for each stop in between.
 */
public class MarkerOptionsFactory {
    public static MarkerOptions create(Context context, LatLng position, int index, PointType type) {
        MarkerOptions options = new MarkerOptions().position(position);
        if (type == PointType.__step_start__) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.journey_address_start));
        } else if (type == PointType.__step_end__) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.journey_address_stop));
        } else {
            // Every other type, __step_stop__ and __fixed__ alike, gets the intermediate icon and
            // a title of its index: index 2 gives the title 2. Start and end markers carry no
            // title.
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.journey_address_intermediate));
            options.title(String.valueOf(index));
        }
        return options;
    }
}
