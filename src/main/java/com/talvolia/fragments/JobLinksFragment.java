/*
 * Shows the jobs linked to one job, each under a label naming the link type, plus an add-child row
 * whose look depends on edit permission. setupView binds the views and registers a
 * JobLinksReceiver for row click broadcasts and for job created and job updated broadcasts;
 * onDestroy unregisters it. populateLinks rebuilds the list from the job found in the settings
 * manager and records that job's id and org id on the fragment.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.service.ServiceFactory;

import app.ui.BaseFragment;
import app.ui.JobLinksReceiver;

import app.common.TypefaceCache;

public class JobLinksFragment extends BaseFragment
{
    public final static int defaultIndex = 0;

    /**
     * Dismissed in onPause if showing. jobId and orgId stay -1 until populateLinks finds a job.
     */
    public AlertDialog dialog;
    public BroadcastReceiver receiver;
    public LinearLayout linksLayout;
    public int jobId = -1;
    public int orgId = -1;
    public InfoItemTextFragment addChildFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_job_links;
    }

    @Override
    public void setupView(
            final ServiceFactory services,
            final View mainView)
    {
        linksLayout = mainView.findViewById(R.id.links_linear_layout);
        addChildFragment = (InfoItemTextFragment)
                getChildFragmentManager().findFragmentById(R.id.add_job_child_fragment);
        Context context = getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
        // Replaces any receiver from an earlier setupView so broadcasts are not delivered to two
        // receivers.
        if (receiver != null) {
            localBroadcast.unregisterReceiver(receiver);
        }
        receiver = new JobLinksReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("InfoItemTextFragmentAction");
        intentFilter.addAction("com.talvolia.broadcast.JOB_CREATED");
        intentFilter.addAction("com.talvolia.broadcast.JOB_UPDATED");
        localBroadcast.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        // A showing dialog is dismissed before the fragment pauses so it does not stay up over a
        // paused screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
            if (receiver != null) {
                localBroadcast.unregisterReceiver(receiver);
                receiver = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Clears and refills the links layout, so it must run after setupView has bound the layout and
     * the add-child row. An unknown job hides the layout and leaves jobId and orgId unchanged.
     */
    public void populateLinks(final int jobId)
    {
        linksLayout.setVisibility(View.VISIBLE);
        linksLayout.removeAllViews();
        BWJob job = getSettingsManager().getJobById(jobId);
        if (job == null) {
            linksLayout.setVisibility(View.GONE);
            return;
        }
        boolean canEdit = job.canEditLinkedJobs(getContext());
        // The add-child row becomes a centered button titled Create Child Job when the job allows
        // editing links, and an untitled, non-clickable row otherwise. Its click id is the fixed
        // value passed here, which the row broadcasts when tapped.
        addChildFragment.updateArguments(
                canEdit ? getString(R.string.Create_Child_Job) : "",
                "",
                6267261,
                canEdit
                        ? InfoItemTextFragment.ItemStyle._button_
                        : InfoItemTextFragment.ItemStyle._none_,
                R.color.blue_2,
                R.color.light_gray);
        this.jobId = jobId;
        this.orgId = job.getOrgId();
        List<BWJobLink> links = job.getLinks();
        boolean noLinks = links.isEmpty();
        // With no links the layout is hidden, but the ids and the add-child row have already been
        // updated.
        if (noLinks) {
            linksLayout.setVisibility(View.GONE);
            return;
        }
        // Without an activity the layout stays visible but empty.
        BaseTTActivity activity = (BaseTTActivity)getActivity();
        if (activity == null) {
            return;
        }
        Typeface typeface = TypefaceCache.getTypeface(
                activity,
                "fonts/Lato-Bold.ttf");
        int typeFontColor = ContextCompat.getColor(activity, R.color.dark_gray);
        ArrayList<BWJob> linkedJobs = new ArrayList<>();
        HashSet<Integer> linkIds = new HashSet<>();
        // Walks the links backward, inserting each linked job at the front so linkedJobs keeps
        // link order, and records the indices of links whose job is missing. For example, links
        // [A, missing, C] give linkedJobs [A, C] and linkIds {1}.
        for (int i = links.size(); --i >= 0;) {
            BWJob linkedJob = links.get(i).getLinkedJob();
            if (linkedJob != null) {
                linkedJobs.add(0, linkedJob);
            }
            else {
                linkIds.add(i);
            }
        }
        JobListAdapter.JobListOptions jobListOptions = new JobListAdapter.JobListOptions(activity, linkedJobs);
        jobListOptions.compact = true;
        JobListAdapter listAdapter = new JobListAdapter(jobListOptions);
        int adapterIndex = 0;

        // Trace for [A, missing, C]: at i 0 adapter index 0 gives A. At i 1 the index drops to 0
        // and the loop step raises it back to 1. At i 2 adapter index 1 gives C.
        for (int i = 0; i < links.size(); ++i, ++adapterIndex)
        {
            // links without a linked job are not in the adapter, so the adapter index stays put
            if (linkIds.contains(i)) {
                --adapterIndex;
                continue;
            }
            TextView label = new TextView(activity);
            switch (links.get(i).getType()) {
                case parent: {
                    label.setText(getString(R.string.Parent));
                    break;
                }
                case child: {
                    label.setText(getString(R.string.Child));
                    break;
                }
                case contains: {
                    label.setText(getString(R.string.ContainedBy));
                    break;
                }
                case isContained: {
                    label.setText(getString(R.string.Contains));
                    break;
                }
                case blocks:
                    label.setText(getString(R.string.BlockedBy));
                    break;
                case isBlocked: {
                    label.setText(getString(R.string.Blocks));
                    break;
                }
                case relates: {
                    label.setText(getString(R.string.Relates));
                    break;
                }
                case duplicates:
                    label.setText(getString(R.string.Duplicates));
                    break;
            }
            label.setTypeface(typeface);
            label.setTextColor(typeFontColor);
            linksLayout.addView(label);
            // The cast works only after addView, which gives the label LinearLayout's default
            // layout params, a MarginLayoutParams subclass. The margins are raw pixels.
            ViewGroup.MarginLayoutParams labelParams =
                    (ViewGroup.MarginLayoutParams)label.getLayoutParams();
            labelParams.setMargins(0, 4, 0, 4);
            // Each label is followed by the compact job row that the adapter builds for the
            // matching linked job, with no recycled view passed in.
            linksLayout.addView(
                    listAdapter.getView(adapterIndex, null, linksLayout));
        }
    }
}
