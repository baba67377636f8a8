/*
 * Presents the jobs list under a header with an add icon and a filter row, above a divider and tab
 * buttons. After the layout is built, onServicesReady runs the push, power-saving, GPS and
 * stale-login checks in that order. refreshContent opens a dialog of job templates, and the
 * dialog's dismiss listener removes the template fragment and clears jobTemplateDialog so another
 * can open. A receiver for the JOB_CREATED local broadcast is registered in onResumeFragments and
 * unregistered in onPause.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.JobCreatedReceiver;

import com.talvolia.fragments.JobListFragment;

import app.common.AppMode;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;

import app.service.ServiceFactory;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.JobFilterFragment2;
import app.ui.JobTemplatesFragment;
import app.ui.TabButtonsFragment;

public class JobsActivity extends BaseTTActivity {

    /**
     * Non-null while a template dialog is open; refreshContent returns early then, so at most one
     * such dialog exists at a time.
     */
    public AlertDialog jobTemplateDialog;

    /**
     * Created and registered only when null in onResumeFragments, and unregistered and nulled in
     * onPause, so it is registered at most once per resume.
     */
    public BroadcastReceiver jobCreatedReceiver;

    @Override
    public void onServicesReady(ServiceFactory services) {
        screenState = AppMode.JOBS;
        //
        // show the header
        //
        topLayout.removeAllViews();
        Resources resources = getResources();
        HeaderFragment h = HeaderFragment.newInstanceWithRightIcon(resources.getString(R.string.jobs),
                false, R.drawable.ic_add_black_24dp);
        showInHeader(h);
        JobFilterFragment2 rt = new JobFilterFragment2();
        showInHeader(rt);
        //
        // use our middle layout
        //
        middleLayout.removeAllViews();
        JobListFragment m = new JobListFragment();
        commitFragment(middleLayout.getId(), m, null);
        //
        // use our bottom layout
        //
        bottomLayout.removeAllViews();
        DividerFragment divider = new DividerFragment();
        commitFragment(bottomLayout.getId(), divider, null);
        TabButtonsFragment f = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), f, null);
        showPushWarning();
        warnPowerSaving();
        warnGpsDisabled();
        reloginIfStale();
    }

    @Override
    public void refreshContent() {
        //
        // we want to show a list of choices.
        //
        if (jobTemplateDialog != null) return;
        final JobTemplatesFragment m = new JobTemplatesFragment();
        Bundle args = new Bundle();
        m.setArguments(args);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction t = supportFragmentManager.beginTransaction();
        int containerViewId = 0;
        t.add(containerViewId, m, null);
        t.commit();
        // Runs the add at once so the fragment's view can be read right away; if it has no view,
        // no dialog is shown.
        supportFragmentManager.executePendingTransactions();
        final View v = m.getView();
        if (v == null) {
            return;
        }
        // size the template list to half of the screen height
        v.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call so the height is set only once. At 50 percent
                        // on a display 2000 pixels high, f is 0.5 and height is round(1000.0) =
                        // 1000.
                        v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int percent = 50;
                        float f = percent / 100.0f;
                        int height = Math.round((getResources().getDisplayMetrics().heightPixels * f));
                        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                        layoutParams.height = height;
                        v.setLayoutParams(layoutParams);
                    }
                });
        AlertDialog.Builder ap = new AlertDialog.Builder(this);
        ap.setTitle(getString(R.string.Choose_a_job_template));
        ap.setView(v);
        ap.setCancelable(true);
        ap.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = ap.create();
        dialog.show();
        // The fragment m is captured by the dismiss listener below so it can be removed when this
        // dialog closes.
        jobTemplateDialog = dialog;
        final WeakReference<JobsActivity> activityRef = new WeakReference<>(this);
        jobTemplateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JobsActivity activity = activityRef.get();
                if (activity == null) return;
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction t = supportFragmentManager.beginTransaction();
                t.remove(m);
                t.commit();
                supportFragmentManager.executePendingTransactions();
                // Clearing the field lets the next refreshContent open a new dialog.
                activity.jobTemplateDialog = null;
            }
        });
    }

    @Override
    public void onPause() {
        // Dismissing here triggers the dismiss listener, which removes the template fragment and
        // clears jobTemplateDialog.
        if (jobTemplateDialog != null && jobTemplateDialog.isShowing()) {
            jobTemplateDialog.dismiss();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(jobCreatedReceiver);
        jobCreatedReceiver = null;
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvolia.broadcast.JOB_CREATED");
        // Prevents registering a second receiver if onResumeFragments runs again before onPause
        // clears the field.
        if (jobCreatedReceiver == null) {
            jobCreatedReceiver = new JobCreatedReceiver(this);
            LocalBroadcastManager.getInstance(this).registerReceiver(jobCreatedReceiver, filter);
        }
    }

    @Override
    public void finishWithResult() {
        // no op
    }
}
