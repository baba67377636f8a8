/*
 * Click handler that VehicleListAdapter attaches to each inflated row. It reads the vehicle from
 * the row's holder tag at click time, so a recycled row opens the vehicle it currently shows. It
 * starts IdentityVehicleActivity with the vehicle's identity parcel and org id, then applies a
 * slide transition.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWVehicleIdentity;

import gov.ca.dmv.testbuddy.R;

import app.parcel.EntityIdentityParcel;

public class VehicleRowClickListener implements View.OnClickListener {
    public final VehicleListAdapter adapter;
    public final View rowView;

    public VehicleRowClickListener(VehicleListAdapter adapter, View rowView) {
        this.adapter = adapter;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View v) {
        BWVehicleIdentity vehicle = ((VehicleListAdapter.VehicleViewHolder) rowView.getTag()).vehicle;
        // A null vehicle means the holder has never received one, and the click is ignored.
        if (vehicle == null) {
            return;
        }
        Intent intent = new Intent(adapter.getContext(), IdentityVehicleActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("KeyVehicleIdentity", new EntityIdentityParcel(vehicle));
        args.putInt("KeyOrgId", vehicle.getOrgId());
        intent.putExtras(args);
        adapter.activity.startActivity(intent);
        // Applied right after startActivity so that these animations replace the default
        // transition.
        adapter.activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
