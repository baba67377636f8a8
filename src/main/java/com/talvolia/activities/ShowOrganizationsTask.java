/*
 * Fills the fleet screen's scroll layout with fragments for the given organizations. With none, it
 * adds one placeholder card carrying the "not part of a fleet" message. Otherwise each
 * organization gets a details fragment followed by a section header, all added through the
 * activity's commitFragment into the same container, so display order matches list order.
 */
package com.talvolia.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.OrganizationDetailsFragment;
import app.ui.SectionHeaderFragment;
import app.ui.TripCardPlaceholderFragment;

import com.talvolia.datamodel.BWOrganization;

import gov.ca.dmv.testbuddy.R;

import app.parcel.OrganizationParcel;

import java.util.List;

/**
 * Adds a card for each organization, or a placeholder when there are none.
 */
public class ShowOrganizationsTask implements Runnable {
    public final FleetsActivity.FleetLoadTask owner;
    public final List organizations;

    public ShowOrganizationsTask(FleetsActivity.FleetLoadTask owner, List organizations){
        this.owner = owner;
        this.organizations = organizations;
    }

    @Override
    public void run() {
		
		// A null list and an empty list are treated alike, and both get exactly one placeholder
		// fragment.
		if (organizations == null || organizations.isEmpty()) {
            String msg = owner.activity.getResources().getString(R.string.no_part_of_fleet_msg);
            Fragment placeholder = new TripCardPlaceholderFragment();
            Bundle args = new Bundle();
            args.putString("keyLineOneText", msg);
            placeholder.setArguments(args);
            owner.activity.commitFragment(owner.activity.scrollLayout.getId(), placeholder, null);
		} else {

	        // Create an OrganizationDetailsFragment instance for each Organization in the list
	        for (BWOrganization org : (List<BWOrganization>) organizations) {
	            Fragment organizationDetailsFragment = new OrganizationDetailsFragment();
	            
				Bundle args = new Bundle();
				// A null entry still gets a details fragment, but its arguments bundle is empty
				// because no "keyOrg" parcel is added.
				if (org != null) args.putParcelable("keyOrg", new OrganizationParcel(org));
	           	organizationDetailsFragment.setArguments(args);
	
	            owner.activity.commitFragment(owner.activity.scrollLayout.getId(), organizationDetailsFragment, null);
				
				// The header is added after each card, so the last card is also followed by one.
				Fragment sectionHeaderFragment = SectionHeaderFragment.newInstance(false);
	            owner.activity.commitFragment(owner.activity.scrollLayout.getId(), sectionHeaderFragment, null);
	        }
		}

    }
}
