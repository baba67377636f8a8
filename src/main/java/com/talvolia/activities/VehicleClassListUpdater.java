/*
 * Rebuilds the vehicle-class picker from a query result that pairs the class list with the current
 * vehicle. The layout is cleared first. Each class then gets a divider and a VehicleClassFragment
 * marked selected when its type matches the vehicle's class, and a closing divider follows. The
 * activity's selectedType and typeListeners are replaced as a side effect, so they describe only
 * the latest run.
 */
package com.talvolia.activities;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import app.ui.DividerFragment;
import app.ui.VehicleClassFragment;

import com.talvolia.datamodel.BWVehicle;
import com.talvolia.datamodel.BWVehicleClass;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VehicleClassListUpdater implements Runnable {

    public final VehicleClassActivity.VehicleClassQueryTask owner;
    public final Pair<List<BWVehicleClass>, BWVehicle> vehicleData;
    public VehicleClassListUpdater(final VehicleClassActivity.VehicleClassQueryTask owner, final Pair<List<BWVehicleClass>, BWVehicle> vehicleData) {
        this.owner = owner;
        this.vehicleData = vehicleData;
    }

    @Override
    public void run() {
        final VehicleClassActivity activity =  owner.activity;
        // Views are cleared before the null check, so an incomplete result leaves an empty list on
        // screen.
        activity.scrollLayout.removeAllViews();
        final List<BWVehicleClass> vehicleClasses = vehicleData.first;
        final BWVehicle vehicle = vehicleData.second;
        // On an early return, selectedType and typeListeners keep their values from any earlier
        // run.
        if (vehicleClasses == null || vehicle == null) {
            return;
        }
        activity.selectedType = vehicle.getBwVehicleClass().getType();
        // A new list replaces the old one, so fragments from an earlier run no longer receive type
        // updates.
        activity.typeListeners = new ArrayList<>();
        for (final BWVehicleClass bwvc : vehicleClasses) {
            final DividerFragment topVehicleClassDivider = DividerFragment.newInstance(R.dimen.view_size_16_dip);
            activity.commitFragment(activity.scrollLayout.getId(), topVehicleClassDivider, null);
            final BWVehicleClass.Type type = bwvc.getType();
            final String weightRange = bwvc.getWeightString(activity);
            final boolean selected = activity.selectedType == bwvc.getType();
            Fragment fragment = new VehicleClassFragment();
            Bundle args = new Bundle();
            // The type is passed as its enum ordinal, so the receiving fragment must decode it
            // against the same enum order.
            args.putInt("KeyType", type.ordinal());
            args.putString("KeySubtitle", weightRange);
            args.putBoolean("KeySelected", selected);
            fragment.setArguments(args);
            activity.typeListeners.add(new WeakReference(fragment));
            activity.commitFragment(activity.scrollLayout.getId(), fragment, null);
        }
        // Three classes yield seven fragments: divider, class, divider, class, divider, class,
        // then this closing divider.
        final DividerFragment bottomVehicleClassDivider = DividerFragment.newInstance(R.dimen.view_size_16_dip);
        activity.commitFragment(activity.scrollLayout.getId(), bottomVehicleClassDivider, null);
    }
}
