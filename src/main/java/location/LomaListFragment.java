/*
 * Renders the LoMa header from its arguments: the number of listed locations, plus the marked
 * location's coordinates when a marker parcel is present.
 */
package location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivaren.context.Location;

import java.util.List;
import java.util.Locale;

/**
 * The LoMa header: how many locations are listed and where the marked one is.
 */
public class LomaListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ParcelableLocationList list = args.getParcelable("keyLomaList");
        ParcelableLocation marker = args.getParcelable("keyMarkerLocation");
        // The holder's value is cast to a List only to read its size. A missing parcel counts as
        // 0.
        int count = list == null ? 0 : ((List<?>) list.value).size();
        Location location = marker == null ? null : (Location) marker.value;
        TextView textView = new TextView(requireContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Without a marker, only the bare count shows, e.g. "5". With one, the text reads like "5
        // locations, marker 1.500000, 2.250000", always with dot decimals.
        textView.setText(location == null ? String.valueOf(count)
                : String.format(Locale.US, "%d locations, marker %.6f, %.6f", count, location.lat, location.lng));
        return textView;
    }
}
