/*
 * Turns a chip check into navigation to JobDetailActivity, using the activity held by the
 * adapter's activityRef. It clears the check every time, so the group never stays selected.
 */
package ui;

import android.content.Intent;
import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.talvolia.activities.JobDetailActivity;
import com.talvolia.fragments.JobListAdapter;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

/**
 * A checked link chip opens the linked job (its id is the chip's tag); the chip is unchecked
 * again so it can be tapped once more.
 */
public class JobLinkCheckListener implements ChipGroup.OnCheckedChangeListener {

    public final JobListAdapter adapter;

    public JobLinkCheckListener(JobListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // clearCheck below can call this listener again with View.NO_ID; returning here ends that
        // second call without doing anything.
        if (checkedId == View.NO_ID) {
            return;
        }
        View chip = group.findViewById(checkedId);
        // Cleared before the null and tag checks, so the chip is unchecked even when no activity
        // or Integer tag is available.
        group.clearCheck();
        BaseTTActivity activity = adapter.activityRef.get();
        if (chip == null || activity == null || !(chip.getTag() instanceof Integer)) {
            return;
        }
        Intent intent = new Intent(activity, JobDetailActivity.class);
        intent.putExtra("KeyOrgId", (Integer) chip.getTag());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }
}
