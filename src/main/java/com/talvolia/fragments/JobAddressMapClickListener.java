/*
 * Opens the map app at the first address of the job shown in a list row. The holder gives the job,
 * and the adapter gives the hosting activity through a weak-style reference. The click only builds
 * a geo URI when there is a usable address string or a pair of non-zero coordinates.
 */
package com.talvolia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

/**
 * Each instance is bound to one row holder, so it reads the row's current job at click time rather
 * than a job fixed at construction.
 */
public class JobAddressMapClickListener implements View.OnClickListener {
    public final JobListAdapter adapter;
    public final JobListAdapter.JobRowHolder holder;

    public JobAddressMapClickListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The activity may already be gone when the click arrives; without it there is nothing to
        // launch the map from.
        Activity a = adapter.activityRef.get();
        if (a == null) {
            return;
        }
        BWJob job = holder.job;
        if (job == null) {
            return;
        }
        List<BWAddress> addresses = job.getAddresses();
        if (addresses.isEmpty()) {
            return;
        }
        // Only the first address of a job is used; any further addresses are ignored.
        BWAddress address = addresses.get(0);
        // Any exception in this block ends the click with no map and no message. An example is
        // startActivity failing because no app handles the intent.
        try {
            double lat = address.getLat();
            double lng = address.getLng();
            String addressString = address.getAddressString(adapter.getContext());
            // The address counts as missing when its text equals the app's R.string.NA string.
            boolean hasAddress = !addressString.equals(a.getString(R.string.NA));
            // Because && binds tighter than ||, this reads as "has address, or both coordinates
            // non-zero". A job with no address and a latitude of exactly 0 opens nothing.
            if (hasAddress || lat != 0 && lng != 0) {
                StringBuilder builder = new StringBuilder("geo:");
                if (hasAddress) {
                    // Centers on the coordinates and searches the encoded address text. For
                    // example, 37.5, -122.1 and "1 Main St" give geo:37.5,-122.1?q=1%20Main%20St.
                    builder.append(lat)
                            .append(",")
                            .append(lng)
                            .append("?q=")
                            .append(Uri.encode(addressString));
                } else {
                    // With no address text, the coordinates themselves become the query. For
                    // example, 37.5, -122.1 gives geo:0,0?q=37.5,-122.1.
                    builder.append("0,0?q=")
                            .append(lat)
                            .append(",")
                            .append(lng);
                }
                Uri uri = Uri.parse(builder.toString());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pins the intent to one map package, so no app chooser is shown; if that package
                // is absent, startActivity throws and the catch swallows it.
                intent.setPackage("com.google.android.apps.maps");
                a.startActivity(intent);
            }
        } catch (Exception ignore) {}
    }
}
