/*
 * Opens the client identity screen for the customer of the job bound to a row. The activity comes
 * from the adapter and the job from the holder. Nothing is launched if either is gone.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWJob;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import parcel.HumanIdentityParcel;

/**
 * Each instance is bound to one row holder and reads the holder's current job on every click.
 */
public class JobClientClickListener implements View.OnClickListener {
        public final JobListAdapter adapter;
        public final JobListAdapter.JobRowHolder holder;
        public final Resources resources;

        public JobClientClickListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder, Resources resources) {
            this.adapter = adapter;
            this.holder = holder;
            this.resources = resources;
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
            Intent intent = new Intent(adapter.getContext(), IdentityHumanActivity.class);
            Bundle args = new Bundle();
            args.putString("KeyTitle", resources.getString(R.string.job_info_client));
            // The person shown is the job's customer identity, unlike the chip listener, which
            // shows the person tagged on the chip.
            args.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(job.getCustomerIdentity()));
            args.putInt("KeyOrgId", job.getOrgId());
            intent.putExtras(args);
            a.startActivity(intent);
            a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
