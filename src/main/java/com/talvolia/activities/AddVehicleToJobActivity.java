/*
 * Shows one screen for picking or adding a vehicle for a job within an organization. Organization
 * and job ids come from the launching intent and are passed to an AddVehicleFragment. Once that
 * fragment reports a selection, the activity goes back with a slide transition.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.service.ServiceFactory;
import app.ui.AddVehicleFragment;
import app.ui.HeaderFragment;
import app.ui.SectionHeaderFragment;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWVehicleIdentity;

import gov.ca.dmv.testbuddy.R;

public class AddVehicleToJobActivity extends BaseTTActivity
        implements AddVehicleFragment.VehicleSelectedListener {
    public int jobId;
    public int orgId;

    @Override
    public void onServicesReady(ServiceFactory services) {
        Intent intent = getIntent();
        // A missing extra yields -1 for either id, and that value is forwarded to the fragment
        // unchanged.
        orgId = intent.getIntExtra("KEY_ORG_ID", -1);
        jobId = intent.getIntExtra("KEY_JOB_ID", -1);
        topLayout.removeAllViews();
        HeaderFragment menu = HeaderFragment.newInstanceWithBack(getString(R.string.Add_vehicle), true);
        showInHeader(menu);
        middleLayout.removeAllViews();

        SectionHeaderFragment menu1 = SectionHeaderFragment.newInstance(getString(R.string.ChooseOrAddVehicle));
        commitFragment(middleLayout.getId(), menu1, null);
        {
            // The ids travel under "keyOrgId" and "keyJobId", and the fragment is added below the
            // section header in the middle area.
            Fragment detailsListFragment = new AddVehicleFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("keyOrgId", orgId);
            bundle.putInt("keyJobId", jobId);
            detailsListFragment.setArguments(bundle);
            commitFragment(middleLayout.getId(), detailsListFragment, null);
        }
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void finishWithResult() {
        onBackPressed();
    }

    /**
     * The selected vehicle is not used here; selection only closes this screen.
     */
    @Override
    public void onVehicleSelected(BWVehicleIdentity vehicle) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
