/*
 * Shows the latest vehicles of one organization as rows in a plain LinearLayout. setupView reads
 * the organization from the keyOrg argument, finds the views and builds an adapter;
 * refreshVehicles then filters the driver service's vehicle list by organization id, takes up to
 * five from the end, and adds each adapter row to the layout by hand.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.TypefaceCache;
import app.service.ServiceFactory;
import app.service.VehiclePreferences;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;

import gov.ca.dmv.testbuddy.R;

import app.parcel.OrganizationParcel;

import java.util.ArrayList;

public class VehiclesFragment extends BaseFragment {

    public VehicleListAdapter adapter;
    public LinearLayout listView;
    public BWOrganization organization;
    public TextView titleView;

    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        Typeface boldFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        Bundle arguments = getArguments();

        OrganizationParcel organizationParcel = (OrganizationParcel) arguments.getParcelable("keyOrg");
        // Returning here leaves organization, listView and adapter null, so refreshVehicles must
        // not run afterwards.
        if(organizationParcel == null) {
            return;
        }

        organization = (BWOrganization) organizationParcel.value;

        titleView = (TextView)view.findViewById(R.id.title_text_view);
        titleView.setTypeface(boldFont);

        listView = (LinearLayout)view.findViewById(R.id.vehicles_list_view);
        // The adapter is never attached to listView; it only builds the row views added manually
        // below.
        adapter = new VehicleListAdapter((BaseTTActivity) getActivity(), new ArrayList<BWVehicleIdentity>());

        refreshVehicles();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void refreshVehicles() {
        // Views and adapter are both cleared first so repeated refreshes do not duplicate rows.
        listView.removeAllViews();
        adapter.clear();
        VehiclePreferences vehiclePreferences = getDriverService();
        int orgId = organization.getId();
        // Last entries first, at most five of this organization
        ArrayList<BWVehicleIdentity> vehicles = new ArrayList<>();
        // Walks from the end, e.g. with six matching entries among eight, the last five matches
        // show in reverse list order and the first is dropped.
        for (int i = vehiclePreferences.vehicleList.size() - 1; i >= 0; i--) {
            BWVehicleIdentity identity = vehiclePreferences.vehicleList.get(i);
            if (identity.getOrgId() != orgId) {
                continue;
            }
            vehicles.add(identity);
            if (vehicles.size() == 5) {
                break;
            }
        }
        adapter.addAll(vehicles);
        for(int i = 0; i < adapter.getCount(); i++){
            View view = adapter.getView(i, null, listView);
            listView.addView(view);
        }

        // The title is hidden when the organization has no vehicles.
        if (adapter.getCount() > 0) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_vehicles_list;
    }


}
