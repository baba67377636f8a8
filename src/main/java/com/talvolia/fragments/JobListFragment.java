/*
 * Shows jobs held by the job service returned by getSettingsManager(). It has two modes: the full
 * list of paged jobs, with search, swipe refresh and a loading footer, or a single job chosen by a
 * positive KeyJobId argument. setupView builds the adapter, the search header and the footer
 * spinner, registers a JobListReceiver for local job broadcasts, and then either shows the single
 * job or starts a load. refreshJobs ignores the load result, so the list changes only when
 * showJobs copies the service's current jobs into the adapter. onDestroy unregisters the receiver
 * that setupView registered.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.service.JobService2;
import app.service.ServiceFactory;
import app.ui.BaseFragment;
import app.ui.JobListReceiver;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobFilter;
import com.talvolia.view.NoResultsView;
import com.google.android.material.textfield.TextInputLayout;
import com.mivaren.context.Job;

import dialogs.ErrorDialogs;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;

public class JobListFragment extends BaseFragment {

    public static final int DEFAULT_VALUE = 0;


    public JobListAdapter jobAdapter;
    public SwipeRefreshLayout swipeRefresh;
    public ListView jobListView;
    /**
     * Set in setupView and cleared on the first showJobs that has content or finds nothing, so the
     * list jumps past the search header only once.
     */
    public boolean needsScrollToTop;
    public TextInputLayout searchLayout;
    public NoResultsView noResultsView;
    public ProgressBar footerProgress;

    /**
     * A value above 0 selects single-job mode; refreshJobs, setRefreshing and
     * setFooterProgressVisible all check it and return early in that mode.
     */
    public int jobId;
    public BroadcastReceiver jobUpdateReceiver;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_jobs;
    }

    @Override
    public void setupView(ServiceFactory factory, View fragmentView) {

        // Converts the row height measured below into pixels for the minimum height of the refresh
        // layout.
        float density = getResources().getDisplayMetrics().density;

        // -1 means no job given. Any value of 0 or below gives the full paged list with swipeable
        // rows.
        jobId = -1;
        Bundle b = getArguments();
        if (b != null) {
            jobId = b.getInt("KeyJobId", jobId);
        }
        // The lookup runs even when no argument was given, with -1 as the id; a null result just
        // skips the height step below.
        BWJob job = getSettingsManager().getJobById(jobId);

        ArrayList<BWJob> jobs = new ArrayList<>();
        JobListAdapter.JobAdapterListener l = new JobListListener(this);
        JobListAdapter.JobListOptions options = new JobListAdapter.JobListOptions((BaseTTActivity) requireActivity(), jobs, l);
        // Rows can be swiped only in list mode, where jobId is 0 or less.
        options.swipeable = jobId <= 0;

        swipeRefresh = fragmentView.findViewById(R.id.refresh_jobs_swipe);
        // Only a file-type job is shown as a plain job; a missing job keeps its type.
        boolean fixedType = !(job != null && job.getType() == Job.Type.file);
        options.fixedType = fixedType;

        jobAdapter = new JobListAdapter(options);

        if (job != null) {
            // Adds 16 to the measured row height and then scales by density. For example, a row of
            // 100 on a density of 2.0 gives (100 + 16) * 2.0 = 232 px.
            int height = jobAdapter.measureHeight(job, fixedType, false) + 16;
            swipeRefresh.setMinimumHeight((int) (height * density));
        }

        jobListView = fragmentView.findViewById(R.id.list_view_jobs);
        needsScrollToTop = true;

        // Inflated with no parent, because the view is attached as the list header on the next
        // lines.
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.job_search_layout, null);
        searchLayout = container.findViewById(R.id.textInputLayout);
        // The header takes list position 0, so the first job sits at position 1; the
        // setSelection(1) and scroll-to-1 calls below depend on this.
        jobListView.addHeaderView(container);
        // Hidden until showJobs decides the mode; it is made visible only in list mode.
        searchLayout.setVisibility(View.GONE);

        EditText editText = searchLayout.getEditText();
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down saves the typed text as the filter query and reloads.
                // Returning true consumes the key, so the field gets no newline.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    FragmentActivity a = JobListFragment.this.getActivity();
                    if (a instanceof BaseTTActivity) {
                        ((BaseTTActivity) a).hideKeyboard();
                    }
                    BWJobFilter filter = getSettingsManager().getFilter();
                    filter.setQuery(editText.getText().toString());
                    // The filter object is written back to the service field.
                    getSettingsManager().filter = filter;
                    editText.clearFocus();
                    refreshJobs();
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_clear_black_18dp);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The toString() result is discarded, so this call has no effect on the view.
                v.toString();
                // The clear icon shows only while the field has focus.
                searchLayout.setEndIconDrawable(hasFocus ? drawable : null);
                // Losing focus scrolls back to the first job and empties the field. The query
                // already stored in the filter stays as it was.
                if (!hasFocus) {
                    jobListView.smoothScrollToPositionFromTop(1, 0, 200);
                    editText.setText(null);
                }
            }
        });

        // The clear icon only drops focus; the focus listener above then empties the text.
        searchLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity a = JobListFragment.this.getActivity();
                if (a instanceof BaseTTActivity) {
                    ((BaseTTActivity) a).hideKeyboard();
                }
                editText.clearFocus();
            }
        });

        // An indeterminate spinner is added as a list footer and kept hidden until
        // setFooterProgressVisible(true) is called.
        footerProgress = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyle);
        footerProgress.setIndeterminate(true);
        jobListView.addFooterView(footerProgress);
        footerProgress.setVisibility(View.GONE);

        noResultsView = fragmentView.findViewById(R.id.view_no_results);
        noResultsView.setText(getString(R.string.no_jobs));
        noResultsView.setVisibility(View.GONE);

        jobListView.setAdapter(jobAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvolia.broadcast.JOB_UPDATED");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATE");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_UPDATED");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOAD");
        filter.addAction("com.talvolia.broadcast.JOB_LIST_MORE_LOADED");
        FragmentActivity activity = getActivity();
        // The receiver is registered at most once per instance, because the field stays set until
        // onDestroy clears it.
        if (activity != null && jobUpdateReceiver == null) {
            jobUpdateReceiver = new JobListReceiver(this);
            LocalBroadcastManager.getInstance(activity).registerReceiver(jobUpdateReceiver, filter);
        }
        // Single-job mode never loads from the network. It locks the list and the refresh gesture
        // and shows the job already cached in the service.
        if (jobId > 0) {
            swipeRefresh.setEnabled(false);
            jobListView.setEnabled(false);
            showJobs();
        } else {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setColorSchemeResources(R.color.accent1);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshJobs();
                }
            });

            // If a load is already running, only the spinner is shown, so a second load is not
            // started on top of it.
            if (getSettingsManager().isLoading) {
                setRefreshing(true);
            } else {
                refreshJobs();
            }
        }
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Unregisters the same receiver instance that setupView registered, then clears the
            // field so a later setup can register a new one.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(jobUpdateReceiver);
            jobUpdateReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshJobs() {
        if (jobId > 0) {
            return;
        }
        JobService2 jobService = getSettingsManager();
        if (jobService == null) {
            return;
        }
        // The success path is empty, so this method only starts the load; showing the results is
        // left to whoever later calls showJobs.
        jobService.loadJobs(true, new JobService2.BooleanCallback() {
            @Override
            public void onError(String message) {
                // The error dialog is posted through runOnUi instead of being shown from the
                // callback directly.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ErrorDialogs.showError(getContext());
                    }
                });
            }

            @Override
            public void onResult(boolean success) {

            }
        });
    }

    /**
     * Rebuilds the adapter from the service and sets the visibility of the search field and the
     * no-results view for the current mode. Indicators are turned off first, so a finished load
     * always stops the spinners.
     */
    public final void showJobs() {
        setRefreshing(false);
        setFooterProgressVisible(false);
        JobService2 jobService = getSettingsManager();
        if (jobService == null) {
            return;
        }
        ArrayList<BWJob> pagedJobs;
        if (jobId > 0) {
            pagedJobs = new ArrayList<>();
            BWJob job = jobService.getJobById(jobId);
            if (job != null) {
                pagedJobs.add(job);
            }
        } else {
            // The copy is made while holding the lock on the service's list, so other code that
            // locks the same list cannot change it mid-iteration.
            synchronized (jobService.jobs) {
                pagedJobs = new ArrayList<>();
                for (BWJob job : jobService.jobs) {
                    // Only jobs with a page number above 0 are listed; a job with page 0 or below
                    // stays in the service but is not shown.
                    if (job.getPage() > 0) {
                        pagedJobs.add(job);
                    }
                }
            }
        }
        pagedJobs.size();
        // With no jobs, the adapter is emptied. In list mode the search field stays usable and "no
        // jobs" is shown; in single-job mode both are hidden.
        if (pagedJobs.size() == 0) {
            setRefreshing(false);
            setFooterProgressVisible(false);
            jobAdapter.clear();
            if (jobId > 0) {
                searchLayout.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.VISIBLE);
                needsScrollToTop = false;
            }
            return;
        }

        swipeRefresh.setRefreshing(false);
        searchLayout.setEnabled(true);
        jobAdapter.clear();
        jobAdapter.addAll(pagedJobs);

        if (jobId > 0) {
            searchLayout.setVisibility(View.GONE);
            noResultsView.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);

            // setSelection(1) places the first job at the top, so the search header starts
            // scrolled out of view.
            if (needsScrollToTop) {
                jobListView.setSelection(1);
                needsScrollToTop = false;
            }
        }
    }

    /**
     * In single-job mode this returns before touching the views; the search field is disabled
     * while the footer spinner is visible.
     */
    public final void setFooterProgressVisible(boolean visible) {
        if (jobId > 0) {
            return;
        }
        footerProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        searchLayout.setEnabled(!visible);
    }

    /**
     * Like the footer, the swipe spinner and the search field are inverse: the search field is
     * usable only when no refresh is showing.
     */
    public final void setRefreshing(boolean refresh) {
        if (jobId > 0) {
            return;
        }
        swipeRefresh.setRefreshing(refresh);
        searchLayout.setEnabled(!refresh);
    }


    /** The adapter's listener: the list fragment it pages for. */
    public static class JobListListener implements JobListAdapter.JobAdapterListener {
        public final JobListFragment owner;

        public JobListListener(JobListFragment owner) {
            this.owner = owner;
        }
    }
}
