/*
 * Hosts the journey list layout and an add-journey row, and listens for the row click broadcasts
 * that InfoItemTextFragment sends. setupView binds the views and registers a JourneyInfoReceiver,
 * built with this fragment, for the InfoItemTextFragmentAction action on the local broadcast
 * manager; onDestroy unregisters it.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gov.ca.dmv.testbuddy.R;

import app.service.ServiceFactory;

import app.ui.BaseFragment;
import app.ui.JourneyInfoReceiver;

public class JobJourneyFragment extends BaseFragment
{
    public final static int defaultIndex = 0;
    public LinearLayout journeyLayout;
    public InfoItemTextFragment addJourneyFragment;
    public BroadcastReceiver receiver;
    public int pendingIndex;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_job_journey;
    }

    @Override
    public void setupView(
            final ServiceFactory services,
            final View mainView)
    {
        // The add-journey row is a child fragment declared in the layout, so it is looked up here
        // rather than created.
        journeyLayout = mainView.findViewById(R.id.journey_linear_layout);
        addJourneyFragment = (InfoItemTextFragment)
                getChildFragmentManager().findFragmentById(R.id.add_journey_fragment);
        Context context = getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(context);
        // Unregistering any earlier receiver keeps just one registered if setupView runs again, so
        // each click is handled once.
        if (receiver != null) {
            localBroadcast.unregisterReceiver(receiver);
        }
        receiver = new JourneyInfoReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("InfoItemTextFragmentAction");
        localBroadcast.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown and nulls the field so the same receiver is
        // not unregistered twice.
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
}
