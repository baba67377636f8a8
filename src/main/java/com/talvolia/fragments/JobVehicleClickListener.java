/*
 * Opens the vehicle identity screen for the job bound to a list row. The activity comes from the
 * adapter and the job from the holder, and nothing is launched if either is gone. The job's entity
 * identity and organization id are passed as intent extras.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWJob;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import parcel.VehicleIdentityParcel;

/**
 * Each instance is bound to one row holder, so every click uses the job the row holds at that
 * moment.
 */
public class JobVehicleClickListener implements View.OnClickListener {
        public final JobListAdapter adapter;
        public final JobListAdapter.JobRowHolder holder;

        public JobVehicleClickListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            BaseTTActivity a = adapter.activityRef.get();
            if (a == null) {
                return;
            }
            BWJob job = holder.job;
            if (job == null) {
                return;
            }
            Intent intent = new Intent(adapter.getContext(), IdentityVehicleActivity.class);
            Bundle args = new Bundle();
            // Unlike the client listeners, no title extra is set; only the vehicle parcel and the
            // org id are passed.
            args.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(job.getEntityIdentity()));
            args.putInt("KeyOrgId", job.getOrgId());
            intent.putExtras(args);
            a.startActivity(intent);
            a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
