package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWVehicleIdentity;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

/**
 * Adapter presenting a list of vehicle identities.
 *
 */
public class VehicleListAdapter extends ArrayAdapter<BWVehicleIdentity> {
    public BaseTTActivity activity;

    /**
     * Main class constructor
     *
     * @param activity activity owning adapter
     * @param vins ArrayList of BWVehicleIdentity to be placed in list
     */
    public VehicleListAdapter(BaseTTActivity activity, ArrayList<BWVehicleIdentity> vins) {
        // The application context is used for inflation and text. The activity is kept separately
        // because it is needed to start screens and apply transitions.
        super(activity.getApplicationContext(), 0, vins);
        this.activity = activity;
    }

    /**
     * Builder for each of the rows in the list based on which vehicle is received for them
     *
     * @param position location of view in the list to be formed into row data
     * @param convertView view to which the data should be assigned
     * @param parent parent group
     * @return formatted row data
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows get a holder, a typeface and a click listener. Recycled rows reuse all
        // three.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vehicle, parent, false);
            Typeface typeface = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");
            // Clicking the row opens the vehicle identity screen.
            LinearLayout view = (LinearLayout) convertView.findViewById(R.id.main_linear_layout);
            // The listener holds the row view, not a position. It reads the vehicle from the tag
            // at click time, so it stays correct after recycling.
            view.setOnClickListener(new VehicleRowClickListener(this, convertView));
            VehicleViewHolder viewHolder = new VehicleViewHolder();
            viewHolder.vinView = (TextView) convertView.findViewById(R.id.vin_edit_text);
            viewHolder.vinView.setTypeface(typeface);
            convertView.setTag(viewHolder);
        }

        BWVehicleIdentity vehicle = getItem(position);
        VehicleViewHolder holder = (VehicleViewHolder) convertView.getTag();
        if (vehicle == null) {
            // No vehicle for this row
            holder.vinView.setText("");
        } else {
            //Set up data if found
            holder.vehicle = vehicle;
            // The description string depends on the context, so it is built on every bind.
            holder.vinView.setText(vehicle.getDescriptionString(getContext()));
        }

        return convertView;
    }

    /**
     * Utility class to hold the vehicle data to give it to list row generator as tag
     */
    public class VehicleViewHolder {
      public TextView vinView;
      /**
       * The vehicle last bound to this row. VehicleRowClickListener reads it when the row is
       * clicked.
       */
      public BWVehicleIdentity vehicle;


    }

}
