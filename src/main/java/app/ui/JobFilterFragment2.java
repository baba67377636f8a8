/*
 * Shows the job list's active filters as a row of chips beside a button that opens a filter
 * dialog, and keeps both in step with the job service. setupView finds the views, requests job
 * templates for every organization, builds the chips and registers a local broadcast receiver for
 * job-list events, which onDestroy unregisters. Tapping a chip or the button calls
 * showFilterDialog, which shows a FilterListFragment's view in an AlertDialog and allows one
 * dialog at a time through the dialog field. Removing a chip drops that field from the service's
 * filter and reloads jobs, and setFiltersEnabled blocks this while jobs load.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import app.service.JobService2;
import app.service.JobTemplateHandler;
import app.service.JobTemplateStore;
import app.service.ServiceFactory;

import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.datamodel.BWOrganization;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class JobFilterFragment2 extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Registered in setupView only while null, so setting the view up again adds no second
     * registration; onDestroy unregisters it and sets it back to null.
     */
    public BroadcastReceiver jobListReceiver;
    public ChipGroup filterChipGroup;
    public ImageButton filterButton;
    /**
     * Holds the last value given to setFiltersEnabled; chip close clicks do nothing while it is
     * false.
     */
    public boolean filtersEnabled;
    /**
     * Non-null while a filter dialog is showing; showFilterDialog returns at once while it is set,
     * so repeated taps open only one dialog.
     */
    public AlertDialog dialog;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_job_filter_header;
    }

    /**
     * Static and given the fragment explicitly so the dialog listeners can reach it through a
     * WeakReference. It adds a new FilterListFragment to the child fragment manager, runs that
     * transaction at once so the fragment's view exists, and sizes that view with
     * DialogSizeLayoutListener. It then shows the view in a cancelable AlertDialog with an apply
     * button.
     */
    public static void showFilterDialog(JobFilterFragment2 jobFilterFragment) {
        if (jobFilterFragment.dialog != null) {
            return;
        }
        FilterListFragment filterListFragment = new FilterListFragment();
        WeakReference<JobFilterFragment2> weakReference = new WeakReference<>(jobFilterFragment);
        FragmentManager supportFragmentManager = jobFilterFragment.getChildFragmentManager();

        // Adds the filter list fragment without a container so that its view can be shown in the dialog.
        FragmentTransaction fragmentManagerImpl = supportFragmentManager.beginTransaction();
        fragmentManagerImpl.add(0, filterListFragment, null);
        fragmentManagerImpl.commit();
        // Runs the add synchronously; otherwise getView below would still return null.
        supportFragmentManager.executePendingTransactions();

        View viewForLayoutSize = filterListFragment.getView();
        // Without a view there is nothing to show, and dialog stays null so a later tap tries
        // again.
        if (viewForLayoutSize == null) {
            return;
        }

        // Once the view lays out inside the dialog, its height becomes 80% of the screen.
        viewForLayoutSize.getViewTreeObserver().addOnGlobalLayoutListener(new DialogSizeLayoutListener(jobFilterFragment, viewForLayoutSize));

        final Context context = jobFilterFragment.requireContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(jobFilterFragment.getString(R.string.job_filters));
        builder.setView(viewForLayoutSize);
        // Cancelable, so the dialog also closes on an outside touch.
        builder.setCancelable(true);
        // The apply listener receives the same weak reference and FilterListFragment that the
        // dismiss listener gets below.
        builder.setPositiveButton(jobFilterFragment.getString(R.string.apply), new ConfirmClickListener(jobFilterFragment, weakReference, filterListFragment));

        final AlertDialog progressDialogHolder = builder.create();

        progressDialogHolder.show();
        // Recorded right after show so the guard at the top blocks further dialogs.
        jobFilterFragment.dialog = progressDialogHolder;
        progressDialogHolder.setOnDismissListener(new DismissListener(jobFilterFragment, weakReference, filterListFragment));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupView(ServiceFactory serviceFactory, View view) {
        filterChipGroup = view.findViewById(R.id.chip_group_filter);

        filterButton = view.findViewById(R.id.button_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog(JobFilterFragment2.this);
            }
        });

        // A missing service fails here with a NullPointerException instead of at the first field
        // access below.
        JobService2 jobService = getSettingsManager();
        Objects.requireNonNull(jobService);
        JobTemplateStore templateStore = new JobTemplateStore(jobService);
        // Requests the job templates of every organization
        ArrayList<Integer> organizationIds = new ArrayList<>();
        for (BWOrganization organization : jobService.taskHelper.getOrganizations()) {
            organizationIds.add(Integer.valueOf(organization.getId()));
        }
        // The handler gets the service and the new template store so it can deal with the result.
        FleetManager.GetJobTemplates(organizationIds, 1, 100, new JobTemplateHandler(jobService, templateStore));

        // Chips and the button start disabled while the service is still loading; this must come
        // after both views are found, since setFiltersEnabled touches them.
        setFiltersEnabled(!getSettingsManager().isLoading);
        refreshFilterChips();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // JobListReceiver2 is given this fragment and listens for the four job-list update and
            // load actions added below.
            if (jobListReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");
                filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATED");
                filter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
                filter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
                jobListReceiver = new JobListReceiver2(this);
                LocalBroadcastManager.getInstance(activity).registerReceiver(jobListReceiver, filter);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        // Skipped when no activity is attached, because the LocalBroadcastManager instance is
        // looked up through the activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(jobListReceiver);
            jobListReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates one chip for a filter field and adds it to the chip group. Tapping the chip opens
     * the filter dialog, and its close icon removes that field from the filter. The update field's
     * chip has no close icon, so that filter cannot be removed from its chip.
     */
    public final void addFilterChip(LayoutInflater layoutInflater, final BWJobFilter.FilterField filterField, String value, boolean enabled) {
        final Chip chip = (Chip) layoutInflater.inflate(
                R.layout.job_filter_chip, filterChipGroup, false);
        chip.setText(value);
        filterChipGroup.addView(chip);

        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog(JobFilterFragment2.this);
            }
        });

        if (filterField == BWJobFilter.FilterField.update) {
            chip.setCloseIconVisible(false);
            chip.setOnCloseIconClickListener(null);
        } else {
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored while jobs load, so the filter does not change during a load.
                    if (!filtersEnabled) return;

                    filterChipGroup.removeView(chip);

                    JobService2 service = JobFilterFragment2.this.getSettingsManager();
                    BWJobFilter filter = service.getFilter();
                    filter.removeFilterField(filterField);
                    // The changed filter is written back to the service before loadJobs, so the
                    // reload uses it.
                    service.filter = filter;
                    service.loadJobs(true, null);
                }
            });
        }

        // The caller passes the current loading state, so a new chip matches what
        // setFiltersEnabled last set.
        chip.setEnabled(enabled);
    }

    /**
     * Sets every current chip and the filter button; chips built later take their state from
     * refreshFilterChips.
     */
    public final void setFiltersEnabled(boolean enabled) {
        for (int i = 0; i < filterChipGroup.getChildCount(); i++) {
            filterChipGroup.getChildAt(i).setEnabled(enabled);
        }

        filterButton.setEnabled(enabled);
        filtersEnabled = enabled;
    }

    /**
     * Rebuilds the chip row from the service's filter strings in a fixed order: query, update,
     * hierarchies, priorities, progresses, templates. The SparseArray is keyed by each field's
     * enum ordinal, and a field with no string gets no chip.
     */
    public final void refreshFilterChips() {
        boolean enabled = !getSettingsManager().isLoading;

        // Clearing first stops chips from piling up over repeated refreshes.
        filterChipGroup.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();

        SparseArray<String> filterStrings = getSettingsManager().getFilter().getFilterStrings(getContext(), false);
        String queryString = filterStrings.get(BWJobFilter.FilterField.query.ordinal());
        if (queryString != null) {
            addFilterChip(layoutInflater, BWJobFilter.FilterField.query, queryString, enabled);
        }

        String updateString = filterStrings.get(BWJobFilter.FilterField.update.ordinal());
        if (updateString != null) {
            addFilterChip(layoutInflater, BWJobFilter.FilterField.update, updateString, enabled);
        }

        String hierarchiesString = filterStrings.get(BWJobFilter.FilterField.hierarchies.ordinal());
        if (hierarchiesString != null) {
            addFilterChip(layoutInflater, BWJobFilter.FilterField.hierarchies, hierarchiesString, enabled);
        }

        String prioritiesString = filterStrings.get(BWJobFilter.FilterField.priorities.ordinal());
        if (prioritiesString != null) {
            addFilterChip(layoutInflater, BWJobFilter.FilterField.priorities, prioritiesString, enabled);
        }

        String progressesString = filterStrings.get(BWJobFilter.FilterField.progresses.ordinal());
        if (progressesString != null) {
            addFilterChip(layoutInflater, BWJobFilter.FilterField.progresses, progressesString, enabled);
        }

        String templatesString = filterStrings.get(BWJobFilter.FilterField.templates.ordinal());
        if (templatesString != null) {
            addFilterChip(layoutInflater, BWJobFilter.FilterField.templates, templatesString, enabled);
        }
    }
}
