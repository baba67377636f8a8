/*
 * Lists, for each organization known to the fleet service whose client config enables VIN
 * scanning, a section with a VIN editor and that organization's vehicle list. Each vehicle list is
 * remembered by organization id through a weak reference. When a VIN editor reports a registered
 * vehicle through onVehicleRegistered, only the matching list is refreshed. Both finishWithResult
 * and the back key leave with a slide transition.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.util.SparseArray;

import app.parcel.OrganizationParcel;
import app.service.AccountManager;
import app.service.FleetService;
import app.service.ServiceFactory;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.VehiclesFragment;
import app.ui.VinEditorFragment;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWClientConfig;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;

public class AddVehicleActivity extends BaseTTActivity implements VinEditorFragment.VehicleListener{
    /**
     * Maps organization id to its VehiclesFragment; the WeakReference lets a destroyed fragment be
     * collected, so lookups can yield null.
     */
    public SparseArray<WeakReference<VehiclesFragment>> vehicleFragments = new SparseArray<>();

    @Override
    public void onServicesReady(ServiceFactory services) {
        FleetService fleet = (FleetService) services.getService(2);
        // Service slots are fetched by numeric id and cast, so the factory must return these exact
        // types or a ClassCastException follows.
        AccountManager auth = (AccountManager) services.getService(23);

        topLayout.removeAllViews();
        HeaderFragment header = HeaderFragment.newInstanceWithBack(getString(R.string.Add_vehicle), true);
        showInHeader(header);
        scrollLayout.removeAllViews();

        // The client config is fetched again for each organization; a null config hides that
        // organization's section.
        for (BWOrganization org : fleet.getOrganizations()) {
            int orgId = org.getId();
            boolean showVinScan = false;
            BWClientConfig cfg = auth.getClientConfig();
            if (cfg != null) {
                showVinScan = cfg.showVinScan(orgId);
            }
            if (showVinScan) {
                SectionHeaderFragment sectionHeader = SectionHeaderFragment.newInstance(org.getName());
                commitFragment(scrollLayout.getId(), sectionHeader, null);
                // Add vin scanner fragment
                {
                    // The VIN editor and the vehicle list each get their own OrganizationParcel
                    // under "keyOrg", both built from the same organization.
                    VinEditorFragment frag = new VinEditorFragment();
                    Bundle b = new Bundle();
                    OrganizationParcel parcel = new OrganizationParcel(org);
                    b.putParcelable("keyOrg", parcel);
                    frag.setArguments(b);
                    commitFragment(scrollLayout.getId(), frag, null);
                }

                {
                    VehiclesFragment frag = new VehiclesFragment();
                    Bundle b = new Bundle();
                    OrganizationParcel parcel = new OrganizationParcel(org);
                    b.putParcelable("keyOrg", parcel);
                    frag.setArguments(b);
                    // append keyed by org id; a repeated id replaces the earlier weak reference,
                    // leaving only the last list reachable.
                    vehicleFragments.append(org.getId(), new WeakReference<>(frag));
                    commitFragment(scrollLayout.getId(), frag, null);
                }
            }
        }
        {
            // An untitled section header always closes the list, even when no organization
            // qualifies.
            SectionHeaderFragment sectionHeader = SectionHeaderFragment.newInstance("");
            commitFragment(scrollLayout.getId(), sectionHeader, null);
        }
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        // Goes through the onBackPressed override below, so the slide transition also applies
        // here.
        onBackPressed();
    }

    @Override
    public void onVehicleRegistered(BWOrganization org, BWVehicleIdentity vehicle) {
        int orgId = org.getId();
        // The lookup uses the reporting organization's id; a fragment that has since been
        // collected gives null and the refresh is skipped.
        WeakReference<VehiclesFragment> wref = vehicleFragments.get(org.getId());
        VehiclesFragment frag2 = wref.get();
        if(frag2 != null) {
            frag2.refreshVehicles();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
