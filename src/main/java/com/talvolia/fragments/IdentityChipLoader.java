/*
 * Rebuilds a job row's assignee chips once FleetService delivers personal info for a set of
 * identities. On the UI thread it checks that the row still shows the job this loader was made for
 * and clears the chip group. For each key of identityMap it then looks up the personal info and
 * the matching BWHumanIdentity in identities, and inflates one chip labeled with the person's name
 * and tagged with that identity. Finally the tag scroll view is reset to its start.
 */
package com.talvolia.fragments;

import android.app.Activity;
import android.util.LongSparseArray;
import android.view.LayoutInflater;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWPersonalInfo;
import com.google.android.material.chip.Chip;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.service.FleetService;

public class IdentityChipLoader implements FleetService.PersonalInfoMapListener {
    public final JobListAdapter listFragment;
    public final BWJob job;
    public final JobListAdapter.JobRowHolder item;
    /**
     * Only its keys are used; each must be a Long identity id, since they are unboxed to long.
     */
    public final Map identityMap;
    /**
     * Raw list scanned linearly for each key; its elements must be BWHumanIdentity or the cast
     * fails.
     */
    public final List identities;

    public IdentityChipLoader(JobListAdapter listFragment, BWJob job, JobListAdapter.JobRowHolder item, Map identityMap, List identities) {
        this.listFragment = listFragment;
        this.job = job;
        this.item = item;
        this.identityMap = identityMap;
        this.identities = identities;
    }

    @Override
    public void onPersonalInfoMapLoaded(LongSparseArray<BWPersonalInfo> personalInfoMap) {
        BaseTTActivity activity = listFragment.activityRef.get();
        if (activity == null) {
            return;
        }
        activity.runOnUi(new Runnable() {
            @Override
            public void run()
            {
                Activity activity = listFragment.activityRef.get();
                if (activity == null) {
                    return;
                }
                // Stops if the row's job id no longer matches the captured job, leaving the
                // existing chips untouched.
                if (job.getId() != item.job.getId()) {
                    return;
                }
                item.assigneeChipGroup.removeAllViews();
                LayoutInflater inflater = activity.getLayoutInflater();
                Iterator<Long> iter = identityMap.keySet().iterator();
                while (iter.hasNext()) {
                    long identityId = iter.next();
                    BWPersonalInfo personalInfo = personalInfoMap.get(identityId);
                    // Ids without loaded info are skipped, so that person gets no chip.
                    if (personalInfo == null) {
                        continue;
                    }
                    BWHumanIdentity selectedIdentity = null;
                    for (Iterator iterator = identities.iterator(); iterator.hasNext(); ) {
                        BWHumanIdentity identity1 = (BWHumanIdentity) iterator.next();
                        if (identity1.getId() == identityId) {
                            selectedIdentity = identity1;
                            break;
                        }
                    }
                    // An id that has info but no matching identity ends the whole runnable with
                    // return, so later ids get no chip and the scroll reset below does not run.
                    if (selectedIdentity == null) {
                        return;
                    }
                    // Inflated without a parent; it is attached by the addView call below.
                    Chip identityChip = (Chip)
                            inflater.inflate(
                                    R.layout.identity_chip,
                                    null, false);
                    identityChip.setText(personalInfo.getNameString(activity));
                    // The tag carries the full identity object, so code reading the chip later can
                    // get it without another lookup.
                    identityChip.setTag(selectedIdentity);
                    item.assigneeChipGroup.addView(identityChip);
                }
                item.tagScrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onPersonalInfoMapError(String message) {
    }

}
