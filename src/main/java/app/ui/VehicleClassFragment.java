/*
 * A list row for one vehicle class, built from its fragment arguments: a type index, a subtitle
 * and an initial selected state. Taps go to the attached activity when it implements Listener. The
 * host then calls select and deselect, which keep the selected flag and the row view's selected
 * state in step.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.talvolia.datamodel.BWVehicleClass;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import gov.ca.dmv.testbuddy.R;

/**
 * One vehicle class row of VehicleClassActivity: the class and its weight range. A tap reports
 * the class to the host; the host marks the chosen row with select() and the others with
 * deselect().
 */
public class VehicleClassFragment extends BaseFragment {

    public interface Listener {
        void onVehicleClassSelected(BWVehicleClass.Type type);
    }

    public BWVehicleClass.Type vehicleClass;
    public Listener listener;
    public View rowView;
    public boolean selected;

    @Override
    public void setupView(ServiceFactory services, View view) {
        final Typeface tfRegular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        // KeyType is an ordinal index into the enum; a missing key reads as 0, the first type, and
        // an index outside the values throws. The same ordinal is the number in the title, so
        // index 2 shows the Vehicle_class text followed by " 2".
        vehicleClass = BWVehicleClass.Type.values()[getArguments().getInt("KeyType")];
        selected = getArguments().getBoolean("KeySelected", false);
        rowView = view;

        TextView title = (TextView) view.findViewById(R.id.text_view_title);
        title.setTypeface(tfRegular);
        title.setText(getString(R.string.Vehicle_class) + " " + vehicleClass.ordinal());

        TextView subtitle = (TextView) view.findViewById(R.id.text_view_subtitle);
        subtitle.setTypeface(tfRegular);
        subtitle.setText(getArguments().getString("KeySubtitle"));

        view.setSelected(selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVehicleClassSelected(vehicleClass);
                }
            }
        });
    }

    public void select() {
        selected = true;
        // rowView is null until setupView runs, so before then only the flag changes.
        if (rowView != null) rowView.setSelected(true);
    }

    public void deselect() {
        selected = false;
        if (rowView != null) rowView.setSelected(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener leaves this null, and taps are then ignored.
        listener = (context instanceof Listener) ? (Listener) context : null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_vehicle_class;
    }
}
