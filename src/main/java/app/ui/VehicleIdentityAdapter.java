package app.ui;

import android.content.Context;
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
 * Lists vehicle identities. Each inflated row gets its own VehicleClickListener.
 */
public class VehicleIdentityAdapter extends ArrayAdapter<BWVehicleIdentity> {
    public VehicleSelectListener listener;

    public VehicleIdentityAdapter(BaseTTActivity activity, ArrayList<BWVehicleIdentity> vehicles, VehicleSelectListener listener) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(activity.getApplicationContext(), 0, vehicles);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /// Create a new list cell view when necessary. (These are being recycled/updated as the list scrolls.)
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vehicle_identity_picker_item, parent, false);
            Context context = getContext();
            if(context != null) {
                Typeface fontRegular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
                Typeface fontBold = TypefaceCache.getTypeface(context, "fonts/Lato-Bold.ttf");
                LinearLayout rowLinearLayout = convertView.findViewById(R.id.main_linear_layout);
                // The listener receives the row view, whose tag holds the ViewHolder with the
                // current vehicle.
                rowLinearLayout.setOnClickListener(new VehicleClickListener(this, convertView));
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.vinText = convertView.findViewById(R.id.vin_edit_text);
                viewHolder.vinText.setTypeface(fontBold);
                viewHolder.descriptionText = convertView.findViewById(R.id.description_edit_text);
                viewHolder.descriptionText.setTypeface(fontRegular);
                convertView.setTag(viewHolder);
            }
        }
        /// Get the vehicle data item for this position
        BWVehicleIdentity vehicle = getItem(position);
        // New rows get their holder above. Recycled rows keep theirs, and only vehicle and texts
        // are updated.
        ViewHolder row = (ViewHolder) convertView.getTag();
        Context context = getContext();
        /// Populate the data into the template view using the row view holder object
        row.vehicle = vehicle;
        if (vehicle == null) {
            row.vinText.setText("");
        } else {
            // vinText receives the description. descriptionText receives the VIN, " - ", then
            // make, model and year.
            row.vinText.setText(vehicle.getDescriptionString(context));
            row.descriptionText.setText(vehicle.getVinString(context) + " - " + vehicle.getMakeModelYearString(context));
        }
        return convertView;
    }

    /// Use with View.setTag() and View.getTag() to let each recycled convertView for a row recall the instances/ids/references for the components of that row.
    public class ViewHolder {
        public BWVehicleIdentity vehicle;
        public TextView vinText;
        public TextView descriptionText;
    }

    public interface VehicleSelectListener {
        void updateVehicle(BWVehicleIdentity vehicle);
    }
}
