/*
 * Click handler for a job row's link: on tap it reads the URL of the job the row holder currently
 * carries and asks the system to show it with an ACTION_VIEW intent.
 */
package com.talvolia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class AttachmentLinkListener implements View.OnClickListener {
    public final JobListAdapter listFragment;
    public final JobListAdapter.JobRowHolder item;

    public AttachmentLinkListener(JobListAdapter listFragment, JobListAdapter.JobRowHolder item) {
        this.listFragment = listFragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Activity activity = listFragment.activityRef.get();
        // The adapter's activityRef can yield null, and without an activity no intent can be
        // started.
        if (activity == null) {
            return;
        }
        // item.job is read at click time rather than cached, so the URL follows whatever job the
        // holder carries when tapped.
        String urlText = item.job.getUrl();
        // Null or empty URLs produce no intent.
        if (urlText != null && !urlText.isEmpty()) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(urlText));
            activity.startActivity(webIntent);
        }
    }
}
