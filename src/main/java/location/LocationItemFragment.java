/*
 * Renders one location row as a padded TextView built from its arguments: keyLocationId, the
 * keyLocationEvent parcel and keyDist. A tap on the row passes its location to the host activity
 * when the host implements LomaView.
 */
package location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivaren.context.Location;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One LoMa row: its number, the time, the position and the distance to the row before. A tap
 * marks the location on the host (LomaView).
 */
public class LocationItemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without a Bundle.
        Bundle args = requireArguments();
        ParcelableLocation parcel = args.getParcelable("keyLocationEvent");
        // The parcel's value is cast back to the SDK Location. A missing parcel leaves location
        // null.
        final Location location = parcel == null ? null : (Location) parcel.value;
        TextView textView = new TextView(requireContext());
        // Converts 12 dp to pixels. For example, a density of 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text(args.getInt("keyLocationId"), location, args.getDouble("keyDist")));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when there is no location or when the host activity does not
                // implement LomaView.
                if (location != null && getActivity() instanceof LomaView) {
                    ((LomaView) getActivity()).onLocationSelected(location);
                }
            }
        });
        return textView;
    }

    /**
     * A null location gives just the number, e.g. "#3". Otherwise the time is formatted with the
     * device's default DateFormat, while Locale.US keeps dot decimals in the coordinates. The
     * distance is rounded to whole metres, so 12.6 shows "13 m".
     */
    static String text(int id, Location location, double dist) {
        if (location == null) {
            return "#" + id;
        }
        return String.format(Locale.US, "#%d  %s\n%.6f, %.6f  (%.0f m)", id,
                DateFormat.getDateTimeInstance().format(new Date(location.ts)), location.lat, location.lng, dist);
    }
}
