package app.ui;

import android.content.Context;
import android.view.View;

import com.talvolia.datamodel.BWVehicleIdentity;

/**
 * Sends the vehicle of its row to the adapter's listener. It does nothing without a context or a
 * listener.
 */
public class VehicleClickListener implements View.OnClickListener {

    public final VehicleIdentityAdapter owner;
    public final View view;

    public VehicleClickListener(final VehicleIdentityAdapter owner, final View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(final View v) {

        Context context = owner.getContext();
        if(context == null) {
            return;
        }

        Object listener = owner.listener;
        if(listener == null) {
            return;
        }

        // Reads the tag of the view given at construction, not the clicked one. That tag must be a
        // ViewHolder, and the listener must be a VehicleSelectListener.
        VehicleIdentityAdapter.ViewHolder holder = (VehicleIdentityAdapter.ViewHolder) view.getTag();
        BWVehicleIdentity vehicle = holder.vehicle;
        ((VehicleIdentityAdapter.VehicleSelectListener) listener).updateVehicle(vehicle);
    }
}
