/*
 * Opens the client identity screen when a chip in a job row's chip group is checked. The chip's
 * tag carries the person to show, and the holder's job supplies the organization id. The chip is
 * unchecked right away, so it acts as a one-shot button rather than a lasting selection.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import parcel.HumanIdentityParcel;

/**
 * Each chip in the group is expected to carry a BWHumanIdentity as its tag; the listener reads
 * nothing else from the chip.
 */
public class JobClientChipListener implements ChipGroup.OnCheckedChangeListener {
        public final JobListAdapter adapter;
        public final JobListAdapter.JobRowHolder holder;
        public final Resources resources;

        public JobClientChipListener(JobListAdapter adapter, JobListAdapter.JobRowHolder holder, Resources resources) {
            this.adapter = adapter;
            this.holder = holder;
            this.resources = resources;
        }

        @Override
        public void onCheckedChanged(ChipGroup group, int checkedId) {
            Chip chip = group.findViewById(checkedId);
            // Unchecking also reports a change, so this guard stops the second callback. A
            // checkedId of View.NO_ID finds no view, and an unchecked chip is skipped.
            if (chip == null || !chip.isChecked()) {
                return;
            }
            // The chip is cleared before any early return below, so even a chip without a person
            // never stays checked.
            chip.setChecked(false);
            // A tag of any other type throws ClassCastException here.
            BWHumanIdentity human = (BWHumanIdentity) chip.getTag();
            if (human == null) {
                return;
            }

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
            // The title comes from the same client label that JobClientClickListener uses. The
            // only difference between the two is which person is put in the parcel.
            args.putString("KeyTitle", resources.getString(R.string.job_info_client));
            args.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(human));
            args.putInt("KeyOrgId", job.getOrgId());
            intent.putExtras(args);
            a.startActivity(intent);
            // The slide animation is applied after startActivity, which replaces the default
            // transition for this launch.
            a.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
